package app.core;

import android.util.Pair;

import java.util.List;

/**
 * Inserts a group for each (group address, address type) pair whose address has no active group
 * stored and appends the ids, the stored group's id for an address that has one and -1 where an
 * insert failed, to the shared id list in the same order.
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
            final long storedId = new GetIdAndFlagByAddressTask(group.first, true).execute().first;
            ids.add(storedId > 0 ? storedId : db.insertGroup(group.first, group.second));
        }
        return null;
    }
}
