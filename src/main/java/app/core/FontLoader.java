package app.core;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from the app's assets. Each font file is read once and the Typeface is kept for
 * later calls with the same path.
 */
public class FontLoader {

    private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    /**
     * @param fontPath path of the font file inside assets, for example "fonts/Roboto-Regular.ttf"
     */
    public static Typeface loadTypeface(AssetManager assets, String fontPath) {
        synchronized (typefaces) {
            Typeface typeface = typefaces.get(fontPath);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(assets, fontPath);
                typefaces.put(fontPath, typeface);
            }
            return typeface;
        }
    }

    public static Typeface load(AssetManager assets, String fontPath) {
        return loadTypeface(assets, fontPath);
    }

    public static Typeface loadFromAssets(AssetManager assets, String fontPath) {
        return loadTypeface(assets, fontPath);
    }
}
