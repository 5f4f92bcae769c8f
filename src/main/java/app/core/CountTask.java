/*
 * Returns the first column of the first row from countConversationItems, or 0 when the cursor has
 * no rows; the cursor is closed in either case.
 */
package app.core;

import android.database.Cursor;

final class CountTask implements BaseDatabase.Task<Integer> {

  @Override
  public Integer execute() {
    return count();
  }

  public Integer count() {
    Cursor cursor = null;

    try {
      cursor = MessagingDatabase.getInstance().countConversationItems();
      if (cursor.moveToFirst()) {
        return cursor.getInt(0);
      }
    } finally {
      SqliteUtils.closeQuietly(cursor);
    }

    return 0;
  }
}
