/*
 * Places a floating view level with the first call-log row at or below the list's first fully
 * visible position, or hides it. Works only when the call-log floating-view preference is on. It
 * reads the fragment's recyclerView, layoutManager, headerView and floatingView. It must run after
 * layout so window positions and heights are real.
 */
package app.core;

import android.view.View;
import android.widget.RelativeLayout;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;

class UpdateFloatingViewTask implements Runnable {
    final ConversationListFragment fragment;

    UpdateFloatingViewTask(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (Preferences.CallLog.FloatingView.isEnabled()) {
            // Only rows currently attached as children are scanned, in child order.
            for (int i = 0; i < this.fragment.recyclerView.getChildCount(); i++) {
                View childAt = this.fragment.recyclerView.getChildAt(i);
                // Rows of other holder types are skipped.
                if (this.fragment.recyclerView.getChildViewHolder(childAt) instanceof CallLogViewHolder) {
                    int childAdapterPosition = this.fragment.recyclerView.getChildAdapterPosition(childAt);
                    if (childAdapterPosition >= this.fragment.layoutManager.findFirstCompletelyVisibleItemPosition()) {
                        int headerHeight;
                        int[] rowLocation = new int[2];
                        // Both positions are in window coordinates, so their difference is the
                        // row's offset inside the list.
                        childAt.getLocationInWindow(rowLocation);
                        int[] listLocation = new int[2];
                        this.fragment.recyclerView.getLocationInWindow(listLocation);
                        this.fragment.floatingView.setVisibility(View.VISIBLE);
                        // A hidden header adds nothing to the offset.
                        if (this.fragment.headerView.getContentView().getVisibility() == View.VISIBLE) {
                            headerHeight = this.fragment.headerView.getContentView().getHeight();
                        } else {
                            headerHeight = 0;
                        }
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.fragment.floatingView.getLayoutParams();
                        int padding = (int) this.fragment.getResources().getDimension(R.dimen.padding_small);
                        // Example: a row at window y 420, the list at y 300 and a visible header
                        // 60 high give a top margin of 120 + 60 = 180.
                        layoutParams.setMargins(padding, (rowLocation[1] - listLocation[1]) + headerHeight, padding, 0);
                        this.fragment.floatingView.setLayoutParams(layoutParams);
                        return;
                    }
                }
            }
            // No matching row is attached, so the view is hidden.
            this.fragment.floatingView.setVisibility(View.GONE);
            return;
        }
        this.fragment.floatingView.setVisibility(View.GONE);
    }
}
