package app.core;

import android.util.Pair;

/**
 * Inserts a group from a (group address, address type) pair; returns its id, -1 on failure.
 */
final class InsertAddressTask implements Task<Long> {
    final Pair<String, Byte> group;

    InsertAddressTask(Pair<String, Byte> group) {
        this.group = group;
    }

    @Override
    public Long execute() {
        return MessagingDatabase.getInstance().insertGroup(group.first, group.second);
    }
}
