// Stand-in backend server (the app's own API host, /1.0/...): one API call as the server sees it.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The rest method (x-rest-method, else the HTTP method), the path below /1.0, the query parameters,
 * the JSON body (empty map when the body is not JSON), the raw body, and what the auth headers proved:
 * a valid application key (level 2) and the signed-in account (level 4).
 */
final class Call {
    final String method;
    final String path;
    final Map<String, String> params;
    final Map<String, Object> body;
    final byte[] raw;
    final String contentType;
    final String scheme;
    final String host;
    final boolean app;
    final Backend.Account user;
    final String token;
    final boolean userHeaders;
    String tail = "";

    Call(String method, String path, Map<String, String> params, Map<String, Object> body, byte[] raw,
         String contentType, String scheme, String host, boolean app, Backend.Account user, String token,
         boolean userHeaders) {
        this.method = method;
        this.path = path;
        this.params = params;
        this.body = body;
        this.raw = raw;
        this.contentType = contentType;
        this.scheme = scheme;
        this.host = host;
        this.app = app;
        this.user = user;
        this.token = token;
        this.userHeaders = userHeaders;
    }

    /** Level 2: the call must carry a valid application key and signature. */
    void requireApp() throws ApiError {
        if (!app) {
            throw new ApiError(401, 0, "Application not authorised");
        }
    }

    /** Level 4: the call must carry a valid user id and token. */
    Backend.Account requireUser() throws ApiError {
        if (user == null) {
            throw new ApiError(401, 0, "User not authorised");
        }
        return user;
    }

    /** Level 6: the application key is required; user headers, when sent, must be valid. */
    Backend.Account requireAppAndOptionalUser() throws ApiError {
        requireApp();
        if (userHeaders && user == null) {
            throw new ApiError(401, 0, "User not authorised");
        }
        return user;
    }

    String baseUrl() {
        return scheme + "://" + host + "/1.0";
    }

    String str(String key) {
        Object value = body.get(key);
        if (value == null) {
            return null;
        }
        if (value instanceof Double && ((Double) value) == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value.toString();
    }

    String text(String key) {
        String value = str(key);
        return value == null ? "" : value.trim();
    }

    boolean flag(String key) {
        Object value = body.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String s = str(key);
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    long num(String key, long otherwise) {
        Object value = body.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? otherwise : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    @SuppressWarnings("unchecked")
    List<Object> list(String key) {
        Object value = body.get(key);
        return value instanceof List ? (List<Object>) value : new ArrayList<Object>();
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> obj(String key) {
        Object value = body.get(key);
        return value instanceof Map ? (Map<String, Object>) value : Collections.<String, Object>emptyMap();
    }

    String param(String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }
}

/** An error reply: HTTP status, the server error number the app reads as errNo, and its text. */
final class ApiError extends Exception {
    final int status;
    final int errNo;

    ApiError(int status, int errNo, String message) {
        super(message);
        this.status = status;
        this.errNo = errNo;
    }

    ApiError(int errNo, String message) {
        this(400, errNo, message);
    }
}
