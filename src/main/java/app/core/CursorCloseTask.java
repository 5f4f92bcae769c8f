package app.core;

import android.os.AsyncTask;

/**
 * Closes a CloseAwareCursor off the UI thread and then gives back the database reference the
 * cursor held.
 */
class CursorCloseTask extends AsyncTask<Void, Void, Void> {
    final CloseAwareCursor cursor;

    CursorCloseTask(CloseAwareCursor cursor) {
        this.cursor = cursor;
    }

    @Override
    protected Void doInBackground(Void... params) {
        CloseAwareCursor.closeWrappedCursor(cursor);
        cursor.source.release();
        return null;
    }
}
