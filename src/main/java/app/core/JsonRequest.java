/*
 * POSTs a JSON payload and parses a JSON reply. configure adds the x-rest-method and Content-Type
 * headers, lets subclasses add more in prepareClient, and sets the body from buildPayload. The
 * reply is read fully, parsed, and routed by its keys to handleSuccess, handleSysError or
 * handleError, which write their outcome into the response Message. JSON and read failures become
 * HandleException.
 */
package app.core;

import android.os.Message;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.galvidex.adlib.net.base.exceptions.HandleException;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonRequest extends BaseRequest {
    public JsonRequest(final int what) {
        super(what);
    }

    protected void prepareClient(final HttpConnection client) throws Exception {
    }

    /**
     * A null or empty object yields null, and then no body is set; for POST,
     * OkHttpClientImpl.execute supplies an empty body in that case. The payload is logged even
     * when it is null.
     */
    protected String getPayload() throws JSONException {
        JSONObject payload = buildPayload();
        String p = null;
        if (payload != null && payload.length() != 0) {
            p = (payload instanceof JSONObject) ?  JSONObjectInstrumentation.toString(payload) : payload.toString();
        }

        if (shouldLogPayload()) {
            AdlibLogger.getInstance().debug(getLogArea(), AdMessageNames.describeEvent(getWhat()) + " Payload: " + p);
        }
        return p;
    }

    protected void parseJson(final String content, final Message rm) throws JSONException, HandleException {
        dispatchResponse(JSONObjectInstrumentation.init(content), rm);
    }

    /**
     * Keys are checked in a fixed order, so 'result' wins over the others. Example:
     * {'result':{'id':1}} passes only {'id':1} to handleSuccess, {'success':true} passes the whole
     * object, and an object with none of the three keys goes to handleError.
     */
    protected void dispatchResponse(final JSONObject payload, final Message rm) throws JSONException, HandleException {
        if (payload.has("result")) {
            handleSuccess(payload.getJSONObject("result"), rm);
        } else if (payload.has("success")) {
            handleSuccess(payload, rm);
        } else if (payload.has("sysError")) {
            handleSysError(payload, rm);
        } else {
            handleError(payload, rm);
        }
    }

    /**
     * Both sysError and userMessage must be present; a missing one throws JSONException, which
     * handleResponse turns into HandleException.
     */
    protected void handleSysError(final JSONObject result, final Message rm) throws JSONException, HandleException {
        rm.arg1 = -7;
        final String sysErr = result.getString("sysError");
        final String userMessage = result.getString("userMessage");
        rm.obj = new ErrorInfo(sysErr, userMessage);
    }

    /**
     * Each key is optional. Example: {'errNo':12,'errMsg':'x','info':{}} gives arg1 -6, arg2 12
     * and obj ErrorInfo('x', ''). Without info, obj stays the plain errMsg string, or null when
     * errMsg is absent.
     */
    protected void handleError(final JSONObject result, final Message rm) throws JSONException, HandleException {
        rm.arg1 = -6;
        if (result.has("errNo")) {
            rm.arg2 = result.getInt("errNo");
        }
        if (result.has("errMsg")) {
            rm.obj = result.getString("errMsg");
        }
        if (result.has("info")) {
            JSONObject info = result.getJSONObject("info");
            String userMessage = info.has("userMessage") ? info.getString("userMessage") : "";
            // The cast holds because obj is, at this point, either null or the errMsg string.
            rm.obj = new ErrorInfo((String) rm.obj, userMessage);
        }
    }

    protected abstract void handleSuccess(final JSONObject result, final Message rm) throws JSONException, HandleException;

    protected abstract JSONObject buildPayload() throws JSONException;

    @Override
    public void configure(final HttpConnection client) throws Exception {
        client.addHeader("x-rest-method", getRestMethod());
        client.addHeader("Content-Type", "application/json");

        // Must come after the x-rest-method header is added, because
        // EndpointJsonRequest.prepareClient reads that header back.
        prepareClient(client);

        String payload = getPayload();
        if (payload != null) {
            client.setBody(payload.getBytes());
        }
    }

    protected abstract String getRestMethod();

    @Override
    protected String getMethod() {
        return "POST";
    }

    protected int getBufferSize() {
        return 32 * 1024;
    }

    @Override
    protected void handleResponse(final InputStream responseBody, final Message rm) throws HandleException {
        String content = null;
        try {
            // Reads the whole body into memory in 32 KB chunks; a cancel during the read throws
            // instead.
            byte[] data = readFully(responseBody, getBufferSize());
            // Decoded with the platform's default charset.
            content = new String(data);

            if (shouldLogBody()) {
                AdlibLogger.getInstance().debug(getLogArea(), AdMessageNames.describeEvent(getWhat()) + " Response Body: " + content);
            }

            parseJson(content, rm);
        } catch (JSONException e) {
            if (shouldLog()) {
                AdlibLogger.getInstance().debug(getLogArea(), "Content is: " + content);
            }
            throw new HandleException(e);
        } catch (IOException e) {
            throw new HandleException(e);
        }
    }

    @Override
    public boolean shouldLogRequest() {
        return true;
    }

    public boolean shouldLogPayload() {
        return true;
    }

    public boolean shouldLogBody() {
        return true;
    }

    @Override
    public boolean shouldLogResponse() {
        return true;
    }

    @Override
    public boolean shouldLogHeaders() {
        return true;
    }
}
