package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

/**
 * Draws the emojis of a text with the app's emoji pictures: a drawable named "emoji_" plus the
 * lower-case hex code point (two code points joined by "_" for flags and keycaps), when the app
 * has one. Emojis without a picture stay text for the system font.
 */
public final class EmojiRenderer {

    private EmojiRenderer() {
    }

    public static void applyEmojicons(Context context, Spannable text, int emojiSize) {
        applyEmojicons(context, text, emojiSize, DynamicDrawableSpan.ALIGN_BOTTOM, -1);
    }

    /**
     * Replaces at most maxCount emojis (all of them when maxCount is -1), each drawn emojiSize
     * pixels square with the given vertical alignment. Spans already there are kept.
     */
    public static void applyEmojicons(Context context, Spannable text, int emojiSize, int alignment, int maxCount) {
        int count = 0;
        int length = text.length();
        int index = 0;
        while (index < length && (maxCount < 0 || count < maxCount)) {
            int codePoint = Character.codePointAt(text, index);
            int width = Character.charCount(codePoint);
            int resId = 0;
            int spanLength = width;
            if (index + width < length) {
                int next = Character.codePointAt(text, index + width);
                resId = drawableFor(context, Integer.toHexString(codePoint) + "_" + Integer.toHexString(next));
                if (resId != 0) {
                    spanLength = width + Character.charCount(next);
                }
            }
            if (resId == 0 && codePoint > 0x7f) {
                resId = drawableFor(context, Integer.toHexString(codePoint));
            }
            if (resId != 0 && text.getSpans(index, index + spanLength, ImageSpan.class).length == 0) {
                Drawable drawable = ContextCompat.getDrawable(context, resId);
                if (drawable != null) {
                    drawable.setBounds(0, 0, emojiSize, emojiSize);
                    text.setSpan(new ImageSpan(drawable, alignment), index, index + spanLength,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    count++;
                }
            }
            index += spanLength;
        }
    }

    private static int drawableFor(Context context, String hex) {
        return context.getResources().getIdentifier("emoji_" + hex, "drawable", context.getPackageName());
    }
}
