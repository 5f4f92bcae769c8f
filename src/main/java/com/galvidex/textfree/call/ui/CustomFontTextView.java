/*
 * Abstract TextView that applies, in every constructor, the typeface named by the subclass's
 * getFontFileName. This runs inside the superclass constructor chain, before the subclass's own
 * field initialisers. An override must therefore return the name without relying on subclass
 * fields.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.logging.Level;

import app.core.AppLogger;
import app.core.FontUtils;

/**
 * TextView that uses a custom font
 */
public abstract class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context) {
        super(context);
        applyFont();
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    /**
     * A null file name keeps the default typeface. Any error while applying the font is logged as
     * a warning and swallowed, so view construction still succeeds.
     */
    private void applyFont() {
        String fontFileName = getFontFileName();
        if (fontFileName != null) {
            try {
                FontUtils.applyFont(getContext(), this, fontFileName);
            } catch (Throwable t) {
                AppLogger.getInstance().logStackTrace(Level.WARNING, t);
            }
        }
    }

    /**
     * @return Font file name with its relative path
     */
    protected abstract String getFontFileName();

}
