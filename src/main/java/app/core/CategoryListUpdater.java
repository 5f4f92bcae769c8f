/*
 * Runnable that applies a loaded category list to the fragment's views. It hides the loading and
 * message views, then installs a new adapter when the list has items.
 */
package app.core;

import android.view.View;

import java.util.List;

class CategoryListUpdater implements Runnable{
    final List list;
    final CategoryListListener outer;

    CategoryListUpdater(CategoryListListener outer,List list) {
        this.outer = outer;
        this.list = list;
    }

    @Override
    public void run() {
        outer.fragment.loadingView.setVisibility(View.GONE);
        outer.fragment.messageView.setVisibility(View.GONE);
        // A null or empty list while offline shows the no-connection message. While online it
        // leaves both views hidden and keeps whatever adapter was set before.
        if (list != null && list.size() > 0)  {
            outer.fragment.stickerAdapter = new StickerAdapter(list, outer.fragment);
            outer.fragment.categoryList.setAdapter(outer.fragment.stickerAdapter);
            return;
        }
        if (!AppConfig.connectivity.isOnline()) {
            outer.fragment.messageView.setVisibility(View.VISIBLE);
            String s = outer.fragment.getContext().getString(com.galvidex.ppa.R.string.stickers_no_internet_connection);
            outer.fragment.messageView.setText(s);
            return;
        }
    }
}
