package app.core;

import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.XMLReader;

/**
 * Helper class for extracting links from strings and binding them into spans so the text can be both clickable
 * and at the same time properly formatted.
 */
public class HtmlSpanUtils {

    /**
     * Converts the incoming string, parses html tags and provides a spannable string with clickable links.
     * Returns null for an empty string.
     */
    public static SpannableString fromHtml(String spannableString) {
        if (!TextUtils.isEmpty(spannableString)) {
            final Spanned html = parseHtmlTags(spannableString);
            return linkify(html);
        } else {
            return null;
        }
    }

    /**
     * Makes recognized links in the string clickable.
     */
    public static SpannableString linkify(Spanned html) {
        // Links are detected on a separate copy so the result can leave out link spans that
        // overlap spans already in the source.
        SpannableString linkedSpannable = new SpannableString(html);
        SpannableString newSpannable = new SpannableString(html);

        Linkify.addLinks(linkedSpannable, Linkify.ALL);

        for (Object span : linkedSpannable.getSpans(0, html.length(), Object.class)) {
            int spanStart = linkedSpannable.getSpanStart(span);
            int spanEnd = linkedSpannable.getSpanEnd(span);

            // Any existing span touching this range suppresses the new link span, so formatting
            // already present wins over detected links.
            final Object[] spans = html.getSpans(spanStart, spanEnd, Object.class);
            // Don't copy spans that are already present
            if (spans.length == 0) {
                newSpannable.setSpan(span, spanStart, spanEnd, linkedSpannable.getSpanFlags(span));
            }
        }
        return newSpannable;
    }

    /**
     * Finds HTML tags and displays the content in between correctly.
     */
    private static SpannableString parseHtmlTags(String spannableString) {
        // Matches either a self-closing tag like <br/> or a paired tag whose closing name repeats
        // the opening one through the backreference. The greedy (.*) runs to the last matching
        // close tag on the same line, and attributes may not contain a comma or '>'.
        final Pattern pattern = Pattern.compile("<[a-z]+\\s*\\/>|<([a-z]+)([^,\\>]*)>(.*)<\\/\\1(\\s*)>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
        final Matcher matcher = pattern.matcher(spannableString);
        List<SpanInfo> spans = new ArrayList<SpanInfo>();
        while (matcher.find()) {
            String html = matcher.group(0);
            // Searches the already rewritten string, so start reflects earlier replacements; a
            // match whose text is no longer found is skipped.
            int start = spannableString.indexOf(html);
            if (start == -1) {
                continue;
            }

            // Html.fromHtml renders the fragment; each resulting span is recorded against the
            // plain text that replaces the markup.
            SpannableString spannable = new SpannableString(Html.fromHtml(html));
            Object[] htmlSpans = spannable.getSpans(0, spannable.length(), Object.class);
            for (Object span : htmlSpans) {
                spannableString = spannableString.replaceFirst(Pattern.quote(html.trim()), Matcher.quoteReplacement(spannable.toString()));
                SpanInfo info = new SpanInfo();
                info.span = span;
                info.start = start;
                // The span length is the whole rendered fragment, so a span covers all of the
                // replaced text even if it covered only part of it.
                info.length = spannable.toString().length();
                info.flags = spannable.getSpanFlags(span);
                spans.add(info);
            }
            final String newLineMatcher = "<br(\\s*)/>";
            // A self-closing br yields no spans, so it is replaced here with its rendered text
            // instead of in the loop above.
            if (html.matches(newLineMatcher)) {
                spannableString = spannableString.replace(html.trim(), spannable.toString());
            }
        }
        // Spans are applied only after all replacements so the recorded offsets refer to the final
        // string.
        SpannableString ss = new SpannableString(spannableString);
        for (SpanInfo info : spans) {
            ss.setSpan(info.span, info.start, info.start + info.length, info.flags);
        }
        return ss;
    }

    /**
     * A span to reapply, its start offset in the rewritten string, its length and its original
     * flags.
     */
    private static class SpanInfo {
        public Object span;
        public int start;
        public int length;
        public int flags;
    }

    /**
     * ListTagHandler to be used with HTML parsing of the span for indenting list items with proper bullets.
     */
    public static class ListTagHandler implements Html.TagHandler {
        /**
         * Innermost list type first; peek() returns the type of the list the current item belongs
         * to.
         */
        private LinkedList<ListType> tagStack = new LinkedList<ListType>();

        /**
         * Ordered item counters keyed by nesting depth; a depth's counter is cleared when a list
         * closes at that depth, so a later list there restarts at 1.
         */
        private SparseIntArray orderedCounters = new SparseIntArray();

        /**
         * Number of open ul or ol tags; clamped at zero so stray closing tags cannot make it
         * negative.
         */
        private int listDepth = 0;

        /**
         * Tracks list tags and writes indentation, bullets or numbers for list items into the output.
         *
         * @param opening Is the tag opening or closing
         */
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            // We're only interested in list-related tags.
            ListType listType = ListType.parseTag(tag);
            if (listType != null) {
                if (opening) {
                    // add(0, ...) pushes to the front, matching remove() and peek(), which act on
                    // the head.
                    tagStack.add(0, listType);
                    listDepth++;
                } else {
                    if (!tagStack.isEmpty()) {
                        tagStack.remove();
                        int index = orderedCounters.indexOfKey(listDepth);
                        if (index >= 0) {
                            orderedCounters.removeAt(index);
                        }
                    }
                    listDepth--;
                    if (listDepth < 0) {
                        listDepth = 0;
                    }
                }
            } else if (tag.equalsIgnoreCase("li") && listDepth > 0) {
                if (opening) {
                    // Indent the item when it starts on a new line
                    if ((output.toString().length() > 0) && (output.toString().charAt(output.toString().length() - 1) == '\n')) {
                        // One tab per nesting level; e.g. depth 2 gives two tabs, then one space
                        // per open list, two here, for nested items.
                        for (int i = 0; i < listDepth; i++) {
                            output.append('\t');
                        }
                        if (listDepth > 1) {
                            for (int i = 0; i < tagStack.size(); i++) {
                                output.append(' ');
                            }
                        }
                    }
                    if (ListType.UL == tagStack.peek()) {
                        output.append('\u2022').append(' ');
                    } else {
                        int counter;
                        // The first item at this depth starts at 1 and later items increment, e.g.
                        // the third item prints "3. ".
                        if (orderedCounters.indexOfKey(listDepth) < 0) {
                            orderedCounters.put(listDepth, 1);
                            counter = 1;
                        } else {
                            counter = orderedCounters.get(listDepth) + 1;
                            orderedCounters.put(listDepth, counter);
                        }
                        output.append(counter + ".").append(' ');
                    }
                } else {
                    int len = output.toString().length();
                    // A closing li ends the line unless it already ends with a newline, so the
                    // next item starts fresh and gets indented.
                    if (len > 0 && output.toString().charAt(len - 1) != '\n') {
                        output.append('\n');
                    }
                }
            }
        }

        // Constant names are matched against the tag names.
        private enum ListType {
            UL, OL;

            /**
             * Case-insensitive; returns null for any tag other than ul or ol.
             */
            public static ListType parseTag(String tag) {
                for (ListType listType: ListType.values()) {
                    if (listType.toString().equalsIgnoreCase(tag)) {
                        return listType;
                    }
                }
                return null;
            }
        }
    }
}
