package app.core;

import android.content.Context;
import android.widget.TextView;

/**
 * Sets a font from the app's assets on a text view.
 */
public class FontUtils {

    /**
     * @param fontPath path of the font file inside assets, for example "fonts/Roboto-Medium.ttf"
     */
    public static void applyFont(Context context, TextView textView, String fontPath) {
        textView.setTypeface(FontLoader.loadTypeface(context.getAssets(), fontPath));
    }

    public static void apply(Context context, TextView textView, String fontPath) {
        applyFont(context, textView, fontPath);
    }

    public static void applyTypeface(Context context, TextView textView, String fontPath) {
        applyFont(context, textView, fontPath);
    }

    public static void setFont(Context context, TextView textView, String fontPath) {
        applyFont(context, textView, fontPath);
    }
}
