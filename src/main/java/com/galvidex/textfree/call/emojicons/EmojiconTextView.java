/*
 * A TextView that wraps every text given to setText in a SpannableStringBuilder and applies emoji
 * spans before passing it to TextView. Size, alignment and maximum count come from the Emojicon
 * styleable at construction, or from defaults.
 */
package com.galvidex.textfree.call.emojicons;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import app.core.AttrRes;
import app.core.EmojiRenderer;

/**
 * TextView that supports to display emoijs
 */
public class EmojiconTextView extends TextView {
	
	private int emojiconSize;
    private int emojiconAlignment = DynamicDrawableSpan.ALIGN_BOTTOM;
    /**
     * -1 is also the value used when attribute index 2 is absent.
     */
    private int emojiconMaxCount = -1;

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public EmojiconTextView(Context context) {
        super(context);
        // With null attributes only the size is set, from the text size; alignment and maximum
        // count keep their field defaults.
        loadAttributes(null);
    }

    private void loadAttributes(AttributeSet attrs) {
        if (attrs == null) {
            emojiconSize = (int) getTextSize();
        } else {
            Context context = getContext();
            TypedArray a = context.obtainStyledAttributes(attrs, AttrRes.Styleable.Emojicon);
            emojiconSize = (int) a.getDimension(0, getTextSize());
            // Indices 1 and 2 of the styleable hold alignment and maximum count.
            emojiconAlignment = a.getInteger(1, DynamicDrawableSpan.ALIGN_BOTTOM);
            emojiconMaxCount = a.getInteger(2, -1);
            a.recycle();
        }
        // Re-runs setText so the text already held is rendered with the settings just loaded.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Null text becomes an empty builder, so the renderer always gets a non-null Spannable.
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        EmojiRenderer.applyEmojicons(getContext(), builder, emojiconSize, emojiconAlignment, emojiconMaxCount);
        super.setText(builder, type);
    }

    public void setEmojiconSize(int pixels) {
        // Takes effect only on the next setText call.
        emojiconSize = pixels;
    }
}
