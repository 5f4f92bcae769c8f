package app.core;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import org.json.JSONArray;

/**
 * Database for {@link AdConfig} objects and their cached media.
 */
public class NativeAdStore extends ManagedDatabase<NativeAdStore> {
	/**
	 * Projection for getAds(false). Names carry the table prefix.
	 */
	public interface ListColumns {
		String[] columns = {
			"native_ad._id",
			"native_ad.adnetwork_type",
			"native_ad.timestamp",
			"native_ad.icon",
			"native_ad.name",
			"native_ad.description",
			"native_ad.sponsor_label",
			"native_ad.button_label"
		};
	}

	/**
	 * Full projection used by getAdById.
	 */
	public interface DetailColumns {
		String[] columns = {
			"native_ad._id",
			"native_ad.click_url",
			"native_ad.impression_urls",
			"native_ad.unique_impression_urls",
			"native_ad.click_tracking_urls",
			"native_ad.adnetwork_type",
			"native_ad.pinger_ad_id",
			"native_ad.min_display_time",
			"native_ad.visible",
			"native_ad.impression_count",
			"native_ad.click_count",
			"native_ad.extra_content",
			"native_ad.wf_failed_num",
			"native_ad.wf_latency",
			"native_ad.latencies",
			"native_ad.ad_response",
			"native_ad.video_url",
			"native_ad.tier",
			"native_ad.timestamp",
			"native_ad.ad_udid",
			"native_ad.time_to_live",
			"native_ad.waterfall"
		};
	}

	/**
	 * Projection used by getAdClickInfo for handling a tracked click.
	 */
	public interface ClickColumns {
		String[] columns = {
			"native_ad._id",
			"native_ad.click_url",
			"native_ad.media_page_title",
			"native_ad.media_page_icon"
		};
	}

	/**
	 * Columns of native_ad_media. They need no table prefix because getMediaByAdId queries that
	 * table alone.
	 */
	public interface MediaColumns {
		String[] columns = {
			"_id",
			"timestamp",
			"message",
			"media_url",
			"click_url",
			"click_tracking_urls",
		};
	}

	/**
	 * Projection used by getAds(true).
	 */
	public interface SummaryColumns {
		String[] columns = {
			"_id",
			"visible",
			"timestamp",
			"min_display_time"
		};
	}

	/**
	 * Created lazily by getInstance. release sets it back to null, so the next getInstance builds
	 * a new store.
	 */
	public static volatile NativeAdStore instance;

	protected NativeAdStore(Context context) {
		super("native_ad", new NativeAdDbHelper(context));
	}

	/**
	 * Double-checked locking. The outer check avoids the lock once the store exists. The inner
	 * check stops two threads that both passed the outer check from each building a store.
	 */
	public static NativeAdStore getInstance(Context context) {
		if (instance == null) {
			synchronized (NativeAdStore.class) {
				if (instance == null) {
					// The application context is kept rather than the caller's, so the long-lived
					// singleton never holds an Activity.
					Context app_context = context.getApplicationContext();

					Checks.checkArgument(AppConfig.DEBUG && app_context != null,
					                     "application context cannot be null!");

					instance = new NativeAdStore(app_context);
				}
			}
		}

		return instance;
	}

	/**
	 * Notify that ads were deleted and drop the {@link NativeAdStore}
	 * instance.
	 *
	 * @param context Context
	 */
	public static synchronized void release(Context context) {
		// Does nothing when no store exists, so repeated calls send 1005 only once.
		if (instance != null) {
			// Listeners get 1005 before the database is deleted and the instance dropped.
			RequestDispatcher.getInstance()
			                 .sendWhat(1005);

			instance.delete(context);

			instance = null;
		}
	}

	/**
	 * Save ad into the ad table and the media from
	 * {@link AdConfig#getCachedItems()} into the media table.
	 *
	 * @param ad Ad to save
	 * @param request Ad request which was the source of ad
	 *
	 * @return <code>true</code> if ad and media insertion was successful,
	 * <code>false</code> otherwise.
	 */
	public boolean saveAd(AdConfig ad, AdRequest request) {
		ContentValues content = new ContentValues();

		// Insertion time in milliseconds.
		content.put("timestamp",
		            System.currentTimeMillis());
		content.put("time_to_live",
		            request.getTimeToLive());
		content.put("icon",
		            ad.getAdProvider());
		content.put("name",
		            ad.getAdType());
		content.put("description",
		            ad.getAdUrl());

		// A non-empty media path takes the sponsor label slot. A null or empty one falls back to
		// the request's label.
		if (!TextUtils.isEmpty(ad.getMediaPath())) {
			content.put("sponsor_label",
			            ad.getMediaPath());
		} else {
			content.put("sponsor_label",
			            request.getSponsorLabel());
		}

		// The request's button label is used only when the placement equals this exact key and the
		// request label is non-empty. Otherwise the placement is stored as is, even if null.
		if (!TextUtils.isEmpty(request.getButtonLabel()) &&
		    !TextUtils.isEmpty(ad.getPlacement()) &&
		    ad.getPlacement().equals("aimatch_action_video_button_label")
		) {
			content.put("button_label",
			            request.getButtonLabel());
		} else {
			content.put("button_label",
			            ad.getPlacement());
		}

		content.put("click_url",
		            ad.getLandingPage());
		content.put("media_page_title",
		            ad.getTitle());
		content.put("media_page_icon",
		            ad.getBody());
		content.put("adnetwork_type",
		            request.getAdNetwork().getType());
		content.put("pinger_ad_id",
		            request.getPingerAdId());

		long minDisplayTime;
		// Precedence is the preference, then the request, then a default. The preference is in
		// seconds and is scaled to ms (30 -> 30000). The request value is stored unchanged. The
		// default 3600000 ms is one hour.
		if (AdPreferences.getInstance().getNativeAdMinDisplayTime() > 0) {
			minDisplayTime = AdPreferences.getInstance().getNativeAdMinDisplayTime() * 1000L;
		} else if (request.getMinDisplayTime() > 0) {
			minDisplayTime = request.getMinDisplayTime();
		} else {
			minDisplayTime = 3600000;
		}

		content.put("min_display_time", minDisplayTime);
		content.put("wf_failed_num", request.getWaterfallStats().getFailedNum());
		content.put("wf_latency", request.getWaterfallStats().getLatency());
		content.put("tier", request.getTier());

		// Lists are stored comma-joined. A null list leaves the column NULL rather than empty.
		if (ad.getClickUrls() != null) {
			content.put("impression_urls",
			            TextUtils.join(",", ad.getClickUrls()));
		}

		if (ad.getTrackers() != null) {
			content.put("unique_impression_urls",
			            TextUtils.join(",", ad.getTrackers()));
		}

		if (ad.getImpressionUrls() != null) {
			content.put("click_tracking_urls",
			            TextUtils.join(",", ad.getImpressionUrls()));
		}

		if (ad.getCallToAction() != null) {
			content.put("extra_content", ad.getCallToAction());
		}

		if (ad.getIconUrl() != null) {
			content.put("ad_response", ad.getIconUrl());
		}

		if (ad.getImageUrl() != null) {
			content.put("video_url", ad.getImageUrl());
		}

		// A null latency array is stored as an empty string, not NULL.
		JSONArray latencyArray = request.getWaterfallStats().getLatencies();

		content.put("latencies",
			latencyArray == null ? "" : JSONArrayInstrumentation.toString(latencyArray));

		JSONArray waterfallArray = request.getWaterfallStats().getWaterfall();

		content.put("waterfall", JSONArrayInstrumentation.toString(waterfallArray));

		content.put("ad_udid", request.getAdUdid());


		// insert returns -1 on failure. AUTOINCREMENT ids start at 1, so any value above 0 means
		// the row was written.
		long ad_row_id = SQLiteInstrumentation.insert(database, "native_ad", null, content);
		boolean success = ad_row_id > 0;

		// The && short-circuits. After the first failure, including a failed ad insert, the
		// remaining media are not saved. Rows already inserted stay.
		if (ad.getCachedItems() != null) {
			for (CacheEntry media : ad.getCachedItems()) {
				success = success && saveMedia(media, ad_row_id);
			}
		}

		return success;
	}


	/**
	 * Insert media associated with {@link AdConfig}.
	 *
	 * @param media Media item to save
	 * @param ad_id ID of {@link AdConfig} which cached item
	 *              is associated with
	 *
	 * @return <code>true</code> if media insertion successful, otherwise
	 * <code>false</code>
	 */
	private boolean saveMedia(CacheEntry media, long ad_id) {
		ContentValues content = new ContentValues();

		// Parent link. deleteOrphanMedia removes rows whose parent ad no longer exists.
		content.put("native_ad_id", ad_id);
		content.put("timestamp", media.getCreatedAt());
		content.put("message", media.getKey());
		content.put("media_url", media.getValue());
		content.put("click_url", media.getLabel());
		if (media.getTags() != null) {
			content.put("click_tracking_urls",
			            TextUtils.join(",", media.getTags()));
		}

		return SQLiteInstrumentation.insert(database, "native_ad_media", null, content) > 0;
	}


	/**
	 * Count currently stored ads.
	 * <p>
	 *     <em>Blocking until cursor is returned</em>
	 * </p>
	 *
	 * @return {@link Cursor} containing count
	 */
	public Cursor countAds() {
		// Returns a single row holding the count. The caller closes the cursor.
		return new CloseAwareCursor(this, SQLiteInstrumentation.query(database, "native_ad",
		                                  new String[] {"COUNT(*)"},
		                                  null, null, null, null, null));
	}


	/**
	 * Retrieve un-expired ads at a glance.
	 * <p>
	 *     <em>Blocking until Cursor is returned!</em>
	 * </p>
	 *
	 * @return {@link Cursor} containing summarized info about ads
	 *
	 * @see #getAds(boolean)
	 */
	@SuppressLint("Recycle")
	public Cursor getUnexpiredAds() {
		return getAds(false);
	}

	/**
	 * Retrieve the latest un-expired ad at a glance.
	 * <p>
	 *     <em>Blocking until Cursor is returned!</em>
	 * </p>
	 *
	 * @return {@link Cursor} containing summarized info about ads
	 */
	@SuppressLint("Recycle")
	public Cursor getAds(boolean expired) {
		String[] columns;
		// The flag only selects the projection: SummaryColumns when true, ListColumns otherwise.
		if (expired) {
			columns = SummaryColumns.columns;
		} else {
			columns = ListColumns.columns;
		}

		// Only rows with expired = 0, newest _id first. LIMIT rides in the orderBy argument
		// because this query overload takes no separate limit.
		return new CloseAwareCursor(this, SQLiteInstrumentation.query(database, "native_ad",
			columns,
		                                 "expired = ?",
		                                 new String[] {"0"},
		                                 null,
		                                 null,
		                                 "_id DESC LIMIT 1"));
	}

	/**
	 * Retrieve ad by ID
	 * <p>
	 *     <em>Blocking until {@link Cursor} is returned!</em>
	 * </p>
	 *
	 * @param ad_id Identifier of ad to query
	 *
	 * @return {@link Cursor} containing the record found
	 */
	@SuppressLint("Recycle")
	public Cursor getAdById(long ad_id) {
		// At most one row, since _id is the primary key.
		return new CloseAwareCursor(this, SQLiteInstrumentation.query(database, "native_ad",
		                                  DetailColumns.columns,
		                                  "_id = ?",
		                                  new String[] {String.valueOf(ad_id)},
		                                  null, null, null));
	}

	/**
	 * Load information needed for tracked click.
	 * <p>
	 *     <em>Blocking until {@link Cursor} is returned!</em>
	 * </p>
	 *
	 * @param ad_id ID of ad to query
	 *
	 * @return {@link Cursor} containing click URL and media page info
	 */
	@SuppressLint("Recycle")
	public Cursor getAdClickInfo(long ad_id) {
		return new CloseAwareCursor(this, SQLiteInstrumentation.query(database, "native_ad",
		                                  ClickColumns.columns,
		                                  "_id = ?",
		                                  new String[] {String.valueOf(ad_id)},
		                                  null, null, null));
	}

	/**
	 * Retrieve media associated with passed ID from the media table.
	 * <p>
	 *     <em>Blocking until {@link Cursor} is returned!</em>
	 * </p>
	 *
	 * @param ad_id ID of ad which media is associated with
	 */
	@SuppressLint("Recycle")
	public Cursor getMediaByAdId(long ad_id) {
		// An ad with no media yields an empty cursor.
		return new CloseAwareCursor(this, SQLiteInstrumentation.query(database, "native_ad_media",
		                MediaColumns.columns,
		                "native_ad_id = ?",
		                                  new String[] {String.valueOf(ad_id)},
		                null,
		                null,
		                null));
	}


	/**
	 * Set the visibility flag of the ad associated with passed ID.
	 *
	 * @param ad_id ID of ad which will be updated
	 * @param isVisible States if the ad should be visible
	 *
	 * @return <code>true</code> if update was successful, otherwise
	 * <code>false</code>
	 */
	public boolean setVisible(long ad_id, boolean isVisible) {
		ContentValues content = new ContentValues();
		// ContentValues stores the boolean as 1 or 0 in SQLite.
		content.put("visible", isVisible);
		String[] args = {String.valueOf(ad_id)};
		// False when no row has this id.
		return SQLiteInstrumentation.update(database, "native_ad", content,
		              "_id = ?", args) > 0;
	}

	/**
	 * Delete ad associated with passed ID from the ad table.
	 *
	 * @param ad_id ID of ad which will be deleted
	 */
	public boolean deleteAd(long ad_id) {
		String[] args = {String.valueOf(ad_id)};
		// The ad's media rows remain until deleteOrphanMedia runs.
		return SQLiteInstrumentation.delete(database, "native_ad", "_id = ?", args) > 0;
	}

	/**
	 * Delete all currently stored {@link AdConfig} records.
	 */
	public boolean deleteAll() {
		return SQLiteInstrumentation.delete(database, "native_ad", null, null) > 0;
	}

	/**
	 * Delete all {@link AdConfig} records except the one
	 * indicated by passed ID.
	 *
	 * @param ad_id ID of ad to keep in database
	 */
	public boolean deleteOthers(long ad_id) {
		String[] args = {String.valueOf(ad_id)};
		// Media of the removed ads remain until deleteOrphanMedia runs.
		return SQLiteInstrumentation.delete(database, "native_ad", "_id != ?", args) > 0;
	}

	/**
	 * Delete a media item belonging to {@link AdConfig} associated
	 * with passed ID.
	 *
	 * @param media_id ID of media which will be deleted
	 */
	public boolean deleteMedia(long media_id) {
		String[] args = {String.valueOf(media_id)};
		return SQLiteInstrumentation.delete(database, "native_ad_media", "_id = ?",
		      args) > 0;
	}

	/**
	 * Delete ads only from passed adnetwork types
	 *
	 * @param network AdNetwork identifying the creative's source
	 */
	public int deleteByNetwork(AdNetwork network) {
		String[] args = {network.getType()};
		// Returns the number of ads removed, 0 when none match. Their media rows are left for
		// deleteOrphanMedia.
		return SQLiteInstrumentation.delete(database, "native_ad",
		              "adnetwork_type = ?",
		              args);
	}


	/**
	 * Update impression count for ad associated with passed ID.
	 *
	 * @param ad_id ID of ad which will be updated
	 * @param count Count to store
	 *
	 * @return <code>true</code> if update was successful, otherwise
	 * <code>false</code>
	 */
	public boolean setImpressionCount(long ad_id, int count) {
		ContentValues content = new ContentValues();
		// Overwrites the stored value. The caller passes the new total, not an increment.
		content.put("impression_count", count);

		String[] args = {String.valueOf(ad_id)};
		return SQLiteInstrumentation.update(database, "native_ad", content,
		              "_id = ?", args) > 0;
	}

	/**
	 * Update click count for ad associated with passed ID.
	 *
	 * @param ad_id ID of ad which will be updated
	 * @param count Count to store
	 *
	 * @return <code>true</code> if update was successful, otherwise
	 * <code>false</code>
	 */
	public boolean setClickCount(long ad_id, int count) {
		ContentValues content = new ContentValues();
		// Overwrites the stored value. The caller passes the new total, not an increment.
		content.put("click_count", count);

		String[] args = {String.valueOf(ad_id)};
		return SQLiteInstrumentation.update(database, "native_ad", content,
		              "_id = ?", args) > 0;
	}

	/**
	 * Remove media rows whose ad no longer exists.
	 */
	public void deleteOrphanMedia() {
		// Run after deleting ads, since the ad delete methods leave their media rows behind.
		StringBuilder delete_orphans = new StringBuilder("DELETE FROM ")
			.append("native_ad_media")
			.append(" WHERE ")
			.append("native_ad_id")
			.append(" NOT IN ( ")
			.append(" SELECT ")
			.append("_id")
			.append(" FROM ")
			.append("native_ad")
			.append(")");

		SQLiteInstrumentation.execSQL(database, delete_orphans.toString());
	}

	/**
	 * Mark all stored ads as expired.
	 */
	public boolean expireAll() {
		ContentValues content = new ContentValues();
		// Rows are kept, not removed. getAds then skips them, but countAds still counts them.
		content.put("expired", 1);

		// False when the table is empty.
		return SQLiteInstrumentation.update(database, "native_ad", content, null, null) > 0;
	}
}
