package app.core;

import android.database.Cursor;
import android.view.View;

/**
 * Bubble with no picture; bubblePadding is applied on both sides in every layout.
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
        // The collapsed form uses the simple mask and only collapsedPadding on top.
        itemView.setPadding(bubblePadding, collapsedPadding, bubblePadding, 0);
    }

    @Override
    protected void updateLayoutWithSeparator() {
        // Pad the top only when the separator is hidden.
        int padding = (separatorView.getVisibility() == View.VISIBLE) ? 0 : bubblePadding;
        itemView.setPadding(bubblePadding, padding, bubblePadding, 0);

        maskView.setBackgroundResource(com.galvidex.ppa.R.drawable.bubble_mask_left);
    }
}
