/*
 * Implements HttpConnection on OkHttp. open starts a fresh client builder and request builder for
 * each request, and the header, body and timeout calls fill them in. execute builds the client,
 * runs the call synchronously and wraps the status code with a lazily opened body stream. All
 * instances share one static connection pool, so connections can be reused across requests.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

public class OkHttpClientImpl implements HttpConnection {

    private Call call;
    private Response response;
    private Request.Builder requestBuilder;

    /**
     * Mirrors the headers given to the request builder so they can be listed. It keeps one value
     * per name, while the builder keeps every value added.
     */
    private Map<String, String> headers;
    private String method;
    private RequestBody body;
    private URL url;

    private OkHttpClient.Builder clientBuilder;

    private int connectTimeout;
    private int readTimeout;

    private static ConnectionPool sharedPool = new ConnectionPool();

    /**
     * Must be called before any other method, because the builders and the header map are created
     * here; the URL string must parse as a java.net.URL or this throws.
     */
    @Override
    public void open(String url, String method, boolean followRedirects) throws Exception {
        this.url = new URL(url);
        this.method = method;
        headers = new HashMap<>();
        clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectionPool(sharedPool);
        clientBuilder.followRedirects(followRedirects);

        requestBuilder = new Request.Builder();
        requestBuilder.url(url);
    }

    @Override
    public URL getUrl() throws MalformedURLException {
        return url;
    }

    @Override
    public Set<String> getHeaderNames() {
        return headers.keySet();
    }

    @Override
    public String[] getHeaderValues(String header) {
        // Returns a one-element array whose element is null for a header that was never added.
        return new String[]{headers.get(header)};
    }

    @Override
    public void addHeader(String key, String value) {
        headers.put(key, value);
        requestBuilder.addHeader(key, value);
    }

    @Override
    public void setBody(byte[] bodyData) throws IOException {
        // No media type is attached; JsonRequest sets Content-Type as a separate header.
        body = RequestBody.create(null, bodyData);
    }

    @Override
    public ConnectionResponse execute() throws Exception {
        // OkHttp rejects a POST that has no body, so an empty body is used when none was set; GET
        // keeps a null body.
        body = (body != null || !HttpMethod.requiresRequestBody(method)) ? body : RequestBody.create(null, "");

        requestBuilder.method(method, body);
        // Timeout and redirect settings take effect only if set before this point, because the
        // client is built here.
        call = clientBuilder.build().newCall(requestBuilder.build());
        response = call.execute();

        BodySource bodySource = new ResponseBodySource(response);
        return new ConnectionResponse(response.code(), bodySource);
    }

    @Override
    public void cancel() {
        // Does nothing before execute has created a call.
        if (null != call && !call.isCanceled()) {
            call.cancel();
        }
    }

    @Override
    public void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
        clientBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
    }

    @Override
    public void setReadTimeout(int timeout) {
        readTimeout = timeout;
        clientBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        // The read timeout is also used as the write timeout.
        clientBuilder.writeTimeout(readTimeout, TimeUnit.MILLISECONDS);
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        // Empty before execute.
        if(response != null)
            return response.headers().toMultimap();
        else
            return new HashMap<String, List<String>>();
    }

    private class ResponseBodySource implements BodySource {

        private Response response;

        public ResponseBodySource(Response response) {
            this.response = response;
        }

        @Override
        public InputStream openStream() throws IOException {
            return response.body().byteStream();
        }
    }
}
