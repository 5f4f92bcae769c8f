package app.core;

import com.galvidex.adlib.activities.AdExpandActivity;

/**
 * Shows the expanded ad's fetched content in its web view, on the UI thread.
 */
public class ShowContentRunnable implements Runnable {
    final AdExpandActivity activity;
    final String content;

    public ShowContentRunnable(AdExpandActivity activity, String content) {
        this.activity = activity;
        this.content = content;
    }

    @Override
    public void run() {
        AdExpandActivity.getWebView(activity).loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }
}
