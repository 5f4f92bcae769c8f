/*
 * Loads the messages of one thread in the background. The query string given at construction is
 * passed unchanged to getMessagesForThread inside loadCursor, which opens the database first and
 * releases it in finally whether or not the query throws.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;

public class CursorQueryLoader extends AsyncLoader
{
    private String query;

    @Override
    public Object loadInBackground()
    {
        return loadCursor();
    }
    
    public CursorQueryLoader(Context context, String query)
    {
        super(context);
        this.query = query;

    }
    
    @Override
    public Cursor loadCursor()
    {
        BsmDatabase db = BsmDatabase.getInstance();
        try
        {
            db.open();
            return db.getMessagesForThread(query);
        }
        finally
        {
            DbUtils.releaseQuietly(db);
        }
    }
}
