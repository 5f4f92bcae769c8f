/*
 * Background loader that opens the shared database, returns the cursor from getActiveInfo, and
 * releases the database in a finally block whether the query returns or throws.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;

public class DatabaseCursorLoader extends AsyncLoader {

    public DatabaseCursorLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor queryCursor() {
        BsmDatabase db = BsmDatabase.getInstance();
        try {
            db.open();
            Cursor cursor = db.getActiveInfo();
            return cursor;
        } finally {
            SqliteUtils.releaseQuietly(db);
        }
    }

    @Override
    public Object loadInBackground() {
        return queryCursor();
    }
}
