/*
 * Resolves a text source and applies it to the view with the app's font handling; when nothing
 * resolves, the view is left untouched.
 */
package app.core;

import android.widget.TextView;

import com.galvidex.common.app.PingerApplication;

public class TextViewBinder {

    public static void bindText(TextView view, AppConfig.ViewHelpers.TextSource source) {
        String text = AppConfig.ViewHelpers.resolveText(source);
        if (text != null)
            FontUtils.apply(PingerApplication.getInstance(), view, text);
    }

}
