/*
 * Collects one pair per group member row, pairing the long in column 1 with the string in column
 * 2. The list is empty when no rows match, and the cursor is always closed before returning.
 */
package app.core;

import android.database.Cursor;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

final class QueryPairsTask implements Task<List<Pair<Long, String>>> {
    final List ids;

    QueryPairsTask(List ids) {
        this.ids = ids;
    }

    @Override
    public List<Pair<Long, String>> execute() {
        List<Pair<Long, String>> pairs = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = MessagingDatabase.getInstance().getGroupMembersByGroupId(ids);
            while (cursor.moveToNext()) {
                pairs.add(Pair.create(cursor.getLong(1), cursor.getString(2)));
            }
        } finally {
            SqliteUtils.closeQuietly(cursor);
        }
        return pairs;
    }
}
