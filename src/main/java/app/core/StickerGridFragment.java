package app.core;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.imojiapp.imoji.sdk.Imoji;

import java.util.logging.Level;

/**
 * Grid of the stickers found for a category or a typed search, loaded page by page from
 * StickerManager. The "no results" link in the message hands the search back to the parent.
 */
public class StickerGridFragment extends StickerListFragment implements View.OnClickListener {

    /**
     * Must be implemented by the parent fragment.
     */
    public interface SearchStateListener {
        void onCategorySelected(String searchTerm);

        void onSearchStateChanged(String searchTerm, boolean loading, boolean keepResults);
    }

    private static final int COLUMNS = 4;

    final int searchPageSize = 40;
    ProgressBar progressView;
    RecyclerView gridView;
    ImojiSearchAdapter adapter;
    SearchStateListener listener;
    private String categoryTitle;
    private int categoryPosition = -1;
    private String searchTerm;

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        gridView = categoryList;
        progressView = loadingView;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(), COLUMNS);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (SearchStateListener) getParentFragment();
        } catch (ClassCastException e) {
            AppLogger.getInstance().logWithSource(activity.toString(), Level.SEVERE, "The Parent Fragment must implement the SearchStateListener interface");
        }
    }

    /**
     * The category whose stickers are shown; position -1 is a typed search.
     */
    public void setCategory(String title, int position) {
        categoryTitle = title;
        categoryPosition = position;
    }

    /**
     * Starts a search for the term. keepResults keeps the stickers already shown and loads the
     * next page after them; otherwise the grid starts empty.
     */
    public void search(String term, boolean showProgress, boolean keepResults) {
        searchTerm = term;
        if (!keepResults) {
            adapter = null;
            if (gridView != null) {
                gridView.setAdapter(null);
            }
        }
        runSafely(new SearchRunnable(this, showProgress, term, keepResults));
    }

    @Override
    public void onItemClicked(View view, int position) {
        Imoji imoji = adapter != null ? adapter.getItem(position) : null;
        if (imoji != null && listener != null) {
            listener.onCategorySelected(imoji.getThumbUrl());
        }
    }

    /**
     * The link of the "no results" message ("Show all stickers"): the parent keyboard shows its
     * categories again. (onCategorySelected(String) attaches what it is given as the picked sticker.)
     */
    @Override
    public void onClick(View view) {
        ((StickerKeyboardFragment) getParentFragment()).showCategories(true);
    }
}
