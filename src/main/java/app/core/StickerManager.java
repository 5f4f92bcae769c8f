package app.core;

import com.imojiapp.imoji.sdk.Imoji;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry to the sticker (Imoji) service for the sticker keyboard: its categories and search
 * results, delivered to the listener on a background thread. Only the Imoji models are available
 * here and no sticker service is reachable, so every answer is an empty list.
 */
public class StickerManager {

    public interface CategoryListener {
        void onCategoriesLoaded(List<ImojiCategoryItem> categories);
    }

    public interface ImojiSearchListener {
        void onImojisFound(List<Imoji> imojis);
    }

    private static StickerManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("StickerManager"));

    private StickerManager() {
    }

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
                listener.onCategoriesLoaded(new ArrayList<ImojiCategoryItem>());
            }
        });
    }

    /**
     * Results of the query from offset on, at most pageSize of them.
     */
    public void searchImojis(String query, int offset, int pageSize, final ImojiSearchListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onImojisFound(new ArrayList<Imoji>());
            }
        });
    }
}
