/*
 * Loads a cursor of recent media and caches its thumbnails before returning it, so the thumbnails
 * are cached by the time the cursor is delivered.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;

public class TempCursorLoader extends AsyncLoader {

    public TempCursorLoader(final Context context) {
        super(context);
    }

    @Override
    public Cursor loadCursor() {
        Cursor cursor = MediaCursorBuilder.queryRecentMedia();
        MediaCursorBuilder.cacheThumbnails(cursor);
        return cursor;
    }

    @Override
    public Object load() {
        return loadCursor();
    }

}
