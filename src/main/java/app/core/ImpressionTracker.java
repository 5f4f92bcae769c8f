/*
 * Tracks which RecyclerView items are on screen and reports impression start and end transitions
 * to a listener. Items carry a position and a visible flag. mergeVisibility copies flags from a
 * fresh list onto the current one by position. notifyImpressions compares each item's flag with
 * the layout manager's visible range, calls the listener on each change, then stores the new flag.
 */
package app.core;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import java.util.List;

public class ImpressionTracker {

    /**
     * Identity is the adapter position alone: equals and compareTo look only at position, so two
     * items at the same position count as equal whatever their visibility.
     */
    public static class ImpressionItem implements Comparable {
        protected int position;
        protected boolean visible;

        /**
         * Casts its argument, so comparing with an object that is not an ImpressionItem throws
         * ClassCastException.
         */
        public int compareTo(Object compareObj) {
            return comparePosition((ImpressionItem) compareObj);
        }

        public ImpressionItem(int position) {
            this.position = position;
        }

        public boolean isVisible() {
            return this.visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public int getPosition() {
            return this.position;
        }

        public int comparePosition(ImpressionItem compareTo) {
            return Integer.valueOf(this.position).compareTo(Integer.valueOf(compareTo.getPosition()));
        }

        public boolean equals(Object other) {
            if (other instanceof ImpressionItem) {
                return this.position == ((ImpressionItem) other).getPosition();
            } else {
                return false;
            }
        }

        public String toString() {
            return new StringBuilder().append("MessageMarker [position = ").append(this.position).append(" isVisible = ").append(this.visible).append("]").toString();
        }
    }

    /**
     * For every updated item, copies its visibility onto each current item at the same position. A
     * null updated list does nothing, while a null current list with a non-empty updated list
     * throws NullPointerException. Runs in time proportional to the product of the two list sizes.
     */
    public static <T extends ImpressionItem> void mergeVisibility(List<T> current, List<T> updated) {
        if (updated != null) {
            for (T updatedItem : updated) {
                for (T currentItem : current) {
                    if (updatedItem.equals(currentItem)) {
                        currentItem.setVisible(updatedItem.isVisible());
                    }
                }
            }
        }
    }

    public static <T extends ImpressionItem> void notifyImpressions(LinearLayoutManager recyclerLayoutManager, int placeholderHolderFId, List<T> itemWrappers, ImpressionListener<T> impressionListener, boolean impressionsEnabled) {
        if (itemWrappers != null) {
            for (int i = 0; i < itemWrappers.size(); i++) {
                T item = itemWrappers.get(i);
                // An item is visible when impressions are enabled and its position lies in the
                // inclusive first-to-last visible range; with first 3 and last 7, position 7 is
                // visible and 8 is not. Passing impressionsEnabled as false ends every active
                // impression.
                boolean isVisibile = impressionsEnabled && item.getPosition() >= recyclerLayoutManager.findFirstVisibleItemPosition() && item.getPosition() <= recyclerLayoutManager.findLastVisibleItemPosition();
                if (item.isVisible() != isVisibile) {
                    if (isVisibile) {
                        View convertView = null;
                        AdlibLogger.getInstance().debug(AdlibLogger.LogArea.INA, "ListImpressionHandler: Sending report for item: " + item);
                        // The row view may be null when the position is not laid out; the listener
                        // then gets a null view.
                        convertView = recyclerLayoutManager.findViewByPosition(item.getPosition());
                        View messageHolderProgressView = null;
                        if (convertView != null) {
                            // placeholderHolderFId names a child view inside the row, and that
                            // child, not the row itself, is what onImpressionStart receives.
                            messageHolderProgressView = convertView.findViewById(placeholderHolderFId);
                        }
                        impressionListener.onImpressionStart(messageHolderProgressView, item);
                    } else {
                        AdlibLogger.getInstance().debug(AdlibLogger.LogArea.INA, "ListImpressionHandler: Stopping report for item: " + item);
                        impressionListener.onImpressionEnd(item);
                    }
                }
                // The flag is updated only after the listener runs, so the listener still sees the
                // previous visibility on the item.
                if (item.isVisible() != isVisibile) {
                    AdlibLogger.getInstance().debug(AdlibLogger.LogArea.INA, new StringBuilder().append("ListImpressionHandler: Setting visibility for: ").append(item).append(" visibility = ").append(isVisibile).toString());
                    item.setVisible(isVisibile);
                }
            }
        }
    }

    public interface ImpressionListener<T extends ImpressionItem> {
        void onImpressionStart(View view, T t);

        void onImpressionEnd(T t);
    }
}
