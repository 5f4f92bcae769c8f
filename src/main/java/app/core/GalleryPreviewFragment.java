/*
 * Shows a horizontal strip of gallery media and reports the user's pick to the parent fragment.
 * onCreateView builds the list and adapter, starts loader 1 and registers a content observer on
 * external images; each change the observer sees restarts the loader, and every loaded cursor is
 * swapped into the adapter. A click on the last position opens the system picker. A click on any
 * other row either reports that the adapter's current search term was clicked again or, after 200
 * ms, sends the row's value to GalleryCallback.onMediaSelected.
 */
package app.core;

import android.support.v4.content.Loader;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;

/**
 * A {@link BaseFragment} that allows users to select media for sending
 */
public class GalleryPreviewFragment extends BaseFragment implements BaseListAdapter.ContactPickerListener {
    /**
     * The list view for keeping the last pictures in bottom
     */
    private RecyclerView recyclerView;

    /**
     * The recycler view adapter we use herein to display media items
     */
    private GalleryPreviewAdapter adapter;

    /**
     * Adapter's layout manager
     */
    private LinearLayoutManager layoutManager;

    /**
     * Callback for loading data
     */
    private GalleryLoaderCallbacks loaderCallbacks;

    /**
     * The content observer we use herein to listen for Gallery changes
     */
    private ContentObserver contentObserver;

    /**
     * Our callback for gallery interaction
     */
    GalleryCallback callback;

    /**
     * Order matters: initViews creates the loader callbacks and the adapter that loadImages and
     * later observer reloads rely on, so it runs first. The observer is registered last and is
     * paired with the unregister in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.gallery_fragment_preview_layout,
                container, false);
        initViews(view);
        loadImages(false);
        registerGalleryObserver();
        return view;
    }

    /**
     * Initializes our views for this layout
     *
     * @param v The view to act as parent to all our views
     */
    private void initViews(final View v) {
        loaderCallbacks = new GalleryLoaderCallbacks(getActivity());
        recyclerView = (RecyclerView) v.findViewById(R.id.gallery_preview_list);
        recyclerView.addItemDecoration(new SpacingItemDecoration(
                (int) getResources().getDimension(R.dimen.padding_xxsmall), 0));
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts with no cursor; rows appear once the loader delivers one through
        // logLoadFinished.
        adapter = new GalleryPreviewAdapter(getActivity(), null);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);
    }

    /**
     * Registers the gallery content observer for listening on the photos in gallery
     */
    private void registerGalleryObserver() {
        contentObserver = new GalleryContentObserver(this, TFApplication.getTFApplication().getHandler());
        ContentResolver resolver = TFApplication.getTFApplication().getContentResolver();
        // With notifyForDescendants false, only notifications for the images URI itself or its
        // ancestors reach the observer, not those for descendant item URIs.
        resolver.registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, contentObserver);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment, not the activity, is cast to GalleryCallback; a parent of any other
        // type makes this cast throw ClassCastException.
        callback = (GalleryCallback) getParentFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        callback.onViewDestroyed();
        // Removes the observer registered in onCreateView, so a destroyed view no longer triggers
        // reloads.
        TFApplication.getTFApplication().getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * Loads the images for the preview
     */
    protected void loadImages(final boolean restart) {
        // Returns without loading when the fragment is not added, for example when an observer
        // notification arrives after the fragment has detached.
        if (!isAdded()) {
            return;
        }

        // The first load uses initLoader, which reuses an existing loader 1 and its data. A
        // gallery change passes restart=true, so restartLoader discards the old loader and queries
        // again.
        if (!restart) {
            getLoaderManager().initLoader(1, null, loaderCallbacks);
        } else {
            getLoaderManager().restartLoader(1, null, loaderCallbacks);
        }
    }

    @Override
    public void onItemClicked(View view, int position) {

        // The last adapter position opens the system picker instead of selecting a row; e.g. with
        // 5 items, position 4 starts the picker and positions 0 to 3 are media rows.
        if (position == adapter.getItemCount() - 1) {
            AppConfig.ViewHelpers.hideKeyboard(getActivity(), getView());
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{ "image/*", "video/*"});
            // Started from the activity, so the result with request code 1016 goes to the
            // activity's onActivityResult, not this fragment's.
            getActivity().startActivityForResult(intent, 1016);
        } else if (position > -1) {
            // Column 1 of the row's cursor holds the value that is compared with the search term
            // and passed on as the media URI.
            final String url = adapter.getItem(position).getString(1);
            // The adapter's search term, set through setFilter, marks the current selection;
            // clicking that row again calls onSameItemClicked instead of reselecting it.
            if (TextUtils.equals(adapter.getSearchTerm(), url)) {
                callback.onSameItemClicked();
            } else {
                // The selection reaches callback.onMediaSelected 200 ms later through
                // GallerySelectRunnable.
                runSafelyDelayed(new GallerySelectRunnable(this, url), 200);
            }
        }

    }

    /**
     * After clearing, a click counts as a repeat only if the row's column-1 value is also empty.
     */
    public void clearFilter() {
        setFilter("");
    }

    public void setFilter(final String searchTerm) {
        adapter.setSearchTerm(searchTerm);
        adapter.notifyDataSetChanged();
    }

    /**
     * Our callback for gallery interaction
     */
    public static interface GalleryCallback {
        public void onMediaSelected(String uri);

        public void onSameItemClicked();

        public void onViewDestroyed();
    }

    /**
     * Our specific implementation of load finished for this loader
     */
    private class GalleryLoaderCallbacks extends TimedLoaderCallbacks {
        public GalleryLoaderCallbacks(Activity activity) {
            super(activity);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new TempCursorLoader(getActivity());
        }

        @Override
        public void onLoaderReset(Loader loader) {
            super.onLoaderReset(loader);
            // Drops the adapter's reference to the cursor that the loader is resetting.
            adapter.swapCursor(null);
        }

        @Override
        public void onLoadFinished(Loader loader, Object object) {
            // The loader delivers a Cursor as a plain Object. It is cast here and passed through
            // logLoadFinished, which runs the superclass step before handing the cursor to the
            // adapter.
            Cursor cursor = (Cursor) object;
            logLoadFinished(loader, cursor);
        }

        @Override
        public void logLoadFinished(Loader loader, Cursor cursor) {
            super.logLoadFinished(loader, cursor);
            adapter.swapCursor(cursor);
        }
    }
}
