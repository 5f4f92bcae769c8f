/*
 * Shows a group member's name and picture in a message row. bind() stores lastMessage in the
 * selected flag, runs the parent bind, then fills the name, picture URL and initials from the
 * conversation columns. The compact layout, with the picture and name hidden, is used only when
 * checkable and selected are both true; in every other case the full layout is applied.
 */
package app.core;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

public class MemberViewHolder extends ProfilePictureViewHolder {
    private TextView nameView;
    private boolean checkable;
    private boolean selected;

    public MemberViewHolder(View view) {
        super(view);

        nameView = (TextView) view.findViewById(com.galvidex.ppa.R.id.item_member_name);
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    @Override
    public void bind(Cursor cursor, boolean firstMessage, boolean lastMessage) {
        // Keeps this row's lastMessage value so the layout callbacks below can read it.
        selected = lastMessage;
        super.bind(cursor, firstMessage, lastMessage);

        nameView.setText(cursor.getString(ConversationColumns.CONVERSATION_USER_NAME_COLUMN));
        pictureView.setImageUrl(cursor.getString(ConversationColumns.CONVERSATION_USER_PHOTO_COLUMN));
        pictureView.setText(AppConfig.NameFormatter.format(cursor.getString(ConversationColumns.CONVERSATION_USER_NAME_COLUMN)));
    }


    @Override
    protected int getBubbleBackgroundRes() {
        return -1;
    }

    @Override
    protected void updateLayoutWithoutSeparator() {
        if(checkable && selected) { // Otherwise falls through to updateLayoutWithSeparator()
            maskView.setBackgroundResource(com.galvidex.ppa.R.drawable.simple_bubble_mask_left);
            itemView.setPadding(0, smallPadding, 0, 0);

            // INVISIBLE rather than GONE keeps the picture's space, so the bubble keeps the same
            // offset; the name is GONE and takes up no space.
            pictureView.setVisibility(View.INVISIBLE);

            nameView.setVisibility(View.GONE);
        } else {
            updateLayoutWithSeparator();
        }

    }

    @Override
    protected void updateLayoutWithSeparator() {
        // Pad the top only when the separator is hidden.
        int padding = (daySeparatorView.getVisibility() == View.VISIBLE) ? 0 : largePadding;
        itemView.setPadding(0, padding, 0, 0);

        maskView.setBackgroundResource(com.galvidex.ppa.R.drawable.bubble_mask_left);

        // Both views are made visible again because a recycled holder may still be hidden from an
        // earlier compact layout.
        pictureView.setVisibility(View.VISIBLE);
        nameView.setVisibility(View.VISIBLE);
    }

}
