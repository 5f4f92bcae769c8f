package app.core;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Movement method for message texts: a tap on a link opens it through openUrl, and a long press on
 * the text view is reported through onLinkLongPress.
 */
public class LinkTapMovementMethod extends LinkMovementMethod implements View.OnLongClickListener {

    private static LinkTapMovementMethod instance;

    /**
     * Whether the last touch went down on a link; read by onLongClick.
     */
    private boolean touchOnLink;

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
                touchOnLink = link != null;
            }
            if (link != null) {
                if (action == MotionEvent.ACTION_UP) {
                    openUrl(link, widget);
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
     * The long press itself is left to the view (false), so its context menu still opens.
     */
    @Override
    public boolean onLongClick(View v) {
        onLinkLongPress(touchOnLink);
        return false;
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
