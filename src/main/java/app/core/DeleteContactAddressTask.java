package app.core;

/**
 * Deletes the contact address with the given id.
 */
final class DeleteContactAddressTask implements Task<Void> {
    final String contactAddressId;

    DeleteContactAddressTask(String contactAddressId) {
        this.contactAddressId = contactAddressId;
    }

    @Override
    public Void execute() {
        MessagingDatabase.getInstance().deleteContactAddressById(contactAddressId);
        return null;
    }
}
