package app.core;

import java.util.List;

/**
 * The stored default banner and rect ads: an in-memory list over the adlib database table, loaded
 * when first used. AdlibManager finds them by placement key and replaces them as new ones load.
 */
public class BannerRequestResultHelper extends CachedStore<AdResponseItem> {

    private static BannerRequestResultHelper instance;

    private AdResponseTable table;

    private BannerRequestResultHelper() {
        loadItems();
    }

    /**
     * The adlib database must be initialized first (AdlibManager does so before the first call).
     */
    public static synchronized BannerRequestResultHelper getInstance() {
        if (instance == null) {
            instance = new BannerRequestResultHelper();
        }
        return instance;
    }

    @Override
    public SqliteTable<AdResponseItem> createStore() {
        if (table == null) {
            table = new AdResponseTable();
        }
        return table;
    }

    public SqliteTable<AdResponseItem> getTable() {
        return createStore();
    }

    public List<AdResponseItem> findAds(Filter filter) {
        return filter(filter);
    }

    /** Drops the given ads from the list and the table. */
    public boolean replaceAds(List<AdResponseItem> ads, boolean notify) {
        return removeAll(ads, notify);
    }

    public boolean saveDefault(AdResponseItem ad) {
        return add(ad);
    }

    public void clearAll() {
        clear();
    }
}
