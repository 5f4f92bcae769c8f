/*
 * Drives drag-to-reorder of checked contacts through ItemTouchHelper. getMovementFlags allows
 * vertical drags only for checked holders and records the start position and item id. onMove
 * filters out repeated moves, onMoved tracks the latest position and reports each step to the
 * ContactDragHandler, and onSelectedChanged reports the drop when a drag returns to idle.
 */
package app.core;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Implements Drag Callbacks
 */
public class ReorderTouchCallback extends ItemTouchHelper.Callback {

    private ContactDragHandler listener;
    /**
     * Last action state seen; 0 matches ItemTouchHelper.ACTION_STATE_IDLE.
     */
    private int dragState = 0;
    private long id;

    //Controlling internal move operations
    private int originalPosition;
    private int currentPosition;
    private int targetPosition;
    private int fromPosition;

    public ReorderTouchCallback(ContactDragHandler listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return listener.isLongPressDragEnabled();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        ContactViewHolder cvh = (ContactViewHolder) viewHolder;
        if (!cvh.isChecked()) {
            //We only act if the item is checked, otherwise let the rv do its own thing
            return 0;
        }

        // All four positions are reset from this holder, so a new drag starts from a clean state.
        originalPosition = currentPosition = targetPosition = fromPosition = viewHolder.getAdapterPosition();
        id = viewHolder.getItemId();

        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        ContactViewHolder cvh = (ContactViewHolder) target;
        if (!cvh.isChecked()) {
            //We only act if the item is checked, otherwise let the rv do its own thing
            return false;
        }
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();

        // Returning false for an unchanged from/to pair keeps onMoved and the listener from firing
        // twice for the same swap.
        if (fromPosition == from && targetPosition == to) {
            return false;
        }
        fromPosition = from;
        targetPosition = to;

        return true;
    }

    //Owns the last known position to be used by onDrop
    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        // Each step is passed on right away, while the last value seen here feeds onDrop.
        currentPosition = toPos;
        listener.onMove(fromPos, currentPosition);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        // Swiping is disabled
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only a change from drag to idle counts as a drop; a drag started at 2 and last moved to
        // 5 yields onDrop(2, 5, id).
        if (dragState == ItemTouchHelper.ACTION_STATE_DRAG && actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            //User finished dragging
            listener.onDrop(originalPosition, currentPosition, id);
        }
        // Stored after the check, so the next call compares against the previous state.
        dragState = actionState;
    }
}
