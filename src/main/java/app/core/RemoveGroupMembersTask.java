/*
 * Makes one deleteGroupMember call per pair, in list order, passing the group id first and the
 * member address second; an empty list deletes nothing, and the result is always null.
 */
package app.core;

import android.util.Pair;

import java.util.List;

/**
 * Removes each (group id, member address) pair from the group members.
 */
final class RemoveGroupMembersTask implements Task<Void> {
    final List<Pair<Long, String>> members;

    RemoveGroupMembersTask(List<Pair<Long, String>> members) {
        this.members = members;
    }

    @Override
    public Void execute() {
        final MessagingDatabase db = MessagingDatabase.getInstance();
        for (Pair<Long, String> member : members) {
            db.deleteGroupMember(member.first, member.second);
        }
        return null;
    }
}
