/*
 * Creates and upgrades the SQLite schema behind NativeAdStore: a "native_ad" table of ad rows and
 * a "native_ad_media" table of media rows that point back to an ad by id. A fresh install gets the
 * full current schema from onCreate, while an older database is brought forward by onUpgrade,
 * which runs one column-adding step per version in order. Each step goes through addColumn, which
 * checks for the column first, so a step is harmless if its column is already there.
 */
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

/**
 * Native ad specific helper for {@link NativeAdStore} to create
 * necessary tables.
 */
public class NativeAdDbHelper extends SQLiteOpenHelper {


	/**
	 * Create a database helper.
	 *
	 * @param context to use to create or open the database
	 */

	public NativeAdDbHelper(Context context) {
		// Opens the database file "native_ad" at schema version 11; onUpgrade has steps for
		// versions 1 through 10, so each one ends at 11. A new schema change needs this number
		// raised and a matching step added at the end of onUpgrade.
		super(context, "native_ad", null, 11);
	}


	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// A new database gets every column at once, including all those that the upgrade steps
		// add, so no upgrade step runs on it.
		createTables(sqLiteDatabase);
	}


	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// These are separate ifs, not else-ifs, so an old version runs every later step in turn.
		// For example, oldVersion 8 runs addAdUdidColumn (now 9), addTimeToLiveColumn (now 10) and
		// addWaterfallColumn (now 11).
		if (oldVersion == 1) {
			addCountColumns(database);
			oldVersion++;
		}

		if (oldVersion == 2) {
			addExtraContentColumn(database);
			oldVersion++;
		}

		if (oldVersion == 3) {
			addWaterfallStatColumns(database);
			oldVersion++;
		}

		if (oldVersion == 4) {
			addLatenciesColumn(database);
			oldVersion++;
		}

		if (oldVersion == 5) {
			addAdResponseColumns(database);
			oldVersion++;
		}

		if (oldVersion == 6) {
			addTierColumn(database);
			oldVersion++;
		}

		if (oldVersion == 7) {
			addExpiredColumn(database);
			oldVersion++;
		}

		if (oldVersion == 8) {
			addAdUdidColumn(database);
			oldVersion++;
		}

		if (oldVersion == 9) {
			addTimeToLiveColumn(database);
			oldVersion++;
		}

		if (oldVersion == 10) {
			addWaterfallColumn(database);
			oldVersion++;
		}
	}

	/**
	 * Overriding this with an empty body replaces SQLiteOpenHelper's default, which throws on a
	 * downgrade, so a lower version opens with the newer schema left as it is.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

	/**
	 * Uses CREATE TABLE IF NOT EXISTS, so running it against a database that already has either
	 * table leaves that table unchanged.
	 */
	private void createTables(SQLiteDatabase database) {
		StringBuilder create_native_ad = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
			.append("native_ad")
			.append(" (")
			.append("_id")
			.append(" INTEGER PRIMARY KEY AUTOINCREMENT")
			.append(", ")
			.append("timestamp")
			.append(" INTEGER")
			.append(", ")
			.append("visible")
			.append(" INTEGER DEFAULT 0")
			.append(", ")
			.append("icon")
			.append(" TEXT")
			.append(", ")
			.append("name")
			.append(" TEXT")
			.append(", ")
			.append("description")
			.append(" TEXT")
			.append(", ")
			.append("sponsor_label")
			.append(" TEXT")
			.append(", ")
			.append("button_label")
			.append(" TEXT")
			.append(", ")
			.append("click_url")
			.append(" TEXT")
			.append(", ")
			.append("impression_urls")
			.append(" TEXT")
			.append(", ")
			.append("unique_impression_urls")
			.append(" TEXT")
			.append(", ")
			.append("click_tracking_urls")
			.append(" TEXT")
			.append(", ")
			.append("media_page_title")
			.append(" TEXT")
			.append(", ")
			.append("media_page_icon")
			.append(" TEXT")
			.append(", ")
			.append("adnetwork_type")
			.append(" TEXT")
			.append(", ")
			.append("pinger_ad_id")
			.append(" TEXT")
			.append(", ")
			.append("min_display_time")
			.append(" INTEGER")
			.append(", ")
			.append("impression_count")
			.append(" INTEGER DEFAULT 0")
			.append(", ")
			.append("click_count")
			.append(" INTEGER DEFAULT 0")
			.append(", ")
			.append("extra_content")
			.append(" TEXT")
			.append(", ")
			.append("wf_failed_num")
			.append(" INTEGER DEFAULT 0")
			.append(", ")
			.append("wf_latency")
			.append(" INTEGER DEFAULT 0")
			.append(", ")
			.append("latencies")
			.append(" TEXT")
			.append(", ")
			.append("ad_response")
			.append(" TEXT")
			.append(", ")
			.append("video_url")
			.append(" TEXT")
			.append(", ")
			.append("tier")
			.append(" TEXT")
			.append(", ")
			.append("expired")
			.append(" INTEGER DEFAULT 0")
			.append(", ")
			.append("ad_udid")
			.append(" INTEGER DEFAULT 0")
			.append(", ")
			.append("time_to_live")
			.append(" INTEGER DEFAULT 0")
			.append(", ")
			.append("waterfall")
			.append(" TEXT")
			.append(")");

		// native_ad_id holds a native_ad _id but has no foreign key constraint, so deleting an ad
		// leaves its media rows behind until they are removed explicitly.
		StringBuilder create_native_ad_media = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
			.append("native_ad_media")
			.append(" (")
			.append("_id")
			.append(" INTEGER PRIMARY KEY AUTOINCREMENT")
			.append(", ")
			.append("native_ad_id")
			.append(" INTEGER")
			.append(", ")
			.append("timestamp")
			.append(" INTEGER")
			.append(", ")
			.append("message")
			.append(" TEXT")
			.append(", ")
			.append("media_url")
			.append(" TEXT")
			.append(", ")
			.append("click_url")
			.append(" TEXT")
			.append(", ")
			.append("click_tracking_urls")
			.append(" TEXT")
			.append(")");

		// The ad table is created before the media table, but the two are independent and neither
		// statement depends on the other.
		SQLiteInstrumentation.execSQL(database, create_native_ad.toString());
		SQLiteInstrumentation.execSQL(database, create_native_ad_media.toString());
	}

	/**
	 * Appends table, column and type into ALTER TABLE ... ADD COLUMN. SQLite rejects adding a
	 * column that already exists, so the DbUtils.columnExists check keeps each upgrade step
	 * repeatable.
	 */
	private void addColumn(SQLiteDatabase database,
	                       String table,
	                       String column,
	                       String type) {
		if (!DbUtils.columnExists(database, table, column)) {

			StringBuilder addColumn = new StringBuilder();
			addColumn.append("ALTER TABLE ").append(table)
					.append(" ADD COLUMN ").append(column).append(" ").append(type);

			SQLiteInstrumentation.execSQL(database, addColumn.toString());
		}
	}


	/**
	 * Adds both counters with DEFAULT 0, so existing rows read 0 rather than null.
	 */
	private void addCountColumns(SQLiteDatabase database) {

		addColumn(database, "native_ad",
		          "impression_count",
		          "INTEGER DEFAULT 0");

		addColumn(database, "native_ad",
		          "click_count",
		          "INTEGER DEFAULT 0");
	}

	private void addExtraContentColumn(SQLiteDatabase database) {
		addColumn(database,
		          "native_ad",
		          "extra_content",
		          "TEXT");
	}

	/**
	 * Adds the failure count and latency columns, both defaulting to 0.
	 */
	private void addWaterfallStatColumns(SQLiteDatabase database) {
		addColumn(database,
		          "native_ad",
		          "wf_failed_num",
		          "INTEGER DEFAULT 0");
		addColumn(database,
		          "native_ad",
		          "wf_latency",
		          "INTEGER DEFAULT 0");
	}

	private void addLatenciesColumn(SQLiteDatabase database) {
		addColumn(database,
		          "native_ad",
		          "latencies",
		          "TEXT");
	}

	/**
	 * Adds both the ad_response and video_url text columns in one upgrade step.
	 */
	private void addAdResponseColumns(SQLiteDatabase database) {
		addColumn(database,
		          "native_ad",
		          "ad_response",
		          "TEXT");
		addColumn(database,
		          "native_ad",
		          "video_url",
		          "TEXT");
	}

	private void addTierColumn(SQLiteDatabase database) {
		addColumn(database,
		          "native_ad",
		          "tier",
		          "TEXT");
	}

	/**
	 * Existing rows get expired = 0, which keeps them visible to queries that filter on expired =
	 * 0.
	 */
	private void addExpiredColumn(SQLiteDatabase database) {
		addColumn(database,
		          "native_ad",
		          "expired",
		          "INTEGER DEFAULT 0");
	}

	private void addAdUdidColumn(SQLiteDatabase database) {
		addColumn(database, "native_ad",
				"ad_udid",
				"INTEGER DEFAULT 0");
	}

	private void addTimeToLiveColumn(SQLiteDatabase database) {
		addColumn(database, "native_ad",
				"time_to_live",
				"INTEGER DEFAULT 0");
	}

	/**
	 * This is the last upgrade step and moves version 10 to 11.
	 */
	private void addWaterfallColumn(SQLiteDatabase database) {
		addColumn(database, "native_ad",
				"waterfall",
				"TEXT");
	}
}
