/*
 * Loads the url given under "extra_url" into a web view with JavaScript on, and wires the back,
 * forward, reload and menu buttons and a chrome client to it. The static accessors let code
 * outside the activity, such as the listeners handed `this`, read the web view and menu and update
 * the title, url and progress. Every view except the web view may be missing from the layout, so
 * each accessor checks its view before touching it. The web view is destroyed and its field
 * cleared in onDestroy, so later calls find no web view.
 */
package tv.melsadex.sdk.adContainer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.BackClickListener;
import app.core.BrowserChromeClient;
import app.core.BrowserMenuItemListener;
import app.core.MenuClickListener;
import app.core.ReloadClickListener;
import app.core.ResourceUtils;

/**
 * In-app browser opened on an ad click: the page, its title and url, a progress bar, back, reload
 * and a menu (open in the browser, copy the url). Started with "extra_url" and the
 * "open_show_back", "open_show_forward", "open_show_refresh" switches.
 */
public class BrowserActivity extends Activity {

    /**
     * Views found by id in the inflated layout. titleView, urlView and progressBar may be null,
     * and each use of them checks for that. menu stays null when the layout has no menu button.
     */
    private WebView webView;
    private TextView titleView;
    private TextView urlView;
    private ProgressBar progressBar;
    private PopupMenu menu;

    //region Accessors used by the browser's listeners

    public static WebView getWebView(BrowserActivity activity) {
        return activity.webView;
    }

    public static PopupMenu getMenu(BrowserActivity activity) {
        return activity.menu;
    }

    public static void showUrl(BrowserActivity activity, String url) {
        if (activity.urlView != null) {
            activity.urlView.setText(url);
        }
    }

    /**
     * @param progress the page progress out of 10000.
     */
    public static void showProgress(BrowserActivity activity, int progress) {
        // The scale is the 10000 maximum set in onCreate. A call with 4500 shows the bar 45% full,
        // and 10000 or more hides it.
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(progress < 10000 ? View.VISIBLE : View.GONE);
            activity.progressBar.setProgress(progress);
        }
    }

    public static void showTitle(BrowserActivity activity, String title) {
        if (activity.titleView != null) {
            activity.titleView.setText(title);
        }
        // WebView.getProgress reports 0 to 100, so a title that arrives after the page has fully
        // loaded also hides the bar.
        if (activity.progressBar != null && activity.webView != null && activity.webView.getProgress() >= 100) {
            activity.progressBar.setVisibility(View.GONE);
        }
    }

    public static void copyToClipboard(BrowserActivity activity, String url) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The url serves as both the clip's label and its text. A null url or a missing clipboard
        // service copies nothing.
        if (clipboard != null && url != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(url, url));
        }
    }

    //endregion

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId(this, "layout", "melsadex_browser_activity"));

        webView = (WebView) findViewById(ResourceUtils.getResourceId(this, "id", "melsadex_browser_webview"));
        titleView = (TextView) findViewById(ResourceUtils.getResourceId(this, "id", "melsadex_browser_title"));
        urlView = (TextView) findViewById(ResourceUtils.getResourceId(this, "id", "melsadex_browser_url"));
        progressBar = (ProgressBar) findViewById(ResourceUtils.getResourceId(this, "id", "melsadex_browser_progress"));
        if (progressBar != null) {
            // Matches the 0 to 10000 scale that showProgress expects.
            progressBar.setMax(10000);
        }

        View back = findViewById(ResourceUtils.getResourceId(this, "id", "melsadex_browser_back"));
        View forward = findViewById(ResourceUtils.getResourceId(this, "id", "melsadex_browser_forward"));
        View reload = findViewById(ResourceUtils.getResourceId(this, "id", "melsadex_browser_reload"));
        View menuButton = findViewById(ResourceUtils.getResourceId(this, "id", "melsadex_browser_menu"));

        // Each switch defaults to true when its extra is absent, so an intent carrying only
        // "extra_url" shows all three buttons.
        boolean showBack = getIntent().getBooleanExtra("open_show_back", true);
        boolean showForward = getIntent().getBooleanExtra("open_show_forward", true);
        boolean showRefresh = getIntent().getBooleanExtra("open_show_refresh", true);
        if (back != null) {
            back.setVisibility(showBack ? View.VISIBLE : View.GONE);
            back.setOnClickListener(new BackClickListener(this));
        }
        if (forward != null) {
            forward.setVisibility(showForward ? View.VISIBLE : View.GONE);
            forward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves forward only when the history has a forward entry; otherwise the click
                    // does nothing.
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                }
            });
        }
        if (reload != null) {
            reload.setVisibility(showRefresh ? View.VISIBLE : View.GONE);
            reload.setOnClickListener(new ReloadClickListener(this));
        }
        if (menuButton != null) {
            // The popup is anchored to the menu button. Its items come from the
            // "melsadex_browser_menu" menu resource and are handled by one listener.
            menu = new PopupMenu(this, menuButton);
            menu.inflate(ResourceUtils.getResourceId(this, "menu", "melsadex_browser_menu"));
            menu.setOnMenuItemClickListener(new BrowserMenuItemListener(this));
            menuButton.setOnClickListener(new MenuClickListener(this));
        }

        // Setting a plain WebViewClient keeps link navigation inside this web view instead of
        // handing it to another app.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new BrowserChromeClient(this));
        String url = getIntent().getStringExtra("extra_url");
        // Without a url the web view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Goes back in the page history first, then leaves.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the web view's resources before the activity goes. The cleared field makes
        // getWebView return null from then on, and onBackPressed and showTitle skip the web view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
