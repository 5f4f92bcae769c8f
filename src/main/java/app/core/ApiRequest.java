package app.core;

import android.os.Message;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.galvidex.common.messaging.HandleException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest extends HttpStreamRequest
{
    public ApiRequest(int requestType)
    {
        super(requestType);
    }

    /**
     * Hook that configure runs after setting the headers and before writing the body. It does
     * nothing by default.
     */
    protected void prepareRequest(Downloader downloader) throws Exception {
    }

    protected void parseResponse(String resp, Message msg) throws JSONException, HandleException
    {
        // Text that is not valid JSON throws JSONException here, and handleStream converts that
        // into a HandleException.
        JSONObject obj = JSONObjectInstrumentation.init(resp);

        if (shouldLogResponse())
        {
            // Only the object returned by the helper is logged. Dispatch below still uses obj, and
            // a null return is logged as severe without stopping dispatch.
            JSONObject jsonToLog = AppServices.obfuscator.obfuscate(obj);
            if (jsonToLog != null) {
                AppLogger.getInstance().info(MessageDescriptions.getWhatDescription(getRequestType()) + " Response Body: " + (jsonToLog instanceof JSONObject ? JSONObjectInstrumentation.toString(jsonToLog) : jsonToLog.toString()));
            } else {
                AppLogger.getInstance().severe("Cannot obfuscate response");
            }
        }
        dispatchResponse(obj, msg);
    }

    protected void dispatchResponse(JSONObject obj, Message msg) throws JSONException, HandleException
    {
        // When MockingHelper returns a mocked reply, it replaces the server JSON entirely before
        // routing.
        JSONObject mocked = MockingHelper.getMockedResponse(obj, msg);
        if (mocked != null)
        {
            obj = mocked;
        }

        // Routing order matters: a "result" object wins over every other key, then "success"
        // passes the whole body, then "sysError", and any other shape is treated as an error. For
        // example, {"success":1,"errNo":3} goes to handleResult, not handleErrorResult.
        if (obj.has("result")) {
            handleResult(obj.getJSONObject("result"), msg);
        } else if (obj.has("success")) {
            handleResult(obj, msg);
        } else if (obj.has("sysError")) {
            handleSysError(obj, msg);
        } else {
            handleErrorResult(obj, msg);
        }
    }

    protected void handleSysError(JSONObject obj, Message msg) throws JSONException, HandleException {
        // -7 marks a system error. Both sysError and userMessage must be present, otherwise
        // getString throws JSONException.
        msg.arg1 = -7;

        String sysError = obj.getString("sysError");
        String userMessage = obj.getString("userMessage");
        ApiErrorInfo errorInfo = new ApiErrorInfo(sysError, userMessage);
        msg.obj = errorInfo;
    }

    protected void handleErrorResult(JSONObject obj, Message msg) throws JSONException, HandleException
    {
        // -6 marks an API error. arg2 and obj are set only when errNo and errMsg are present.
        msg.arg1 = -6;
        if (obj.has("errNo")) {
            msg.arg2 = obj.getInt("errNo");
        }
        if (obj.has("errMsg")) {
            msg.obj = obj.getString("errMsg");
        }

        if (obj.has("info")) {
            JSONObject infoObject = obj.getJSONObject("info");

            String requestErrorMessage = "";
            if (infoObject.has("userMessage")) {
                requestErrorMessage = infoObject.getString("userMessage");
            }

            // Replaces the plain errMsg string with an ApiErrorInfo that pairs it with
            // info.userMessage. userMessage defaults to an empty string when info has no such key.
            ApiErrorInfo errorInfo = new ApiErrorInfo((String)msg.obj, requestErrorMessage);
            msg.obj = errorInfo;
        }

    }
    @Override
    public void configure(Downloader clnt) throws Exception {
        // The REST verb is sent as the x-rest-method header, apart from the HTTP method that
        // getHttpMethod supplies.
        clnt.setHeader("x-rest-method", getRestMethod());
        clnt.setHeader("Content-Type", "application/json");
        // Runs before the body is written. In AuthorizedApiRequest this step hands the connection
        // to ConnectionManager.send.
        prepareRequest(clnt);

        // getPayload is called here and again by reportError on failure, so it should produce the
        // same body both times.
        JSONObject payload = getPayload();
        if(payload != null && shouldLogPayload()) {
            JSONObject jsonToLog = AppServices.obfuscator.obfuscate(payload);
            if (jsonToLog != null) {
                AppLogger.getInstance().info(MessageDescriptions.getWhatDescription(getRequestType()) + " Payload: " + (jsonToLog instanceof JSONObject ? JSONObjectInstrumentation.toString(jsonToLog) : jsonToLog.toString()));
            } else {
                AppLogger.getInstance().severe("Cannot obfuscated payload!");
            }
        }

        String payloadString = serializeBody(payload);
        // A null or empty payload means no body is written at all.
        if (payloadString != null) {
            clnt.writeBytes(payloadString.getBytes());
        }
    }

    private String serializeBody(JSONObject body) {
        // Both null and {} return null, so no body is sent. UploadLogFileRequest, for example,
        // returns null from getPayload.
        if (body == null || body.length() == 0) return null;

        // For any non-null JSONObject the instanceof test is true, so the
        // JSONObjectInstrumentation branch is the one taken.
        String result = body instanceof JSONObject ?
                JSONObjectInstrumentation.toString( body ) : body.toString();

        return result;
    }

    protected abstract JSONObject getPayload() throws org.json.JSONException;
    protected abstract void handleResult(JSONObject obj, Message msg) throws org.json.JSONException, HandleException;
    protected abstract String getRestMethod();

    @Override
    protected String getHttpMethod() {
        return "POST";
    }

    /**
     * 32 KiB, passed to FileUtils.readStreamBytes as its buffer size.
     */
    protected int getBufferSize() {
        return 32 * 1024;
    }

    @Override
    protected void handleStream(InputStream stream, Message msg) throws HandleException
    {
        String json = null;
		try 
		{
            // Reads the whole response into memory before decoding it. new String(raw) uses the
            // platform default charset.
            byte[] raw = FileUtils.readStreamBytes(stream, getBufferSize());
            json = new String(raw);
			parseResponse(json, msg);
		}
        catch (org.json.JSONException e) {
            // A JSONException can only arise after the read has finished, so json holds the raw
            // response text at this point.
            if (shouldLog()) {
                AppLogger.getInstance().info("Content is: " + json);
            }
            throw new HandleException(e);
        }
        catch (IOException e) {
            throw new HandleException(e);
        }
    }

    @Override
    public boolean isLogging() {
        return true;
    }

    public boolean shouldLogPayload() {
        return true;
    }

    public boolean shouldLogResponse() {
        return true;
    }

    @Override
    public boolean logResponseCode() {
        return true;
    }

    @Override
    public boolean logHeaders()
    {
        return true;
    }

    @Override
    protected void deliver(Message msg) {

        // The message is delivered first. Error reporting runs afterwards, and any exception it
        // throws is discarded so delivery is unaffected.
        super.deliver(msg);

        try {
            dispatchError(msg);
        } catch (Exception e) {
        }
    }

    // Reports failed requests together with their payload and parameters
    private void dispatchError(Message msg) {
        // arg1 -4 is always reported. -2 is reported only when arg2 is -10. The -6 and -7 codes
        // set by the handlers above are never reported.
        switch (msg.arg1) {
            case -4:
                reportError(msg);
                break;
            case -2:
                if (-10 == msg.arg2) {
                    reportError(msg);
                }
                break;
        }
    }

    private void reportError(Message msg) {
        // Expects msg.obj to hold a Throwable for these codes. Any exception from the cast is
        // caught in deliver.
        Throwable error = (Throwable)msg.obj;

        String name = "";
        String payload = "";
        String parameters = "";
        // Only RestApiRequest subclasses get a name, such as "<name> POST". Other requests report
        // an empty name.
        boolean restApiRequest = this instanceof RestApiRequest;

        try {
            if (restApiRequest) {
                name = ((RestApiRequest)this).getName() + " " + getRestMethod();
            }

            // If getPayload or buildParameters throws, the remaining steps are skipped, but the
            // report is still sent with whatever values were gathered.
            payload = serializeBody(getPayload());

            JSONObject params = buildParameters();
            parameters = params instanceof JSONObject ?
                    JSONObjectInstrumentation.toString(params) : params.toString();
        } catch (Exception e) {
            // Ignore
        }

        // serializeBody returns null for an empty body, and that null is replaced with "" here.
        ErrorForwarder.getInstance().report(error, name, parameters, payload != null ? payload : "");
    }

    /**
     * Wraps each request parameter as its own one-key object inside a "parameters" array, for
     * example {"parameters":[{"fileType":"app"}]}. With no parameters the array is empty.
     */
    private JSONObject buildParameters() throws JSONException {
        JSONObject result = new JSONObject();
        JSONArray params = new JSONArray();
        Map<String, String> requestParams = getParams();

        if (!requestParams.isEmpty()) {
            for (String key : requestParams.keySet()) {
                JSONObject param = new JSONObject();
                param.put(key, requestParams.get(key));
                params.put(param);
            }
        }
        result.put("parameters", params);

        return result;
    }

}
