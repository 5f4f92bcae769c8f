/*
 * Loads a cursor over every conversation thread on the loader's background thread.
 * loadInBackground delegates to loadCursor, which opens the shared database, runs the query and
 * releases the database in a finally block, even when the query throws.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;

public class ConversationCursorLoader extends AsyncLoader
{

    @Override
    public Object loadInBackground()
    {
        return loadCursor();
    }
        
    public ConversationCursorLoader(Context context)
    {
        super(context);
    }
    
    @Override
    public Cursor loadCursor()
    {
        BsmDatabase db = BsmDatabase.getInstance();
        try
        {
            db.open();
            return db.getAllThreads();
        }
        finally
        {
            DbUtils.releaseQuietly(db);
        }
    }
}
