package app.core;

import java.util.Map;

/**
 * One disk cache entry: the body (or the file holding it), its MIME type, the response headers,
 * the server date and the times (ms since the epoch) after which it must be revalidated (softTtl)
 * and after which it is expired (ttl).
 */
public class CacheData {

    public byte[] data;
    public String filePath;
    public String mimeType;
    public Map<String, String> headers;
    public long timestamp;
    public long ttl;
    public long softTtl;

    public boolean isExpired() {
        return ttl < System.currentTimeMillis();
    }
}
