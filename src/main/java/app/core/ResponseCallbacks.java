package app.core;

import com.android.volley.VolleyError;

/**
 * Callbacks of a network request: the response, or the error that ended it.
 */
public final class ResponseCallbacks {

    private ResponseCallbacks() {
    }

    public interface ResponseListener {
        void onResponse(Object response, VolleyRequest request);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
