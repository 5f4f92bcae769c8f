/*
 * Passes sticker search results back to the grid fragment through runSafely, wrapped in a
 * SearchResultUpdater that makes all the view changes.
 */
package app.core;

import com.imojiapp.imoji.sdk.Imoji;

import java.util.List;

class ImojiSearchCallback implements StickerManager.ImojiSearchListener {

    // fields
    final SearchRunnable task;

    ImojiSearchCallback(SearchRunnable task) {
        this.task = task;
    }

    // overridden methods

    @Override
    public void onImojisFound(List<Imoji> obj) {
        task.fragment.runSafely(new SearchResultUpdater(this, obj));
    }
}
