package app.core;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.galvidex.ppa.R;

import java.util.logging.Level;

/**
 * Describes what a screen shows as an app-indexing action: a title, the schema.org action type
 * and the deep link into the app (the app's indexing scheme, the host given by getSubtitle and
 * the identifier as path). index() starts the action for the attached screen, detach() ends it;
 * the screen stays attached, so a later index() starts it again.
 */
public abstract class IndexableBase {

    private Activity activity;
    private Uri indexedUri;

    protected abstract String getTitle();

    protected abstract String getActionType();

    protected abstract String getSubtitle();

    protected abstract String getIdentifier();

    public void attach(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the action; a screen without an identifier yet is not indexed.
     */
    public void index() {
        if (activity == null || TextUtils.isEmpty(getIdentifier())) {
            return;
        }
        indexedUri = new Uri.Builder()
                .scheme(activity.getString(R.string.indexing_custom_scheme_name))
                .authority(getSubtitle())
                .appendPath(getIdentifier())
                .build();
        AppLogger.getInstance().log(Level.INFO, "Indexing start: " + getActionType() + " \"" + getTitle() + "\" " + indexedUri);
    }

    public void detach() {
        if (indexedUri != null) {
            AppLogger.getInstance().log(Level.INFO, "Indexing end: " + getActionType() + " " + indexedUri);
            indexedUri = null;
        }
    }
}
