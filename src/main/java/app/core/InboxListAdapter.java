package app.core;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galvidex.ppa.R;

/**
 * Rows of the inbox: promo rows come from the ads cursor of the merged cursor, system (BSM) threads
 * from its BSM cursor, every other row is a thread or call-log row.
 */
public class InboxListAdapter extends BaseListAdapter {

    private static final int TYPE_CONVERSATION = 0;
    private static final int TYPE_PROMO = 1;
    private static final int TYPE_BSM = 2;

    private final CallLogViewHolder.CallLogActionListener actionListener;
    private final SwipeViewHolder.SwipeListener swipeListener;
    private Cursor cursor;
    private Cursor promoCursor;
    private Cursor bsmCursor;

    public InboxListAdapter(CallLogViewHolder.CallLogActionListener actionListener, SwipeViewHolder.SwipeListener swipeListener) {
        this.actionListener = actionListener;
        this.swipeListener = swipeListener;
    }

    /**
     * The loader owns and closes the cursors; promoCursor and bsmCursor are the parts of the new
     * cursor that hold promos and BSM threads.
     */
    public void swapCursor(Cursor cursor, Cursor promoCursor, Cursor bsmCursor) {
        this.cursor = cursor;
        this.promoCursor = promoCursor;
        this.bsmCursor = bsmCursor;
        notifyDataSetChanged();
    }

    /**
     * @return the merged cursor moved to the position, null when there is no such row
     */
    public Cursor getCursorAt(int position) {
        if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(position)) {
            return null;
        }
        return cursor;
    }

    public boolean isPromo(int position) {
        Cursor row = getCursorAt(position);
        return row instanceof MultiCursor && promoCursor != null && ((MultiCursor) row).getCurrentCursor() == promoCursor;
    }

    public boolean isBsm(int position) {
        Cursor row = getCursorAt(position);
        return row instanceof MultiCursor && bsmCursor != null && ((MultiCursor) row).getCurrentCursor() == bsmCursor;
    }

    @Override
    public int getItemCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isPromo(position) ? TYPE_PROMO : isBsm(position) ? TYPE_BSM : TYPE_CONVERSATION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_PROMO) {
            return new InboxPromoViewHolder(inflater.inflate(R.layout.inbox_promo_item_layout, parent, false), swipeListener);
        }
        if (viewType == TYPE_BSM) {
            return new SwipeableMessageViewHolder(inflater.inflate(R.layout.inbox_item_layout, parent, false), swipeListener);
        }
        return new CallLogViewHolder(inflater.inflate(R.layout.inbox_item_layout, parent, false), actionListener, swipeListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public void bindHolder(BaseViewHolder holder, int position) {
        Cursor row = getCursorAt(position);
        if (row != null && holder instanceof LongPressViewHolder) {
            ((LongPressViewHolder) holder).bind(row);
            ((LongPressViewHolder) holder).refreshOnRebind();
        }
    }
}
