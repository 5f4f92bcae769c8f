package app.core;

import android.content.Context;
import android.database.Cursor;

/**
 * {@link AsyncLoader} for loading un-expired {@link AdConfig}s
 * into a {@link Cursor}
 */
public class AllAdsLoader extends AsyncLoader {


	public AllAdsLoader(Context context) {
		super(context);
	}

	@Override
	public Cursor loadInBackground() {
		NativeAdStore store = NativeAdStore.getInstance(getContext());
		try {
			store.acquire();
			// At most one row, the newest unexpired ad. The caller must close the cursor.
			return store.getUnexpiredAds();
		} finally {
			DbUtils.releaseQuietly(store);
		}
	}
}
