package app.core;

/**
 * Deletes the active group with the given group phone number.
 */
final class UpdateGroupPhoneTask implements Task<Integer> {
    final String groupAddress;

    UpdateGroupPhoneTask(String groupAddress) {
        this.groupAddress = groupAddress;
    }

    @Override
    public Integer execute() {
        return MessagingDatabase.getInstance().deleteGroupByAddress(groupAddress);
    }
}
