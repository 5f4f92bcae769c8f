/*
 * Holds one process-wide handle to the view_rate table and runs small operations on its rows:
 * inserting a view, retyping views, querying or deleting the views whose type is not 2, and
 * deleting one matching row. queryViews wraps its cursor in a CloseAwareCursor tied to this store.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class ViewRateStore extends ManagedDatabase<ViewRateStore> {

	public static volatile ViewRateStore instance;
	public static final String TABLE = "view_rate"; 
	public interface Columns {
		String[] projection = {"view_rate._id", "view_rate.ad_network", "view_rate.screen_name", "view_rate.view_type"};
	}
	
	protected ViewRateStore(Context context) {
		super(TABLE, new ViewRateDbHelper(context));
	}
	
	/**
	 * Double-checked locking on the volatile field builds the instance once, and only the
	 * application context is passed on.
	 */
	public static ViewRateStore getInstance(Context context) {
        if(instance == null) {
            synchronized(ViewRateStore.class) {
                if(instance == null) {
                    instance = new ViewRateStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
	
	public boolean insertView(String adNetwork, String screenName, int viewType) {
		Preconditions2.check(BuildConfig.DEBUG && viewType >= 1 && viewType <= 3, "Invalid view type: " + viewType);
		ContentValues values = new ContentValues();
		values.put("ad_network", adNetwork);
		values.put("screen_name", screenName);
		values.put("view_type", viewType);
		// insert returns the new row id or -1 on failure, so true means a row was added.
		return (!( database instanceof SQLiteDatabase)? database.insert(TABLE, null, values) : SQLiteInstrumentation.insert(database, TABLE, null, values))> 0;
	}
	
	public boolean updateViewType(int oldViewType, int newViewType) {
		Preconditions2.check(BuildConfig.DEBUG && newViewType >= 1 && newViewType <= 3, "Invalid to view type: " + newViewType);
		ContentValues values = new ContentValues();
		values.put("view_type", newViewType);
		// Every row of oldViewType moves to newViewType; two rows of type 1 changed to 3 return 2,
		// which gives true.
		return ( !(database instanceof SQLiteDatabase) ? database.update(TABLE, values, "view_type = ?", new String[]{String.valueOf(oldViewType)}) : SQLiteInstrumentation.update(database, TABLE, values, "view_type = ?", new String[]{String.valueOf(oldViewType)}))> 0;
	}
	
	public Cursor queryViews() {
		// Rows of view_type 2 are left out, and the projection qualifies each column with the
		// table name.
		Cursor cursor =  ( !(database instanceof SQLiteDatabase) ? database.query(TABLE, Columns.projection, "view_type != ?", new String[] {String.valueOf(2)}, null, null, null) : SQLiteInstrumentation.query(database,TABLE, Columns.projection, "view_type != ?", new String[] {String.valueOf(2)}, null, null, null));
		return new CloseAwareCursor(this, cursor);
	}
	
	public void deleteView(String adNetwork, String screenName, int viewType) {
		// Deletes a single matching row
		String sql = "DELETE FROM " + TABLE + " WHERE _id IN (SELECT _id FROM " + TABLE + " WHERE ad_network = ? AND screen_name = ? AND view_type = ? LIMIT 1)";
		// The subquery picks one _id among the matching rows, so three identical rows need three
		// calls to clear. viewType is bound as text, and the INTEGER column's affinity converts it
		// for the comparison.
		Object[] bindArgs = new Object[] {adNetwork, screenName, String.valueOf(viewType)};
		if( !(database instanceof SQLiteDatabase)){
			database.execSQL(sql, bindArgs);
	  }else{
	     SQLiteInstrumentation.execSQL(database,sql, bindArgs);
	  }
	}

	public boolean deleteExcludingType2() {
		// Removes every row except those of type 2 and reports whether any row was deleted.
		return (( !(database instanceof SQLiteDatabase) ? database.delete(TABLE, "view_type != ?", new String[] {String.valueOf(2)}): SQLiteInstrumentation.delete(database, TABLE, "view_type != ?", new String[] {String.valueOf(2)}))>0);
	}
}
