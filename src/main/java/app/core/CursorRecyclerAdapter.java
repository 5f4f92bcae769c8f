package app.core;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * A list adapter over the rows of a cursor: row n of the list is row n of the cursor. Subclasses
 * pick the view type and bind a holder from the cursor moved to the row.
 */
public abstract class CursorRecyclerAdapter extends BaseListAdapter {

    private Cursor cursor;

    public CursorRecyclerAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    public abstract int getItemViewType(Cursor cursor);

    public abstract void bindViewHolder(Cursor cursor, BaseViewHolder holder);

    @Override
    public int getItemViewType(int position) {
        return getCursorAt(position) != null ? getItemViewType(cursor) : -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public void bindHolder(BaseViewHolder holder, int position) {
        if (getCursorAt(position) != null) {
            bindViewHolder(cursor, holder);
        }
    }

    @Override
    public int getItemCount() {
        return cursor != null && !cursor.isClosed() ? cursor.getCount() : 0;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * The cursor moved to the row, or null when there is no such row.
     */
    public Cursor getCursorAt(int position) {
        if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(position)) {
            return null;
        }
        return cursor;
    }

    public Cursor getCursor(int position) {
        return getCursorAt(position);
    }

    public Cursor getItem(int position) {
        return getCursorAt(position);
    }

    public void setItemClickListener(ContactPickerListener listener) {
        setContactPickerListener(listener);
    }

    /**
     * Shows the new cursor's rows and returns the old cursor without closing it.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return null;
        }
        Cursor old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        return old;
    }

    /**
     * Shows the new cursor's rows and closes the old cursor.
     */
    public void changeCursor(Cursor newCursor) {
        Cursor old = swapCursor(newCursor);
        if (old != null) {
            old.close();
        }
    }
}
