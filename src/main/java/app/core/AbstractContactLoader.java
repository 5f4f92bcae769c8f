package app.core;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base class for the sync operations that load contact entries from the local database.
 */
public abstract class AbstractContactLoader extends AbstractSyncOperation<Void> {

  /**
   * Load entries from the database.
   *
   * @param syncState  the entry state
   * @param outItemIds collects the id of each loaded address, may be null
   * @return the loaded entries
   */
  protected static List<NamedContactEntry> loadEntries(
          final byte syncState,
          final Map<String, Long> outItemIds) {
    final List<NamedContactEntry> entries = new ArrayList<>();

    // invalid addresses are removed for every state except 2
    final boolean removeInvalid = syncState != 2;

    Cursor query = null;

    try {
      // Column layout comes from this query: 0 is the id, 1 is the address, and 2 to 7 are the
      // entry fields, so index changes must match it.
      query = ContactDataAccess.queryByServerSyncState(syncState, (byte) 1, removeInvalid);
      if (query != null) {
        while (query.moveToNext()) {
          final long id = query.getLong(0);
          final String address = query.getString(1);

          if (outItemIds != null) {
            // Duplicate addresses keep the id of the last row read.
            outItemIds.put(address, id);
          }

          // Columns 3 and 4 go through getStringOrEmpty, while getString on columns 2 and 6
          // returns null for NULL values.
          final NamedContactEntry entry = new NamedContactEntry(id, address, query.getString(2),
                  SqliteUtils.getStringOrEmpty(query, 3), SqliteUtils.getStringOrEmpty(query, 4), query.getLong(5),
                  query.getString(6), (byte) query.getInt(7));

          entries.add(entry);
        }
      }
    } finally {
      SqliteUtils.closeQuietly(query);
    }

    // The result is an empty list, never null, when the query returns null or no rows.
    return entries;
  }
}
