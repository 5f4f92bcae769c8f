/*
 * Inbox row for a message thread that always reports new messages, allows only the DELETE swipe
 * option and highlights when cursor column 5 is positive. Its bind adds a relative date from
 * column 4, the name from column 2 and the picture from column 3 to what the base bind sets.
 */
package app.core;

import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.galvidex.textfree.call.ui.SwipeOptionsContainerView;

public class SwipeableMessageViewHolder extends InboxItemViewHolder {

    public SwipeableMessageViewHolder(View view, SwipeViewHolder.SwipeListener swipeListener) {
        super(view, swipeListener);
    }

    @Override
    public boolean hasNewMessages(Cursor cursor) {
        return true;
    }

    @Override
    public void bind(Cursor cursor) {
        super.bind(cursor);
        metadataView.setText(TimeFormatter.formatRelativeDate(context, cursor.getLong(4)));

        String name = cursor.getString(2);
        String content = cursor.getString(8);
        String htmlContent = cursor.getString(7);

        // Prefers the HTML column 7 over the plain column 8; either is rendered through
        // Html.fromHtml with the list tag handler and reduced to plain text. When both are empty,
        // the snippet keeps whatever super.bind set.
        if (!TextUtils.isEmpty(content) || !TextUtils.isEmpty(htmlContent)) {
            Spanned spanned = Html.fromHtml(TextUtils.isEmpty(htmlContent) ? content : htmlContent, null, new HtmlSpanUtils.ListTagHandler());
            String snippet = spanned.toString();
            lastMessageView.setText(snippet);
        }

        profilePictureView.setContact(0, cursor.getString(3), name);
        nameView.setText(name);
    }

    @Override
    protected boolean isHighlighted(Cursor cursor) {
        return cursor.getInt(5) > 0;
    }

    @Override
    public SwipeOptionsContainerView.SwipeOption[] getSwipeOptions() {
        return new SwipeOptionsContainerView.SwipeOption[] { SwipeOptionsContainerView.SwipeOption.DELETE };
    }
}
