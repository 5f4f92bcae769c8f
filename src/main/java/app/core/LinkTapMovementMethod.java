package app.core;

import android.os.Message;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Movement method for message texts: a tap on a link opens it through openUrl, and a long press on
 * the text view is reported through onLinkLongPress; a long press on a link asks the screen for its menu (4013).
 */
public class LinkTapMovementMethod extends LinkMovementMethod implements View.OnLongClickListener {

    private static LinkTapMovementMethod instance;

    /**
     * The link the last touch went down on (null: none, or its long press was taken); read by onLongClick.
     */
    private URLSpan touchedLink;

    public LinkTapMovementMethod() {
    }

    /**
     * The shared instance, created on first use.
     */
    public static synchronized LinkTapMovementMethod getInstance() {
        if (instance == null) {
            instance = new LinkTapMovementMethod();
        }
        return instance;
    }

    public static LinkTapMovementMethod getInstance2() {
        return getInstance();
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            URLSpan link = findLink(widget, buffer, event);
            if (action == MotionEvent.ACTION_DOWN) {
                touchedLink = link;
            }
            if (link != null) {
                if (action == MotionEvent.ACTION_UP) {
                    if (touchedLink != null) {
                        openUrl(link, widget);
                    }
                } else {
                    Selection.setSelection(buffer, buffer.getSpanStart(link), buffer.getSpanEnd(link));
                }
                return true;
            }
            Selection.removeSelection(buffer);
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Hands the long press to the screen at once (4013): the view and the target (tel:, mailto:, web or geo URL) of
     * the link it went down on, which the screen opens its menu for, handled (true), and its release opens no link.
     * Outside a link no view and no target, so no earlier link's menu stays, and the press is left to the view
     * (false), so its own context menu still opens.
     */
    @Override
    public boolean onLongClick(View v) {
        URLSpan link = touchedLink;
        touchedLink = null;
        onLinkLongPress(link != null);
        EventBus.getInstance().dispatch(Message.obtain(null, 4013, link != null
                ? new Pair<View, String>(v, link.getURL()) : new Pair<View, String>(null, null)));
        return link != null;
    }

    /**
     * Called on a long press of the text; the flag tells whether it went down on a link.
     */
    protected void onLinkLongPress(boolean phoneNumber) {
    }

    protected void openUrl(URLSpan link, TextView widget) {
        openUrlDefault(link, widget);
    }

    /**
     * Lets the span open its URL (an ACTION_VIEW intent).
     */
    protected void openUrlDefault(URLSpan link, TextView widget) {
        link.onClick(widget);
    }

    private static URLSpan findLink(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
        return links.length > 0 ? links[0] : null;
    }
}
