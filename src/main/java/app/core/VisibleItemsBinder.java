/*
 * Runnable that pushes one pending item's timestamp, count and flag, together with an item kind,
 * to each conversation item view holder currently visible in the holder's list.
 */
package app.core;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

class VisibleItemsBinder implements Runnable {
    final ContactAwareItem holder;
    final PendingItem info;
    final int itemKind;

    VisibleItemsBinder(ContactAwareItem holder, PendingItem info, int itemKind) {
        this.holder = holder;
        this.info = info;
        this.itemKind = itemKind;
    }

    @Override
    public void run() {
        // The layout manager is cast to LinearLayoutManager, so the list must use that class or a
        // subclass. The loop covers the first through last visible positions inclusive.
        int position = ((LinearLayoutManager) this.holder.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastPosition;
        for (lastPosition = ((LinearLayoutManager) this.holder.recyclerView.getLayoutManager()).findLastVisibleItemPosition(); position <= lastPosition; ++position) {
            RecyclerView.ViewHolder viewHolder = this.holder.recyclerView.findViewHolderForLayoutPosition(position);
            // Holders of other types in that range are skipped.
            if (viewHolder instanceof ConversationItemViewHolder) {
                ConversationItemViewHolder itemHolder = (ConversationItemViewHolder) viewHolder;
                itemHolder.updateProgress(this.info.getTimestamp(), this.info.getCount(), this.itemKind, this.info.isFlagged());
            }
        }

    }
}
