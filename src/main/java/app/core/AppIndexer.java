package app.core;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.galvidex.ppa.R;

import java.util.logging.Level;

/**
 * Describes a screen as an app-indexing action: a title, the schema.org action type, an optional
 * web URL and the deep link into the app (the app's indexing scheme with the host given by
 * getHost). start() begins the action for the attached screen, stop() ends it; the screen stays
 * attached, so a later start() begins it again.
 */
public abstract class AppIndexer {

    private Activity activity;
    private Uri appUri;

    protected abstract String getTitle();

    protected abstract String getWebUrl();

    protected abstract String getHost();

    protected abstract String getActionType();

    public void attach(Activity activity) {
        this.activity = activity;
    }

    /**
     * Begins the action; a screen that is not attached or has no host is not indexed.
     */
    public void start() {
        if (activity == null || TextUtils.isEmpty(getHost())) {
            return;
        }
        appUri = new Uri.Builder()
                .scheme(activity.getString(R.string.indexing_custom_scheme_name))
                .authority(getHost())
                .build();
        final String webUrl = getWebUrl();
        AppLogger.getInstance().log(Level.INFO, "Indexing start: " + getActionType() + " \"" + getTitle() + "\" " + appUri
                + (TextUtils.isEmpty(webUrl) ? "" : " " + webUrl));
    }

    public void stop() {
        if (appUri != null) {
            AppLogger.getInstance().log(Level.INFO, "Indexing end: " + getActionType() + " " + appUri);
            appUri = null;
        }
    }
}
