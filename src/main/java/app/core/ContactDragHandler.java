package app.core;

/**
 * The list side of drag-to-reorder: ReorderTouchCallback asks it whether long-press dragging is on,
 * tells it each step of the move, and reports the drop with the dragged item's id.
 */
public interface ContactDragHandler {

    boolean isLongPressDragEnabled();

    void onMove(int from, int to);

    void onDrop(int from, int to, long id);
}
