/*
 * Holds an imoji category's title, search text and thumbnail URL, copied either from an SDK
 * ImojiCategory or passed in directly.
 */
package app.core;

import com.imojiapp.imoji.sdk.ImojiCategory;

/**
 * Bean class containing information for an imoji category
 */
public class ImojiCategoryItem {

    private String title;
    private String searchText;
    private String thumbUrl;

    public ImojiCategoryItem(ImojiCategory imojiCategory) {
        this.title = imojiCategory.getTitle();
        // The thumbnail comes from the category's own imoji, not from the category.
        this.thumbUrl = imojiCategory.getImoji().getThumbUrl();
        this.searchText = imojiCategory.getSearchText();
    }

    /**
     * This constructor sets no thumbnail, so getThumbUrl returns null for items built here.
     */
    public ImojiCategoryItem(String title, String searchText) {
        this.title = title;
        this.searchText = searchText;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getSearchText() {
        return searchText;
    }

}
