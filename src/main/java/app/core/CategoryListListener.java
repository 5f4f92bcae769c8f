/*
 * Receives the loaded sticker categories and hands them to a CategoryListUpdater, run through
 * runSafely on the category fragment.
 */
package app.core;

import java.util.List;

class CategoryListListener
        implements StickerManager.CategoryListener {

    // fields
    final StickerCategoryFragment fragment;

    CategoryListListener(StickerCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCategoriesLoaded(List<ImojiCategoryItem> imojicategories) {
        fragment.runSafely(new CategoryListUpdater(this, imojicategories));
    }
}
