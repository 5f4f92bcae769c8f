// Stand-in for Tapjoy's com.tapjoy.TJPlacement: a network with no content to give (every request fails).
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TJPlacement {
    private final Context context;
    private final String placementName;
    private final TJPlacementListener listener;

    public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
        this.context = context;
        this.placementName = placementName;
        this.listener = listener;
    }

    public void requestContent() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRequestFailure(TJPlacement.this, new TJError("No content available"));
                }
            }
        });
    }

    public boolean isContentReady() {
        return false;
    }

    /** No content was received, so nothing is shown. */
    public void showContent() {
    }
}
