/*
 * Handles the browser popup menu by comparing the clicked item id with ids resolved by name at
 * runtime through ResourceUtils. The open action hands the WebView's current URL to an ACTION_VIEW
 * intent only when it matches Patterns.WEB_URL. Otherwise it shows a short toast built from a
 * string resource. The copy action puts the current URL on the clipboard. Each path returns true,
 * so every click counts as handled.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import tv.melsadex.sdk.adContainer.activity.BrowserActivity;

public class BrowserMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    final BrowserActivity activity;

    public BrowserMenuItemListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final int id = item.getItemId();

        if (id == ResourceUtils.getResourceId(activity, "id", "action_browser_open")) {
            // The checks run in this order so getUrl is never called on a null WebView and the
            // matcher never receives a null URL.
            if ((BrowserActivity.getWebView(activity) != null)
                    && (BrowserActivity.getWebView(activity).getUrl() != null)
                    && (Patterns.WEB_URL.matcher(BrowserActivity.getWebView(activity).getUrl()).matches())) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(BrowserActivity.getWebView(activity).getUrl()));
                activity.startActivity(i);
            } else {
                Toast.makeText(
                        activity.getApplicationContext(),
                        activity.getString(ResourceUtils.getResourceId(activity, "string",
								"melsadex_toast_openurl_malformated")), Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (id == ResourceUtils.getResourceId(activity, "id", "action_copy")) {
            BrowserActivity.copyToClipboard(activity, BrowserActivity.getWebView(activity).getUrl());
        }

        return true;
    }

}
