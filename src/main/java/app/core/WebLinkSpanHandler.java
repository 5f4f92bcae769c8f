/*
 * Single shared movement method. After the parent handles a tapped URL span, it enqueues a
 * click-tracking report built from the text view's tag. Its default opener shows the URL in the
 * app's own web view activity.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.style.URLSpan;
import android.util.Pair;
import android.widget.TextView;

import com.galvidex.textfree.call.activities.WebViewActivity;

import java.util.logging.Level;

/**
 * Specialized class for handling web links by opening them in a web view.
 */
public class WebLinkSpanHandler extends LinkTapMovementMethod {

    private static WebLinkSpanHandler instance;

    private WebLinkSpanHandler() {
    }

    /**
     * Returns the single instance of the class, creating it if needed.
     */
    public synchronized static WebLinkSpanHandler getInstance() {
        if (instance == null) {
            instance = new WebLinkSpanHandler();
        }
        return instance;
    }

    @Override
    protected void openUrl(URLSpan link, TextView widget) {
        super.openUrl(link, widget);
        // Requires the view's tag to be a pair of two strings; they become the first two report
        // fields, followed by the link URL.
        ArgumentChecks.checkArgument(BuildFlags.DEBUG && widget.getTag() instanceof Pair, "Incorrect tag");
        Pair<String, String> tag = (Pair<String, String>) widget.getTag();
        new BsmReportRequest(BsmReportRequest.TrackingEvent.CLICK, tag.first, tag.second, link.getURL()).enqueue();
    }

    @Override
    protected void openUrlDefault(URLSpan link, TextView widget) {
        Intent intent = new Intent(widget.getContext(), WebViewActivity.class);
        // The URL is passed under the extra key web_url; if no matching activity exists, the error
        // is logged and the tap does not crash.
        intent.putExtra("web_url", link.getURL());
        try {
            widget.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
        }
    }
}
