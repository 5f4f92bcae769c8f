package app.core;

import com.galvidex.adlib.activities.AdExpandActivity;

/**
 * Shows an ad response that arrived for the expanded ad in its web view, on the UI thread; a
 * response without a body leaves the view as it is.
 */
public class HandleResultRunnable implements Runnable {
    final AdExpandActivity activity;
    final AdResponse response;

    public HandleResultRunnable(AdExpandActivity activity, AdResponse response) {
        this.activity = activity;
        this.response = response;
    }

    @Override
    public void run() {
        if (response != null && response.getBody() != null) {
            AdExpandActivity.getWebView(activity).loadDataWithBaseURL(null, response.getBody(), "text/html", "utf-8", null);
        }
    }
}
