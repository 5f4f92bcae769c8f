/*
 * Base for requests that open an HTTP connection and hand the raw response stream to a subclass.
 * process calls openResponseStream, which builds the URL from getBaseUrl plus the encoded
 * parameters, logs it if enabled, and prepares the Downloader with method, security flag, subclass
 * configuration and timeouts. It then fetches, checks the status code and records the content
 * length. After that, handleStream consumes the stream, which is closed afterwards. The Downloader
 * and the captured call site are both created in the constructor.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.messaging.HandleException;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public abstract class HttpStreamRequest extends Request implements Identifiable {
    private int connectTimeout = 15000;
    private int readTimeout = 15000;
    private Map<String, String> params = new HashMap<String, String>();
    protected long contentLength;
    /**
     * Created in the constructor, so a subclass override of createConnection or createConfig runs
     * before that subclass's own fields are initialized.
     */
    protected Downloader connection;
    private String callStack;

    public HttpStreamRequest(int requestType) {
        super(requestType);
        connection = createConnection();
        callStack = captureCallSite();
    }

    protected Downloader createConnection() {
        return new HttpUrlConnectionClient(createConfig());
    }

    protected ProgressListener createConfig() {
        return null;
    }

    public void configure(Downloader connection) throws Exception {
        // Default implementation does nothing
    }

    protected String appendParams(String baseUrl) {
        String params = "";
        Map<String, String> urlParams = getParams();

        if (!urlParams.isEmpty()) {
            boolean isFirst = !baseUrl.contains("?");

            for (String key : urlParams.keySet()) {
                if (isFirst) {
                    isFirst = false;
                    params += "?";
                } else {
                    params += "&";
                }

                // Only values are encoded; keys are appended as given.
                params += key + "=" + URLEncoder.encode(urlParams.get(key));
            }
        }
        return baseUrl + params;
    }

    protected boolean isSecure() {
        return true;
    }

    protected InputStream openResponseStream() throws Exception {
        String url = appendParams(getBaseUrl());

        if (isLogging()) {
            AppLogger.getInstance().info(
                    MessageDescriptions.getWhatDescription(getRequestType())
                            + " Url: " + url);
        }

        // When the force_https resource is true, a non-https URL is only logged as severe, and the
        // call still proceeds.
        if (PingerApplication.getInstance().getApplicationContext()
                .getResources().getBoolean(com.galvidex.ppa.R.bool.force_https)) {
            if (!url.startsWith("https")) {
                AppLogger.getInstance().log(Level.SEVERE,
                        "Important: WS call is not using https!. Url: " + url);
            }
        }

        // The connection gets its URL, method and security flag before configure runs, so subclass
        // configuration sees a prepared connection; the timeouts follow.
        connection.saveFile(url, getHttpMethod(), isSecure());
        configure(connection);

        // The connect and read timeouts, both 15000 by default, are passed to setStatus and
        // setRetryCount on the Downloader.
        connection.setStatus(getConnectTimeout());
        connection.setRetryCount(getReadTimeout());

        if (logHeaders()) {
            AppLogger.getInstance().info(
                    MessageDescriptions.getWhatDescription(getRequestType())
                            + " Header: ");
            for (String e : connection.getCachedNames()) {
                for (String value : connection.getHeaders(e)) {
                    AppLogger.getInstance().info(
                            MessageDescriptions
                                    .getWhatDescription(getRequestType())
                                    + "\t"
                                    + e
                                    + ":"
                                    + value);
                }
            }
        }

        Downloader.DownloadResponse response = connection.fetch();

        if (logResponseCode()) {
            AppLogger.getInstance().info(
                    MessageDescriptions.getWhatDescription(getRequestType())
                            + " Response Code: " + response.getStatusCode());
        }

        // http error codes?
        HttpStatusChecker.checkStatusCode(response.getStatusCode());

        contentLength = response.getContentLength();

        return response.openStream();
    }

    @Override
    protected void process(Message dest) throws Exception {
        // The finally block closes the input even when handleStream throws. A failure inside
        // openResponseStream leaves no stream to close.
        setStatus(210); // open stream
        InputStream input = openResponseStream();
        try {
            setStatus(220); // compose output
            handleStream(input, dest);
        } finally {
            input.close();
        }
    }

    public void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    /**
     * Returns the live map, so callers' changes affect the URL that appendParams builds.
     */
    @Deprecated
    public Map<String, String> getParams() {
        return params;
    }

    protected abstract void handleStream(InputStream input, Message dest)
            throws HandleException;

    protected abstract String getHttpMethod();

    protected abstract String getBaseUrl();

    protected boolean shouldRetry() {
        return true;
    }

    public boolean logHeaders() {
        return false;
    }

    public boolean isLogging() {
        return false;
    }

    public boolean logResponseCode() {
        return false;
    }

    /**
     * The identifier is the request type, so two requests of the same type share it.
     */
    @Override
    public int getIdentifier() {
        return getRequestType();
    }

    @Override
    public boolean isAllowedInContext() {
        return false;
    }

    @Override
    public String getMetaData() {
        return callStack;
    }

    /**
     * Example: a 10-frame stack skips frames 0 to 4 and keeps 5 to 7, dropping the last two. A
     * stack of 7 or fewer frames starts at 0, and a single frame gives end -1 and an empty string.
     */
    private String captureCallSite() {
        String stack = "";
        StackTraceElement[] e = Thread.currentThread().getStackTrace();

        if (e != null && e.length > 0) {
            int idx = 0;

            // Skip the first frames on deep stacks
            if (e.length > 7) {
                idx = 5;
            }

            int end = e.length > idx ? e.length - 2 : e.length;

            // Collect the frames, leaving out the last two
            for (; idx < end; idx++) {
                stack += e[idx].toString() + "\n";
            }
        }

        return stack;
    }

    public boolean isStreamed() {
        return false;
    }

}
