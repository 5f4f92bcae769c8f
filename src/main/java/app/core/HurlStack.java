/*
 * Runs one request over a fresh HttpURLConnection: it sets 30-second connect and read timeouts,
 * turns off caching, sets the method and adds the extra headers. It then reads the status, the
 * headers and the whole body into a NetworkResponse. The connection is disconnected on every path,
 * including when an IOException is thrown.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HttpStack over HttpURLConnection.
 */
public class HurlStack implements HttpStack {

    private static final int TIMEOUT_MS = 30000;

    @Override
    public NetworkResponse performRequest(VolleyRequest<?> request, Map<String, String> additionalHeaders)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            // getMethod is used as an index into VolleyRequest.METHODS to get the method name.
            connection.setRequestMethod(VolleyRequest.METHODS[request.getMethod()]);
            for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
                connection.addRequestProperty(header.getKey(), header.getValue());
            }

            // This call sends the request and waits for the status line; -1 means no valid status
            // could be read.
            int statusCode = connection.getResponseCode();
            if (statusCode == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }

            Map<String, String> headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key, which is skipped; a
                // repeated header keeps only its first value.
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }

            // For 400 and above the body is on the error stream. That stream can be null, and then
            // the body stays as the empty array.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] body = new byte[0];
            if (in != null) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    FileUtils.copyStream(in, out);
                    body = out.toByteArray();
                } finally {
                    in.close();
                }
            }
            return new NetworkResponse(statusCode, body, headers, false);
        } finally {
            connection.disconnect();
        }
    }
}
