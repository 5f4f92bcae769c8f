/*
 * Runnable that shows one batch of sticker search results in the grid fragment. It hides the
 * progress and message views, then updates the existing adapter or creates one. With no results it
 * shows either an offline message or, when nothing is shown yet, a no-results message carrying a
 * link span.
 */
package app.core;

import android.view.View;

import java.util.List;

class SearchResultUpdater implements Runnable{
    final ImojiSearchCallback outer;
    final List results;

    SearchResultUpdater(ImojiSearchCallback outer, List results) {
        this.outer = outer;
        this.results = results;
    }

    @Override
    public void run() {
        outer.task.fragment.progressView.setVisibility(View.GONE);
        outer.task.fragment.messageView.setVisibility(View.GONE);
        outer.task.fragment.gridView.setVisibility(View.VISIBLE);
        if (results != null && results.size() > 0) {
            // An existing adapter is updated in place rather than replaced, so the grid keeps the
            // same adapter instance.
            if (outer.task.fragment.adapter != null)
                outer.task.fragment.adapter.updateItems(results);
            else {
                outer.task.fragment.adapter = new ImojiSearchAdapter(results, outer.task.fragment);
                outer.task.fragment.gridView.setAdapter(outer.task.fragment.adapter);
            }
        } else {
            if (!AppConfig.connectivity.isOnline()) {
                outer.task.fragment.gridView.setVisibility(View.INVISIBLE);
                outer.task.fragment.messageView.setVisibility(View.VISIBLE);
                String s = outer.task.fragment.getContext().getString(com.galvidex.ppa.R.string.stickers_no_internet_connection);
                outer.task.fragment.messageView.setText(s);
                return;
            }
            // Empty results while the adapter already holds items change nothing, and the grid
            // stays as it was.
            if (outer.task.fragment.adapter == null || outer.task.fragment.adapter != null && outer.task.fragment.adapter.getItemCount() <= 0) {
                outer.task.fragment.messageView.setVisibility(View.VISIBLE);
                outer.task.fragment.gridView.setVisibility(View.INVISIBLE);
                String s2 = outer.task.fragment.getContext().getString(com.galvidex.ppa.R.string.no_search_result);
                String s3 = outer.task.fragment.getContext().getString(com.galvidex.ppa.R.string.no_search_result_link);
                // The span ends one character before the end of s2 and starts s3's length before
                // that. For example, lengths 30 and 10 give i = 19 and j = 29.
                int i = s2.length() - s3.length() - 1;
                int j = s2.length() - 1;
                outer.task.fragment.messageView.setText(s2);
                AppConfig.ViewHelpers.applyLinkSpan(outer.task.fragment.messageView, s2, i, j, outer.task.fragment, false, com.galvidex.ppa.R.color.primary_color);
                // An adapter is created even for a null or empty list, so the next results go
                // through updateItems.
                outer.task.fragment.adapter = new ImojiSearchAdapter(results, outer.task.fragment);
                outer.task.fragment.gridView.setAdapter(outer.task.fragment.adapter);
            }
        }
    }
}
