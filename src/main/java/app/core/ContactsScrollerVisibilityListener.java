package app.core;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.galvidex.textfree.call.fragments.ContactsFragment;

/**
 * This class determines whether or not the scroller should be gone (exclusive to a regular invisible state on the view).
 */
public class ContactsScrollerVisibilityListener implements View.OnLayoutChangeListener {
    final ContactsFragment fragment;

    public ContactsScrollerVisibilityListener(final ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(final View view, final int left, final int top, final int right, final int
            bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
        // findFirstVisibleItemPosition returns -1 when no row is shown, which keeps the scroller
        // GONE.
        final LinearLayoutManager manager = (LinearLayoutManager) fragment.rvContacts.getLayoutManager();
        // Show the scroller only when there are more contacts than fit on screen (GONE otherwise)
        final boolean allChildrenVisible = (manager.findFirstVisibleItemPosition() >= 0 && fragment.adapter
                .getItemCount() > ((manager.findLastVisibleItemPosition() - manager.findFirstVisibleItemPosition())
                + 1));

        // Example: 50 items with rows 3..12 on screen gives 50 > 10, so VISIBLE. With all 10 items
        // shown, 10 > 10 is false, so GONE.
        fragment.scroller.setVisibility(allChildrenVisible ? View.VISIBLE : View.GONE);
    }
}
