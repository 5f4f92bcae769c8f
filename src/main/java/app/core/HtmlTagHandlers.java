package app.core;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

/**
 * Text of the message rows: branded messages come as HTML (Html.fromHtml with HtmlTagHandler for
 * the tags Html leaves out), user texts are shown as written.
 */
public final class HtmlTagHandlers {

    private HtmlTagHandlers() {
    }

    /**
     * Drops the blank lines Html.fromHtml leaves at the end of the text.
     */
    public static CharSequence process(Spanned html) {
        SpannableStringBuilder builder = new SpannableStringBuilder(html);
        int end = builder.length();
        while (end > 0 && Character.isWhitespace(builder.charAt(end - 1))) {
            end--;
        }
        return builder.subSequence(0, end);
    }

    /**
     * A user text as it is shown.
     */
    public static CharSequence format(String text) {
        return text == null ? "" : new SpannableStringBuilder(text);
    }

    /**
     * Strike-through (strike, s, del) and list items (li) for Html.fromHtml.
     */
    public static class HtmlTagHandler implements Html.TagHandler {

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if ("strike".equalsIgnoreCase(tag) || "s".equalsIgnoreCase(tag) || "del".equalsIgnoreCase(tag)) {
                handleSpan(opening, output, new StrikethroughSpan());
            } else if ("li".equalsIgnoreCase(tag)) {
                if (opening && output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                    output.append('\n');
                }
                handleSpan(opening, output, new BulletSpan());
                if (!opening) {
                    output.append('\n');
                }
            }
        }

        /**
         * An opening tag marks where the span starts; the closing tag sets it up to there.
         */
        private static void handleSpan(boolean opening, Editable output, Object span) {
            int length = output.length();
            if (opening) {
                output.setSpan(span, length, length, Spannable.SPAN_MARK_MARK);
                return;
            }
            Object[] marks = output.getSpans(0, length, span.getClass());
            for (int i = marks.length - 1; i >= 0; i--) {
                if (output.getSpanFlags(marks[i]) == Spannable.SPAN_MARK_MARK) {
                    int start = output.getSpanStart(marks[i]);
                    output.removeSpan(marks[i]);
                    if (start != length) {
                        output.setSpan(span, start, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    return;
                }
            }
        }
    }
}
