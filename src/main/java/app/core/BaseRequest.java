/*
 * Runs one HTTP exchange for a task. It builds the URL with its query parameters, opens an
 * HttpConnection and lets subclasses add headers and a body through configure. It then applies
 * timeouts, executes, records the status code and hands the response stream to handleResponse. run
 * drives these steps in order, setting state 210 before connecting and 220 before handling, and
 * closes the stream afterwards. Cancelling marks the task and also cancels the connection, while
 * readFully polls the state so a long read stops between chunks.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.adlib.net.base.exceptions.HandleException;
import com.galvidex.adlib.net.base.exceptions.RequestCancelledException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest extends BaseTask {
    /**
     * Created once in the constructor; openResponseStream calls open on it again each time the
     * request runs.
     */
    protected HttpConnection client;

    /**
     * Set from the response before the body is handed on; stays 0 until a response arrives.
     */
    private int statusCode;
    private int connectTimeout;
    private int readTimeout;

    /**
     * Query parameters keyed by name; adding a name again replaces its earlier value.
     */
    private Map<String, String> params;

    public BaseRequest(int what) {
        super(what);
        // Both timeouts default to 15000 ms (15 * 1000) and can be changed until the request runs,
        // because openResponseStream reads them only when it sets up the client.
        connectTimeout = 15 * 1000;
        readTimeout = 15 * 1000;
        params = new HashMap<String, String>();
        // createClient is called from this constructor, so an override runs before any subclass
        // constructor has set its own fields.
        client = createClient();
    }

    protected HttpConnection createClient() {
        return new OkHttpClientImpl();
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Hook called after the connection is opened and before timeouts are applied; headers and a
     * body can be added here, as JsonRequest does.
     */
    public void configure(final HttpConnection client) throws Exception {}

    protected String appendQuery(final String url) {
        String result = "";
        final Map<String, String> params = getParameters();
        if (!params.isEmpty()) {
            boolean first = !url.contains("?");
            for (final String key : params.keySet()) {
                if (first) {
                    result += "?";
                    first = false;
                } else {
                    result += "&";
                }
                result += key + "=" + URLEncoder.encode(params.get(key));
            }
        }
        return url + result;
    }

    public String getFullUrl() {
        return appendQuery(getUrl());
    }

    protected boolean shouldFollowRedirects() {
        return true;
    }

    /**
     * Opens, configures and executes the connection and returns the response body. Logging of the
     * URL, headers and status code follows the shouldLog switches.
     */
    protected InputStream openResponseStream() throws Exception {
        String url = getFullUrl();

        if( shouldLogRequest()) {
            if( !TextUtils.isEmpty(getTag())) {
                AdLogHelper.logParts(getLogArea(), AdLogHelper.formatAdNetwork(AdMessageNames.describeEvent(getWhat())), AdLogHelper.formatTag(getTag(), url));
            } else {
                AdlibLogger.getInstance().debug(getLogArea(), AdMessageNames.describeEvent(getWhat()) + " Request Url: " + url);
            }
        }
        // prepare all settings from the request
        client.open(url, getMethod(), shouldFollowRedirects());
        // Must follow open, because OkHttpClientImpl creates its header map and request builder
        // there. Timeouts are set after this call, on the same client builder.
        configure(client);
        client.setConnectTimeout(getConnectTimeout());
        client.setReadTimeout(getReadTimeout());

        if (shouldLogHeaders()) {

            AdlibLogger.getInstance().debug(getLogArea(), AdMessageNames.describeEvent(getWhat()) + " Header: ");
            StringBuilder headers = new StringBuilder();

            // Lists only the headers added so far through addHeader, logging each one on its own
            // and then all of them together in one combined line.
            for (final String header : client.getHeaderNames()) {
                for (final String value : client.getHeaderValues(header)) {
                    AdlibLogger.getInstance().debug(getLogArea(), AdMessageNames.describeEvent(getWhat()) + "\t" + header + ":" + value);
                    headers.append(AdLogHelper.formatTag(header, value));
                }
            }

            AdLogHelper.logParts(getLogArea(), AdLogHelper.formatAdNetwork(AdMessageNames.describeEvent(getWhat())), AdLogHelper.formatTag("AdRequest-Header", headers.toString()));
        }

            // execute the request, set the status code and open the stream
        HttpConnection.ConnectionResponse httpResponse = client.execute();
        // Recorded before the response code is checked, so getStatusCode holds it whatever that
        // check does.
        statusCode = httpResponse.getStatusCode();

        if (shouldLogResponse()) {
            AdlibLogger.getInstance().debug(getLogArea(), AdMessageNames.describeEvent(getWhat()) + " Response Code: " + statusCode);
        }

        AdUtils.checkResponseCode(statusCode);

        // Opens the body stream; run closes it after handleResponse.
        return httpResponse.getBody();
    }

    @Override
    public void cancel() {
        // super.cancel sets state -100 and notifies the listener. Cancelling the client then
        // aborts a call that is already executing; before execute it does nothing.
        super.cancel();
        client.cancel();
    }

    public String getTag() {
        return "";
    }


    /**
     * Reads the stream into memory in chunks of bufferSize bytes until the end of the stream. The
     * state is checked before every read, so a cancel stops the loop at the next chunk and
     * RequestCancelledException is thrown instead of returning partial data. JsonRequest passes
     * 32768 bytes.
     */
    public byte[] readFully(final InputStream input, final int bufferSize) throws IOException {
        byte[] b = new byte[bufferSize];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int nread;
        // -100 is the cancelled state
        while (getState() != -100 && -1 != (nread = input.read(b))) {
            out.write(b, 0, nread);
        }
        if (getState() == -100) {
            throw new RequestCancelledException();
        }
        return out.toByteArray();
    }

    @Override
    protected void run(final Message responseMessage) throws Exception {
        // Each setState first checks for cancellation, so a cancel before connecting or before
        // handling throws RequestCancelledException here, and BaseTask.runTask reports it as arg1
        // -9.
        setState(210);
        InputStream responseStream = openResponseStream();
        try {
            setState(220);
            handleResponse(responseStream, responseMessage);
        } finally {
            // Runs even when handleResponse throws.
            responseStream.close();
        }
    }

    protected abstract void handleResponse(final InputStream responseStream, Message rm) throws HandleException;

    protected abstract String getUrl();

    protected abstract String getMethod();

    public void setConnectTimeout(final int millis) {
        connectTimeout = millis;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setReadTimeout(final int millis) {
        readTimeout = millis;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * A null value is logged and stored as an empty string. A null or empty name is not stored;
     * Preconditions2.assertTrue is called with BuildFlags.DEBUG instead.
     */
    public void addParameter(final String name, final String value) {

        if( null == value) {
            String logData = getClass().getSimpleName() + " - Attempting to insert a null request parameter: " + name;
            AdlibLogger.getInstance().error(getLogArea(),logData);
        }

        if ( !TextUtils.isEmpty(name)) {
            params.put(name, value == null ? "" : value);
        } else {
            Preconditions2.assertTrue(BuildFlags.DEBUG, "Can't put query parameter with empty key");
        }
    }

    @Deprecated
    public Map<String, String> getParameters() {
        return params;
    }

    /**
     * EndpointJsonRequest passes this as the retry flag to ApiEndpoint.fetchHeaders.
     */
    protected boolean shouldRetry() {
        return true;
    }

    public boolean shouldLogHeaders() {
        return true;
    }

    public boolean shouldLogRequest() {
        return true;
    }

    public boolean shouldLogResponse() {
        return true;
    }
}
