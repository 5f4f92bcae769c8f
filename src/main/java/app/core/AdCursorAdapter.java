package app.core;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;

/**
 * A list adapter over a cursor for the ad screens; the cursor is swapped in by the screen's
 * loader, so the adapter never requeries on its own.
 */
public abstract class AdCursorAdapter extends CursorAdapter {

    public AdCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }
}
