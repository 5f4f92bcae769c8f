/*
 * A database task whose call() and execute() return the cursor from getAllThreads. The cursor is
 * not closed here, so the caller owns it.
 */
package app.core;

import android.database.Cursor;

final class LoadCursorTask implements BaseDatabase.Task<Cursor> {

  public Object call() {
    return execute();
  }

  public Cursor execute() {
    return MessagingDatabase.getInstance().getAllThreads();
  }
}
