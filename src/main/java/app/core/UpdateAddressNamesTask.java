package app.core;

import android.util.Pair;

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
            if (db.insertGroupMember(member.first, member.second) > 0) {
                added++;
            }
        }
        return added;
    }
}
