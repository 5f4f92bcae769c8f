/*
 * Outgoing message bubble built on MessageMediaViewHolder. After the shared bind it reads cursor
 * column 11, showing an exclamation mark for the sticker-type values and a check mark for the
 * value 3. Taps on the exclamation mark go to an optional listener along with the adapter
 * position. It supplies the outbound ripple background and right-side bubble masks, with padding
 * that depends on the day separator.
 */
package app.core;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.galvidex.ppa.R;

public class OutboundMessageViewHolder extends MessageMediaViewHolder {
    private View checkMarkView;
    private ImageView exclamationMarkView;
    private ExclamationMarkListener exclamationMarkListener;

    public OutboundMessageViewHolder(View view) {
        super(view);
        this.exclamationMarkView = (ImageView) view.findViewById(R.id.exclamation_mark);
        this.exclamationMarkView.setOnClickListener(this);
        this.checkMarkView = view.findViewById(R.id.check_mark);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.exclamation_mark && this.exclamationMarkListener != null) {
            // Without a listener, a tap on the mark falls through to the superclass handler like a
            // tap on any other view.
            this.exclamationMarkListener.onExclamationMarkClick(getAdapterPosition());
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected int getBubbleBackgroundRes() {
        return R.drawable.outbound_ripple_effect;
    }

    @Override
    public void bind(Cursor cursor, boolean isJoined, boolean isSeparatorVisible) {
        super.bind(cursor, isJoined, isSeparatorVisible);
        // Both marks read column 11 after super.bind; GONE removes an unset mark from the layout.
        setExclamationMarkVisible(isStickerType(cursor.getInt(11)));
        setCheckMarkVisible(cursor.getInt(11) == 3);
    }

    public void setExclamationMarkListener(ExclamationMarkListener exclamationMarkListener) {
        this.exclamationMarkListener = exclamationMarkListener;
    }

    private void setCheckMarkVisible(boolean z) {
        this.checkMarkView.setVisibility(z ? View.VISIBLE : View.GONE);
    }

    private void setExclamationMarkVisible(boolean z) {
        this.exclamationMarkView.setVisibility(z ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void updateLayoutWithoutSeparator() {
        this.maskView.setBackgroundResource(R.drawable.simple_bubble_mask_right);
        // Without a separator, the top padding is smallPadding and the bottom padding is 0.
        this.itemView.setPadding(this.largePadding, this.smallPadding, this.largePadding, 0);
    }

    @Override
    protected void updateLayoutWithSeparator() {
        // The top padding is 0 when the day separator is visible, so the separator supplies the
        // spacing; otherwise it is largePadding.
        this.itemView.setPadding(this.largePadding, this.daySeparatorView.getVisibility() == View.VISIBLE ? 0 : this.largePadding, this.largePadding, 0);
        this.maskView.setBackgroundResource(R.drawable.bubble_mask_right);
    }
}
