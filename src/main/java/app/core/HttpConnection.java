/*
 * Abstracts one HTTP exchange: open it with a URL, method and redirect choice, add headers, a body
 * and timeouts, then execute to get a ConnectionResponse holding the status code and body. cancel
 * aborts the exchange.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface HttpConnection {
    void open(String url, String method, boolean followRedirects) throws Exception;

    URL getUrl() throws MalformedURLException;

    Set<String> getHeaderNames();

    String[] getHeaderValues(String headerName);

    void addHeader(String header, String value);

    void setBody(byte[] body) throws IOException;

    ConnectionResponse execute() throws Exception;

    void cancel();

    void setConnectTimeout(final int timeout);

    void setReadTimeout(final int timeout);

    Map<String, List<String>> getResponseHeaders();

    /**
     * The body is opened from its BodySource each time getBody is called, not when the response is
     * created.
     */
    static class ConnectionResponse {
        private int statusCode;
        private BodySource body;

        public ConnectionResponse(final int statusCode, final BodySource body) {
            this.statusCode = statusCode;
            this.body = body;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public InputStream getBody() throws IOException {
            return body.openStream();
        }
    }

    static interface BodySource {
        InputStream openStream() throws IOException;
    }
}
