/*
 * Contract for an HTTP-style download: callers set status, retry count and headers, then either
 * fetch a response or save the body to a file path, optionally caching it. DownloadResponse pairs
 * the status code and content length with a StreamSource, so the body stream is opened only when a
 * caller asks for it.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

public interface Downloader {
    public static interface StreamSource {
        InputStream openStream() throws IOException;
    }
    public static class DownloadResponse {
        private int statusCode;
        private StreamSource source;
        private long contentLength;

        public DownloadResponse(int statusCode, StreamSource source, long contentLength) {
            super();
            this.statusCode = statusCode;
            this.source = source;
            this.contentLength = contentLength;
        }

        public int getStatusCode() {
            return statusCode;
        }
        /**
         * Delegates to the StreamSource on every call instead of keeping a stream open in the
         * response.
         */
        public InputStream openStream() throws IOException {
            return source.openStream();
        }
        public long getContentLength() {
            return contentLength;
        }
    }
    void setStatus(int status);
    void setRetryCount(int count);
    void setHeader(String header, String value);
    String[] getHeaders(String name);
    void writeStream(InputStream in, long length) throws IOException;
    void writeBytes(byte[] bytes) throws IOException;
    DownloadResponse fetch() throws Exception;
    void saveFile(String filePath, String contentType, boolean shouldCache) throws Exception;
    Set<String> getCachedNames();
    URL getUrl() throws MalformedURLException;
}
