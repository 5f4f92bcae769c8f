package app.core;

import java.util.Collections;
import java.util.Map;

/**
 * A response as it came from the network (or from a local source or the disk cache): status, body
 * and headers.
 */
public class NetworkResponse {

    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;
    /** True when the server answered 304 and the body is the cached one. */
    public final boolean notModified;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.notModified = notModified;
    }

    public NetworkResponse(byte[] data) {
        this(200, data, Collections.<String, String>emptyMap(), false);
    }
}
