/*
 * Wraps single NativeAdStore operations for callers that only have a Context. Each method acquires
 * the shared store, runs the work and releases it in finally; most of them are synchronized on the
 * class.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;

public class NativeAdUtils {


	public static long countAds(Context context) {
		NativeAdStore database = NativeAdStore.getInstance(context);
		Cursor query_result = null;
		try {
			database.acquire();
			query_result = database.countAds();

			// When the cursor has no first row, the method returns 0 instead of failing.
			return query_result.moveToFirst() ? query_result.getLong(0) : 0;
		} finally {
			DbUtils.closeQuietly(query_result);
			DbUtils.releaseQuietly(database);
		}
	}


	/**
	 * Deletes one media row, then deletes its ad only if no media rows remain for it.
	 */
	public static synchronized void cleanupAd(Context context,
	                                          long msgId, long adId) {
		NativeAdStore store = NativeAdStore.getInstance(context);

		Cursor remainder = null;
		try {
			store.acquire();
			store.deleteMedia(msgId);

			remainder = store.getMediaByAdId(adId);
			// A null cursor keeps the ad in place.
			if (remainder != null && remainder.getCount() == 0) {
				store.deleteAd(adId);
			}

			// This message is sent whether or not the ad itself was deleted.
			RequestDispatcher.getInstance()
					.sendWhat(1004);
		} finally {
			DbUtils.closeQuietly(remainder);
			DbUtils.releaseQuietly(store);
		}
	}


	public static synchronized void clearAll(Context context) {
		NativeAdStore store = NativeAdStore.getInstance(context);
		try {
			store.acquire();

			// Ads are deleted first so that deleteOrphanMedia then finds all of their media
			// orphaned and removes it.
			store.deleteAll();
			store.deleteOrphanMedia();

			RequestDispatcher.getInstance()
					.sendWhat(1005);
		} finally {
			DbUtils.releaseQuietly(store);
		}
	}

	public static synchronized int deleteByNetwork(Context context, AdNetwork adNetwork) {
		NativeAdStore store = NativeAdStore.getInstance(context);
		try {
			store.acquire();
			int numDeleted = store.deleteByNetwork(adNetwork);
			// Orphan cleanup and the notification are skipped when no rows matched.
			if (numDeleted > 0) {
				store.deleteOrphanMedia();
				RequestDispatcher.getInstance().sendWhat(1005);
			}
			return numDeleted;
		} finally {
			DbUtils.releaseQuietly(store);
		}
	}

	/**
	 * Only marks rows as expired and sends no notification.
	 */
	public static synchronized void expireAll(Context context) {
		NativeAdStore store = NativeAdStore.getInstance(context);
		try {
			store.acquire();
			store.expireAll();
		} finally {
			DbUtils.releaseQuietly(store);
		}
	}
}
