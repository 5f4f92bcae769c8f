/*
 * Implements Downloader over HttpURLConnection. saveFile opens the connection through
 * HttpInstrumentation and sets the method, and it must run before the other instance methods,
 * because they all use the connection or header map it creates. Headers are sent as request
 * properties and also kept in a map for lookup. A body is written either as a byte array or as a
 * streamed copy that reports progress. fetch then returns the status, a response stream opened on
 * demand, and the content length.
 */
package app.core;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HttpUrlConnectionClient implements Downloader {
    /**
     * Keeps one value per name: setting a name again replaces the stored value, while
     * addRequestProperty adds a further value on the connection.
     */
    private Map<String, String> headers;
    private ProgressListener requestListener;
    private HttpURLConnection connection;

    public HttpUrlConnectionClient(ProgressListener listener) {
        this.requestListener = listener;
    }

    public void saveFile(String url, String method, boolean flag) throws Exception {
        URLConnection rawConnection = (new URL(url)).openConnection();
        this.connection = (HttpURLConnection)HttpInstrumentation.openConnection(rawConnection);
        this.headers = new HashMap<>();
        this.connection.setRequestMethod(method);
    }

    public URL getUrl() throws MalformedURLException {
        return this.connection.getURL();
    }

    public Set<String> getCachedNames() {
        return this.headers.keySet();
    }

    /**
     * Always returns a one-element array; for a name never set, that element is null.
     */
    public String[] getHeaders(String name) {
        return new String[]{this.headers.get(name)};
    }

    public void setHeader(String name, String value) {
        this.headers.put(name, value);
        this.connection.addRequestProperty(name, value);
    }

    public void writeStream(InputStream input, long length) throws IOException {
        // A chunk length of -1 lets HttpURLConnection choose its default chunk size. Both settings
        // must come before getOutputStream.
        this.connection.setChunkedStreamingMode(-1);
        this.connection.setDoOutput(true);
        OutputStream output = this.connection.getOutputStream();
        FileUtils.copyStreamWithProgress(input, output, true, this.requestListener);
    }

    public void writeBytes(byte[] data) throws IOException {
        this.connection.setDoOutput(true);
        this.connection.getOutputStream().write(data);
    }

    public Downloader.DownloadResponse fetch() throws Exception {
        // getResponseCode sends the request if needed and waits for the status line. The body is
        // opened later by ResponseStream.openStream, and getContentLength gives -1 when the length
        // is unknown.
        int responseCode = this.connection.getResponseCode();
        HttpUrlConnectionClient.ResponseStream stream = new HttpUrlConnectionClient.ResponseStream(this.connection);
        return new Downloader.DownloadResponse(responseCode, stream, this.connection.getContentLength());
    }

    public void setStatus(int timeout) {
        this.connection.setConnectTimeout(timeout);
    }

    public void setRetryCount(int timeout) {
        this.connection.setReadTimeout(timeout);
    }

    public static class ResponseStream implements Downloader.StreamSource {
        private HttpURLConnection connection;

        public ResponseStream(HttpURLConnection connection) {
            this.connection = connection;
        }

        public InputStream openStream() throws IOException {
            // Error statuses (400 carries the server's error reply) are read from the error stream.
            InputStream input = this.connection.getResponseCode() >= 400 ? this.connection.getErrorStream() : this.connection.getInputStream();
            return input;
        }
    }
}
