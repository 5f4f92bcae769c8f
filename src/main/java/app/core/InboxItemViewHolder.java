/*
 * Abstract base for inbox rows. It caches the profile picture, name, metadata and last-message
 * views, and on bind styles the name and metadata by read state. Subclasses answer hasNewMessages
 * and isHighlighted from the same cursor. Only when both are true do the name and metadata get
 * medium and bold fonts and the primary color; otherwise they get light fonts and the read
 * timestamp color.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.ui.TFProfilePictureView;

public abstract class InboxItemViewHolder extends LongPressViewHolder {
    protected Context context;
    protected TFProfilePictureView profilePictureView;
    protected TextView metadataView;
    protected TextView lastMessageView;
    protected TextView nameView;

    public InboxItemViewHolder(View view, SwipeViewHolder.SwipeListener swipeListener) {
        super(view, swipeListener);
        this.context = view.getContext();
        this.profilePictureView = (TFProfilePictureView) view.findViewById(R.id.profile_picture_view);
        this.metadataView = (TextView) view.findViewById(R.id.item_metadata);
        this.nameView = (TextView) view.findViewById(R.id.profile_name);
        this.lastMessageView = (TextView) view.findViewById(R.id.last_message);
        this.profilePictureView.setPictureType(TFProfilePictureView.ProfilePictureType.INBOX);
    }

    @Override
    public void bind(Cursor cursor) {
        // hasNewMessages is evaluated on every bind, whatever isHighlighted returns.
        boolean hasNew = this.hasNewMessages(cursor);
        // Both branches set the same fonts and color slots, so a recycled row never keeps the
        // previous row's unread styling.
        if (this.isHighlighted(cursor) && hasNew) {
            FontUtils.applyFont(this.context, this.nameView, "fonts/Roboto-Medium.ttf");
            FontUtils.applyFont(this.context, this.metadataView, "fonts/Roboto-Bold.ttf");
            this.metadataView.setTextColor(this.context.getResources().getColor(R.color.primary_color));
        } else {
            FontUtils.applyFont(this.context, this.nameView, "fonts/Roboto-Light.ttf");
            FontUtils.applyFont(this.context, this.metadataView, "fonts/Roboto-Light.ttf");
            this.metadataView.setTextColor(this.context.getResources().getColor(R.color.inbox_item_timestamp_read_text_color));
        }

    }
    public abstract boolean hasNewMessages(Cursor cursor);
    protected abstract boolean isHighlighted(Cursor cursor);
}
