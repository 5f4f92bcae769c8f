/*
 * Holds one connection to the browser's Custom Tabs service for a single ad url. connect() binds,
 * and the framework then calls onCustomTabsServiceConnected, which stores the client and a
 * session. openUrl() builds its intent on that session. disconnect() and onServiceDisconnected
 * clear the client and session, so isConnected() turns false, and disconnect unbinds only when a
 * bind succeeded.
 */
package app.core;

import android.app.Activity;
import android.content.ComponentName;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;

/**
 * Opens one url of an ad in a Custom Tab of the installed browser. connect() binds to the
 * browser's Custom Tabs service, which warms up and is told the url may be opened; openUrl() opens
 * it with the given toolbar settings.
 */
public class ChromeCustomManager extends CustomTabsServiceConnection {

    private final Activity activity;
    private final String url;
    private final Integer toolbarColor;
    private final boolean showTitle;
    private final boolean hideUrlBar;

    private CustomTabsClient client;
    private CustomTabsSession session;
    /**
     * True only after bindCustomTabsService reported success; it stops connect from binding twice
     * and disconnect from unbinding a connection never made.
     */
    private boolean bound;

    public ChromeCustomManager(Activity activity, String url, Integer toolbarColor, boolean showTitle, boolean hideUrlBar) {
        this.activity = activity;
        this.url = url;
        this.toolbarColor = toolbarColor;
        this.showTitle = showTitle;
        this.hideUrlBar = hideUrlBar;
    }

    public void connect() {
        if (bound) {
            return;
        }
        // Null when no installed browser supports Custom Tabs; nothing is bound then and client
        // stays null.
        String browserPackage = CustomTabsClient.getPackageName(activity, null);
        if (browserPackage != null) {
            bound = CustomTabsClient.bindCustomTabsService(activity, browserPackage, this);
        }
    }

    public void disconnect() {
        if (bound) {
            activity.unbindService(this);
            bound = false;
        }
        client = null;
        session = null;
    }

    public boolean isConnected() {
        return client != null;
    }

    public void openUrl() {
        // session is still null if openUrl runs before the service connects; the builder then
        // makes an intent not tied to any session.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(session);
        if (toolbarColor != null) {
            builder.setToolbarColor(toolbarColor);
        }
        builder.setShowTitle(showTitle);
        if (hideUrlBar) {
            builder.enableUrlBarHiding();
        }
        builder.build().launchUrl(activity, Uri.parse(url));
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        this.client = client;
        // warmup and mayLaunchUrl let the browser prepare before openUrl is called; newSession can
        // return null, and then no url hint is given.
        client.warmup(0);
        session = client.newSession(null);
        if (session != null) {
            session.mayLaunchUrl(Uri.parse(url), null, null);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client = null;
        session = null;
    }
}
