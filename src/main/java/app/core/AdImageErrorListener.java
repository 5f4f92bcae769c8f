/*
 * Passes a Volley failure while loading an ad image on to the waiting AdCallback as a failure
 * message.
 */
package app.core;

import com.android.volley.VolleyError;

class AdImageErrorListener implements Response.ErrorListener {

    final AdlibPlatformConfig adManager;
    final AdCallback callback;

    AdImageErrorListener(AdlibPlatformConfig adManager, AdCallback callback) {
        this.adManager = adManager;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

        // Throwable.getMessage may be null when the error has no detail message, and that null is
        // passed on unchanged.
        callback.onAdFailed(volleyError.getMessage());
    }


}
