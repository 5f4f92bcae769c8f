/*
 * Picks one of two Roboto asset files for a Typeface style and has FontLoader load it from the
 * application's assets on each call. Both no-argument getters pass Typeface.NORMAL, so they give
 * the regular face.
 */
package app.core;

import android.graphics.Typeface;

import com.galvidex.common.app.PingerApplication;

/**
 * The app's Roboto typefaces from assets, by style (Typeface.NORMAL, BOLD ...).
 */
public class FontManager {
    private static FontManager instance;

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public Typeface getTypeface(int style) {
        // BOLD and BOLD_ITALIC get the bold file; NORMAL, ITALIC and any other value get the
        // regular file.
        String fontPath = style == Typeface.BOLD || style == Typeface.BOLD_ITALIC
                ? "fonts/Roboto-Bold.ttf" : "fonts/Roboto-Regular.ttf";
        return FontLoader.loadTypeface(PingerApplication.getInstance().getAssets(), fontPath);
    }

    public Typeface getTypeface() {
        return getTypeface(Typeface.NORMAL);
    }

    public Typeface getDefaultTypeface() {
        return getTypeface(Typeface.NORMAL);
    }
}
