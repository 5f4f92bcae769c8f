package app.core;

/**
 * Removes all group members, then all groups.
 */
final class ClearGroupsTask implements Task<Void> {
    @Override
    public Void execute() {
        final MessagingDatabase db = MessagingDatabase.getInstance();
        db.deleteGroupMembers();
        db.deleteGroups();
        return null;
    }
}
