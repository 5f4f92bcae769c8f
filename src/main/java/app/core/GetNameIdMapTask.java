/*
 * Maps each group's column-1 string to its column-0 id across all groups. When two rows share a
 * string, the later row overwrites the earlier; with no groups, the map is empty.
 */
package app.core;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

final class GetNameIdMapTask implements Task<Map<String, Long>> {
    @Override
    public Map<String, Long> execute() {
        Map<String, Long> map = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = MessagingDatabase.getInstance().getAllGroups();
            while (cursor.moveToNext()) {
                map.put(cursor.getString(1), cursor.getLong(0));
            }
        } finally {
            SqliteUtils.closeQuietly(cursor);
        }
        return map;
    }
}
