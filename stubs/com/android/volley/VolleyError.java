// Stand-in for Volley's com.android.volley.VolleyError (the error a request reports).
package com.android.volley;

public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
