package app.core;

import android.database.Cursor;
import android.view.View;

/**
 * Bubble with no picture; largePadding is applied on both sides in every layout.
 */
public class BubbleViewHolder extends MessageMediaViewHolder {

    public BubbleViewHolder(View view) {
        super(view);
    }


    @Override
    public void bind(Cursor cursor, boolean firstMessage, boolean lastMessage) {
        super.bind(cursor, firstMessage, lastMessage);
    }

    @Override
    protected int getBubbleBackgroundRes() {
        return -1;
    }

    @Override
    protected void updateLayoutWithoutSeparator() {
        maskView.setBackgroundResource(com.galvidex.ppa.R.drawable.simple_bubble_mask_left);
        // The collapsed form uses the simple mask and only smallPadding on top.
        itemView.setPadding(largePadding, smallPadding, largePadding, 0);
    }

    @Override
    protected void updateLayoutWithSeparator() {
        // Pad the top only when the separator is hidden.
        int padding = (daySeparatorView.getVisibility() == View.VISIBLE) ? 0 : largePadding;
        itemView.setPadding(largePadding, padding, largePadding, 0);

        maskView.setBackgroundResource(com.galvidex.ppa.R.drawable.bubble_mask_left);
    }
}
