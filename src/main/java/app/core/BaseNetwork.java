package app.core;

import android.text.TextUtils;

import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs a request over its HttpStack. A request with a disk cache entry is sent as a conditional
 * request, and a 304 answer gives back the cached body. Any status outside 2xx, and any I/O
 * failure, ends the request with a VolleyError.
 */
public class BaseNetwork {

    private final HttpStack httpStack;

    public BaseNetwork(HttpStack httpStack) {
        this.httpStack = httpStack;
    }

    public NetworkResponse performRequest(VolleyRequest<?> volleyRequest) throws VolleyError {
        CacheData entry = volleyRequest.getCacheEntry();
        Map<String, String> headers = new HashMap<String, String>();
        if (entry != null && entry.headers != null) {
            String etag = entry.headers.get("ETag");
            if (!TextUtils.isEmpty(etag)) {
                headers.put("If-None-Match", etag);
            }
            String lastModified = entry.headers.get("Last-Modified");
            if (!TextUtils.isEmpty(lastModified)) {
                headers.put("If-Modified-Since", lastModified);
            }
        }

        NetworkResponse response;
        try {
            response = httpStack.performRequest(volleyRequest, headers);
            if (response.statusCode == 304 && entry != null) {
                return new NetworkResponse(304, cachedBody(entry), entry.headers, true);
            }
        } catch (IOException e) {
            throw new VolleyError(e);
        }
        if (response.statusCode < 200 || response.statusCode > 299) {
            throw new VolleyError("Unexpected response code " + response.statusCode + " for " + volleyRequest.getUrl());
        }
        return response;
    }

    /** Large entries keep their body only in their file. */
    static byte[] cachedBody(CacheData entry) throws IOException {
        if (entry.data == null && !TextUtils.isEmpty(entry.filePath)) {
            return FileUtils.readFileBytes(entry.filePath);
        }
        return entry.data;
    }
}
