package app.core;

import android.util.Pair;

import java.util.List;

/**
 * Inserts a group for each (group address, address type) pair and appends the new ids, -1 where
 * an insert failed, to the shared id list in the same order.
 */
final class InsertAddressesTask implements Task<Void> {
    final List<Pair<String, Byte>> groups;
    final List<Long> ids;

    InsertAddressesTask(List<Pair<String, Byte>> groups, List<Long> ids) {
        this.groups = groups;
        this.ids = ids;
    }

    @Override
    public Void execute() {
        final MessagingDatabase db = MessagingDatabase.getInstance();
        for (Pair<String, Byte> group : groups) {
            ids.add(db.insertGroup(group.first, group.second));
        }
        return null;
    }
}
