/*
 * Marks items for an address or id as synced, then refreshes unread counts for their thread.
 */
package app.core;

import java.util.Collections;

final class SetAddressFlagTask implements Task<Boolean> {
    final String address;
    final long id;
    final boolean flag;

    SetAddressFlagTask(String address, long id, boolean flag) {
        this.address = address;
        this.id = id;
        this.flag = flag;
    }

    @Override
    public Boolean execute() {
        boolean updated = MessagingDatabase.getInstance().markItemsSynced(address, id, flag);
        if (updated) {
            // Only runs when rows changed; the thread lookup receives the negated flag.
            long threadId = ContactDataAccess.getIdByAddressOrGroup(address, id, !flag);
            // Just this one thread's unread counts are recomputed.
            MessagingDatabase.getInstance().updateThreadUnreadCounts(Collections.singletonList(threadId));
        }
        return updated;
    }
}
