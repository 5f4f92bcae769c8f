/*
 * Holds one process-wide SQLiteOpenHelper for a database named "adlib". initialize must run before
 * getInstance. Each call to initialize builds a new helper with the given schema version, replaces
 * the held one and marks the state initialized.
 */
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Implementation of SQLiteOpenHelper for the adlib database.
 */
public class AdlibDatabaseHelper extends SQLiteOpenHelper {

    private static final int STATE_NOT_INITIALIZED = 0;
    private static final int STATE_INITIALIZED = 1;
    private static int initState = STATE_NOT_INITIALIZED;
    private static AdlibDatabaseHelper instance = null;

    public AdlibDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The name is always "adlib" and no cursor factory is used; SQLiteOpenHelper opens or creates
     * the file only when a database is first requested.
     */
    public static AdlibDatabaseHelper initialize(Context context, int version) {
        instance = new AdlibDatabaseHelper(context, "adlib", null, version);
        initState = STATE_INITIALIZED;
        return instance;
    }

    /**
     * Returns the helper stored by initialize; the precondition is evaluated only while no helper
     * is held.
     */
    public static SQLiteOpenHelper getInstance() {
        if (instance == null) {
            Preconditions2.check(initState == STATE_INITIALIZED, "AdlibDBHelper is not initialized");
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
