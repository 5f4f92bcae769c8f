/*
 * Vertical list of sticker categories that hands the tapped category to its parent fragment.
 * bindViews starts loading categories with a CategoryListListener for this fragment, and onAttach
 * takes the parent fragment as the selection listener. onItemClicked looks up the category in
 * stickerAdapter, sends an analytics event and forwards the category.
 */
package app.core;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.logging.Level;

public class StickerCategoryFragment extends StickerListFragment
{
	public interface OnStickerCategoryListener
	{
		void onCategorySelected(ImojiCategoryItem category, int position);
	}

    /**
     * Not assigned in this class; onItemClicked reads it, so it has to be set before the first
     * click.
     */
    StickerAdapter stickerAdapter;

    private OnStickerCategoryListener listener;

	@Override
	protected void bindViews( View aRoot )
	{
		super.bindViews( aRoot );

		StickerManager.getInstance().loadCategories( new CategoryListListener( this ) );
	}

	@Override
	protected RecyclerView.LayoutManager createLayoutManager()
	{
		return new LinearLayoutManager( getActivity(), LinearLayoutManager.VERTICAL, false );
	}

	@Override
	public void onAttach( Activity activity )
	{
		super.onAttach( activity );
		try
		{
			// A parent that does not implement the interface makes the cast throw; the error is
			// only logged and listener stays null. A missing parent fragment casts to null without
			// error.
			listener = (OnStickerCategoryListener) getParentFragment();
		}
		catch ( ClassCastException e )
		{
			AppLogger.getInstance().logWithSource( activity.toString(), Level.SEVERE, "The Parent Fragment must implement the OnStickerCategoryListener interface" );
		}
	}

	@Override
	public void onItemClicked( View aView, int aPosition )
	{
		ImojiCategoryItem stickerCategory = stickerAdapter.getItem( aPosition );
        // Positions are shown one-based: position 0 with title Animals becomes "1. Animals".
        String analyticsEventParam = ( aPosition + 1 ) + ". " + stickerCategory.getTitle();
        AnalyticsEvent.create("Sticker Category")
                .withUniqueId(UniqueIdHolder.uniqueIdProvider)
                .addParam("Sticker Category", analyticsEventParam)
                .send();
        listener.onCategorySelected( stickerCategory, aPosition );
	}
}
