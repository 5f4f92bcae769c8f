/*
 * Loads sticker categories and search results from ImojiApi on a background thread and hands them
 * to listeners the caller passes in. One lazily created shared instance owns a single-thread
 * executor, so loads and searches run one at a time, in the order they were submitted. Categories
 * are wrapped as ImojiCategoryItem before delivery.
 */
package app.core;

import com.imojiapp.imoji.sdk.Imoji;
import com.imojiapp.imoji.sdk.ImojiApi;
import com.imojiapp.imoji.sdk.ImojiCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry to the sticker (Imoji) service for the sticker keyboard: its categories and search
 * results, delivered to the listener on a background thread.
 */
public class StickerManager {

    public interface CategoryListener {
        void onCategoriesLoaded(List<ImojiCategoryItem> categories);
    }

    public interface ImojiSearchListener {
        void onImojisFound(List<Imoji> imojis);
    }

    private static StickerManager instance;

    /**
     * With one worker thread, a search submitted right after a category load waits until that load
     * has finished.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("StickerManager"));

    private StickerManager() {
    }

    /**
     * Synchronized so that two first calls racing each other cannot create two instances.
     */
    public static synchronized StickerManager getInstance() {
        if (instance == null) {
            instance = new StickerManager();
        }
        return instance;
    }

    public void loadCategories(final CategoryListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<ImojiCategoryItem> categories = new ArrayList<ImojiCategoryItem>();
                for (ImojiCategory category : ImojiApi.getInstance().getImojiCategories()) {
                    categories.add(new ImojiCategoryItem(category));
                }
                // The listener runs on the executor's thread, so a listener that touches views has
                // to move to the UI thread itself.
                listener.onCategoriesLoaded(categories);
            }
        });
    }

    /**
     * Results of the query from offset on, at most pageSize of them.
     */
    public void searchImojis(final String query, final int offset, final int pageSize, final ImojiSearchListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The API's result list goes to the listener unchanged, on the worker thread.
                listener.onImojisFound(ImojiApi.getInstance().searchImojis(query, offset, pageSize));
            }
        });
    }
}
