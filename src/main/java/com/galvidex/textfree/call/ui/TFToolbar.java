/*
 * Toolbar that draws every non-empty title in Roboto Regular. Each instance loads the font from
 * the assets once in its constructor and keeps one RobotoTypefaceSpan, which setTitle applies
 * across the whole title before handing it to Toolbar.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.galvidex.textfree.call.ui.font.spannables.RobotoTypefaceSpan;

import app.core.FontLoader;

public class TFToolbar extends Toolbar {

    private RobotoTypefaceSpan robotoSpan;

    public TFToolbar(Context context) {
        super(context);
        initFont();
    }

    public TFToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont();
    }

    public TFToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFont();
    }

    private void initFont() {
        robotoSpan = new RobotoTypefaceSpan("fonts/Roboto-Regular.ttf",
                FontLoader.loadFromAssets(getContext().getAssets(), "fonts/Roboto-Regular.ttf"));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Empty or null titles go to Toolbar unchanged, since there is nothing to span.
        if (!TextUtils.isEmpty(title)) {
            Spannable sb = new SpannableString(title);
            // The span covers the whole title; exclusive bounds mean text inserted at either end
            // would not take the font.
            sb.setSpan(robotoSpan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            super.setTitle(sb);
            afterTitleSet();
        } else {
            super.setTitle(title);
        }
    }

    private void afterTitleSet() {
    }
}
