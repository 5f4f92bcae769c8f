/*
 * Opens the view_rate database at version 1 and, on first creation, builds its single table. The
 * table has an autoincrement _id plus ad_network, screen_name and view_type, which defaults to 0.
 */
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class ViewRateDbHelper extends SQLiteOpenHelper {

	
	public ViewRateDbHelper(Context context) {
		super(context, "view_rate", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	/**
	 * Upgrades leave the schema untouched.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//no-op
	}

	/**
	 * Overriding this replaces the framework's default downgrade handling, which throws, so
	 * opening with a lower version keeps the existing table.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//no-op
	}
	
	private void createTable(SQLiteDatabase db) {
		StringBuilder query = new StringBuilder()
		.append("CREATE TABLE IF NOT EXISTS ").append(ViewRateStore.TABLE)
		.append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT")
		.append(", ").append("ad_network").append(" TEXT")
		.append(", ").append("screen_name").append(" TEXT")
		.append(", ").append("view_type").append(" INTEGER DEFAULT 0")
		.append(")");
		if( !(db instanceof SQLiteDatabase)){
			db.execSQL(query.toString());
	  }else{
	     SQLiteInstrumentation.execSQL(db,query.toString());
	  }
	}

}
