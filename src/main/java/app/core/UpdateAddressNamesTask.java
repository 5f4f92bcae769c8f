package app.core;

import android.util.Pair;

import java.util.Collections;
import java.util.List;

/**
 * Adds each (group id, member address) pair as a group member; returns how many were added (pairs
 * already stored are not added again).
 */
final class UpdateAddressNamesTask implements Task<Integer> {
    final List<Pair<Long, String>> members;

    UpdateAddressNamesTask(List<Pair<Long, String>> members) {
        this.members = members;
    }

    @Override
    public Integer execute() {
        final MessagingDatabase db = MessagingDatabase.getInstance();
        int added = 0;
        for (Pair<Long, String> member : members) {
            // The table's key (group_id, contact_address_id) does not refuse a stored pair again.
            if (!new QueryPairsTask(Collections.singletonList(member.first)).execute().contains(member)
                    && db.insertGroupMember(member.first, member.second) > 0) {
                added++;
            }
        }
        return added;
    }
}
