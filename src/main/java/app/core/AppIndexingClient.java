package app.core;

import android.app.Activity;
import android.net.Uri;

import com.galvidex.ppa.R;

import java.util.logging.Level;

/**
 * Describes a screen as an app-indexing view action: a title, the schema.org action type, a
 * description and the deep link into the app (the app's indexing scheme with the path as host).
 * start() begins the action for the attached screen, stop() ends it.
 */
public abstract class AppIndexingClient {

    private Activity activity;
    private Uri indexedUri;

    protected abstract String getTitle();

    protected abstract String getActionType();

    protected abstract String getPath();

    protected abstract String getDescription();

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        if (activity == null) {
            return;
        }
        indexedUri = new Uri.Builder()
                .scheme(activity.getString(R.string.indexing_custom_scheme_name))
                .authority(getPath())
                .build();
        AppLogger.getInstance().log(Level.INFO, "Indexing start: " + getActionType() + " \"" + getTitle() + "\" "
                + indexedUri + (getDescription() != null ? " " + getDescription() : ""));
    }

    public void stop() {
        if (indexedUri != null) {
            AppLogger.getInstance().log(Level.INFO, "Indexing end: " + getActionType() + " " + indexedUri);
            indexedUri = null;
        }
    }
}
