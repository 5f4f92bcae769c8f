package app.core;

import android.content.Context;
import android.database.Cursor;

/**
 * {@link AsyncLoader} for loading the media of a particular
 * {@link AdConfig} by id into a {@link Cursor}
 */
public class AdByIdLoader extends AsyncLoader {
	private long adId;


	public AdByIdLoader(Context context, long adId) {
		super(context);
		this.adId = adId;
	}


	@Override
	public Cursor loadInBackground() {
		NativeAdStore store = NativeAdStore.getInstance(getContext());
		try {
			store.acquire();
			// The store is released right after the query, so the caller owns and must close the
			// returned cursor.
			return store.getMediaByAdId(adId);
		} finally {
			DbUtils.releaseQuietly(store);
		}
	}
}
