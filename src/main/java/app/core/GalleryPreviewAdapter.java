/*
 * Feeds a RecyclerView gallery preview from a Cursor, showing a media tile for each row and a
 * "more" tile for rows whose first column is -1. Before each bind, the adapter pushes its current
 * search term into the holder. After the bind, it records the row's cursor position in
 * positionCache under the string in the row's second column.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvidex.ppa.R;

import java.util.HashMap;
import java.util.Map;

public class GalleryPreviewAdapter extends CursorRecyclerAdapter {

	private Map<String, Integer> positionCache;

	private String mSearchTerm;

	private Context context;

	public abstract static class GalleryPreviewViewHolder extends BaseListAdapter.BaseViewHolder {

		private String boundText;

		public GalleryPreviewViewHolder(View view) {
			super(view);
			// a tap on a tile reaches the adapter's item click listener
			view.setOnClickListener(this);
		}

		public abstract void bind(Cursor cursor);

		protected void setBoundText(String searchTerm) {
			this.boundText = searchTerm;
		}

		protected String getBoundText() {
			return boundText;
		}
	}

	public GalleryPreviewAdapter(Context context, Cursor cursor) {
		super(cursor);

		positionCache = new HashMap<>();

		this.context = context;
	}

	@Override
	public void bindViewHolder(Cursor cursor, BaseListAdapter.BaseViewHolder holder) {
		bindItem(cursor, (GalleryPreviewViewHolder) holder);
	}

	@Override
	public int getItemViewType(Cursor cursor) {
		// a first column of -1 marks the "more" tile
		return -1 == cursor.getInt(0) ? 1 : 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	public GalleryPreviewViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		GalleryPreviewViewHolder viewHolder = null;
		// getItemViewType produces only types 0 and 1, so these two cases cover every row it
		// classifies.
		switch (viewType) {
			case 0:
				View mediaItem = LayoutInflater.from(context).inflate(R.layout.gallery_preview_item, parent, false);
				viewHolder = new GalleryImageViewHolder(mediaItem);
				break;
			case 1:
				View vMore = LayoutInflater.from(context).inflate(R.layout.gallery_preview_more_item, parent, false);
				viewHolder = new GalleryMoreViewHolder(vMore);
				break;
			default:
				Preconditions2.check(BuildFlags.DEBUG, " Unsupported conversation type !");
		}
		return viewHolder;
	}

	public void bindItem(Cursor cursor, GalleryPreviewViewHolder holder) {
		// The term is set before bind so that bind can read it through getBoundText. setSearchTerm
		// does not notify, so rows already shown keep the old term until they are rebound.
		holder.setBoundText(mSearchTerm);

		holder.bind(cursor);
		positionCache.put(cursor.getString(1), cursor.getPosition());
	}

	public void setSearchTerm(String searchTerm) {
		mSearchTerm = searchTerm;
	}

	public String getSearchTerm() {
		return mSearchTerm;
	}

}
