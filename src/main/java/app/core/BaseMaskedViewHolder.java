/*
 * Adds a mask view and a content area to the timestamp row holder, and records a display mode from
 * BitmapUtils.getAvailableWidth at construction. On bind it moves the context-menu listener from
 * the whole row to the content view.
 */
package app.core;

import android.database.Cursor;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;

public abstract class BaseMaskedViewHolder extends BaseTimestampViewHolder {

    /**
     * Static, so it is read once from app resources when the class loads and is shared by every
     * instance.
     */
    protected static int mediumPadding = (int) TFApplication.getInstance().getApplicationContext().getResources().getDimension(R.dimen.padding_small_medium);

    protected RelativeLayout contentLayout;
    protected final View contentView;
    protected View maskView;

    protected int displayMode;

    public BaseMaskedViewHolder(View view) {
        super(view);
        maskView = view.findViewById(R.id.item_mask);
        contentView = view.findViewById(R.id.item_content);
        // Uses the same id as contentView, so both fields refer to one view.
        contentLayout = (RelativeLayout) view.findViewById(R.id.item_content);
        displayMode = BitmapUtils.getAvailableWidth();
    }

    @Override
    public void bind(Cursor cursor, boolean isJoined, boolean isSeparatorVisible) {
        super.bind(cursor, isJoined, isSeparatorVisible);
        // Clearing the row's listener first means a long press opens the context menu only from
        // the content area.
        itemView.setOnCreateContextMenuListener(null);
        contentView.setOnCreateContextMenuListener(this);
    }
}
