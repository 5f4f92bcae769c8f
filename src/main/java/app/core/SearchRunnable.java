/*
 * Runnable that starts a sticker search for the grid fragment. It can show progress, asks
 * StickerManager for results after those already shown, and reports the search state to the
 * fragment's listener.
 */
package app.core;

import android.text.TextUtils;
import android.view.View;

class SearchRunnable implements Runnable{

    final boolean showProgress;
    final String query;
    final boolean keepResults;
    final StickerGridFragment fragment;

    SearchRunnable(StickerGridFragment fragment, boolean showProgress, String query, boolean keepResults) {
        this.fragment = fragment;
        this.showProgress = showProgress;
        this.query = query;
        this.keepResults = keepResults;
    }

    @Override
    public void run() {
        if (showProgress) {
            fragment.progressView.setVisibility(View.VISIBLE);
            fragment.messageView.setText(fragment.getString(com.galvidex.ppa.R.string.searching));
            fragment.messageView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(query)) {
            int i;
            // The offset is the adapter's item count, so each request continues after the items on
            // screen. With no adapter it starts at 0.
            if (fragment.adapter != null)
                i = fragment.adapter.getItemCount();
            else
                i = 0;
            StickerManager.getInstance().searchImojis(query, i, fragment.searchPageSize, new ImojiSearchCallback(this));
        } else
        if (showProgress) {
            fragment.progressView.setVisibility(View.GONE);
            fragment.messageView.setVisibility(View.GONE);
        }
        if (fragment.listener != null) {
            fragment.listener.onSearchStateChanged(query, showProgress, keepResults);
        }
    }
}
