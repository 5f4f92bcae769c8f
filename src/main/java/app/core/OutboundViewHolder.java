/*
 * Binds the user's own message row. The picture always comes from the current profile, the
 * initials come from the row's user name, and an exclamation mark is shown or hidden from column
 * 11 of the row through isStickerType. A tap on that mark goes to an optional
 * ExclamationMarkListener with the adapter position; other taps, and taps made when no listener is
 * set, go to the parent's handling. The two layout callbacks switch between a compact form without
 * the picture and a full form with it.
 */
package app.core;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.galvidex.textfree.call.app.TFService;

/**
 * Bubble for the user's own messages, with the profile photo and a marker that shows when
 * isStickerType is true for column 11.
 */
public class OutboundViewHolder extends ProfilePictureViewHolder {

    private ImageView exclamationMark;
    private ExclamationMarkListener clickListener;

    public OutboundViewHolder(View view) {
        super(view);

        exclamationMark = (ImageView) view.findViewById(com.galvidex.ppa.R.id.exclamation_mark);
        exclamationMark.setOnClickListener(this);
    }

    @Override
    public void bind(Cursor cursor, boolean firstMessage, boolean lastMessage) {
        super.bind(cursor, firstMessage, lastMessage);
        // The profile's picture URL is used rather than a cursor column, so every row bound here
        // shows the same image.
        pictureView.setImageUrl(TFService.getTFInstance().getProfile().getProfilePicUrl());
        pictureView.setText(AppConfig.NameFormatter.format(cursor.getString(ConversationColumns.CONVERSATION_USER_NAME_COLUMN)));

        setExclamationVisible(isStickerType(cursor.getInt(11)));
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == com.galvidex.ppa.R.id.exclamation_mark && clickListener != null) {
            clickListener.onExclamationMarkClick(getAdapterPosition());
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected int getBubbleBackgroundRes() {
        return com.galvidex.ppa.R.drawable.outbound_ripple_effect;
    }


    /**
     * Can be set or replaced at any time, because onClick reads the listener on each tap; null
     * sends taps on the mark to the parent handler.
     */
    public void setClickListener(ExclamationMarkListener clickListener) {
        this.clickListener = clickListener;
    }

    private void setExclamationVisible(boolean visible) {
        exclamationMark.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void updateLayoutWithoutSeparator() {
        // INVISIBLE keeps the picture's space, so compact rows keep the same horizontal offset as
        // full rows.
        pictureView.setVisibility(View.INVISIBLE);

        maskView.setBackgroundResource(com.galvidex.ppa.R.drawable.simple_bubble_mask_right);
        itemView.setPadding(0, smallPadding, 0, 0);
    }

    @Override
    protected void updateLayoutWithSeparator() {
        // Pad the top only when the separator is hidden.
        int padding = (daySeparatorView.getVisibility() == View.VISIBLE) ? 0 : largePadding;
        pictureView.setVisibility(View.VISIBLE);
        itemView.setPadding(0, padding, 0, 0);

        maskView.setBackgroundResource(com.galvidex.ppa.R.drawable.bubble_mask_right);
    }
}
