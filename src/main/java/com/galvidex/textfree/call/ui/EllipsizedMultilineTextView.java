/*
 * Truncates text to a set number of lines by keeping every line before the last allowed one intact
 * and ellipsizing only the remainder to a given width. setMaxLines must be called first, because
 * ellipsizeText reads the line count it records. Spans from the input are copied onto the
 * shortened text, clipped to its new length.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * This is a way to support Ellipsis into multi line text.
 */
public class EllipsizedMultilineTextView extends TextView {

    /**
     * Recorded by setMaxLines so ellipsizeText can find where the last allowed line starts.
     */
    private int maxLines;

    public EllipsizedMultilineTextView(Context context) {
        this(context, null);
    }

    public EllipsizedMultilineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        maxLines = maxlines;
    }

    /**
     * Example: with maxLines 3 and a layout whose third line starts at index 80, characters 0–79
     * are kept as they are and characters 80 onward are ellipsized to fit within width pixels. The
     * layout's line starts are used as indexes into originalText, so the layout should hold that
     * text. A width of -1 skips truncation and returns the original text after displaying it.
     */
    public CharSequence ellipsizeText(CharSequence originalText, Layout layout, int width) {
        if (originalText == null || originalText.length() == 0) {
            return originalText;
        }
        // Clearing ellipsize stops the platform's own truncation from acting on top of the manual
        // one.
        this.setEllipsize(null);
        this.setText(originalText);
        if (width == -1) {
            return originalText;
        }
        int lineEndIndex = layout.getLineStart(maxLines - 1);
        CharSequence subTxt = originalText.subSequence(lineEndIndex, originalText.length());
        CharSequence ellipsizedText = TextUtils.ellipsize(subTxt, getPaint(), width, TextUtils.TruncateAt.END);

        SpannableStringBuilder ellipsizedTextBuilder = new SpannableStringBuilder();
        ellipsizedTextBuilder.append(originalText.toString(), 0, lineEndIndex);
        if (!TextUtils.isEmpty(ellipsizedText)) {
            ellipsizedTextBuilder.append(ellipsizedText.toString());
        }
        Spanned originalSpans;

        if(originalText instanceof Spanned) {
            originalSpans = (Spanned) originalText;
            Object[] spans = originalSpans.getSpans(0, originalSpans.length(), Object.class);

            int newTxtLength = ellipsizedTextBuilder.length();

            for (int i = 0; i < spans.length; i++) {
                Object what = spans[i];
                int start = originalSpans.getSpanStart(what);
                int end = originalSpans.getSpanEnd(what);
                int flags = originalSpans.getSpanFlags(what);

                // Spans that start beyond the shortened text are dropped. The rest are kept with
                // their end clipped to the new length.
                if (start > newTxtLength) {
                    continue;
                }

                ellipsizedTextBuilder.setSpan(what, start, Math.min(end, newTxtLength), flags);

            }
        }
        this.setText(ellipsizedTextBuilder);
        return ellipsizedTextBuilder;
    }

}
