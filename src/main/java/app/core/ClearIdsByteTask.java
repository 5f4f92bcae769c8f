/*
 * Writes one byte value into the sync state of each conversation item in a list of ids.
 */
package app.core;

import java.util.List;

final class ClearIdsByteTask implements Task<Void> {
    final List ids;
    final byte value;

    ClearIdsByteTask(List ids, byte value) {
        this.ids = ids;
        this.value = value;
    }

    @Override
    public Void execute() {
        // The list is raw, so any element that is not a Long throws ClassCastException here; each
        // id costs one database call.
        for (Long id : (List<Long>) ids) {
            MessagingDatabase.getInstance().updateConversationItemSyncState(id, value);
        }
        return null;
    }
}
