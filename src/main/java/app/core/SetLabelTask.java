/*
 * Stores the label string as the local video path of the conversation item with this id.
 */
package app.core;

final class SetLabelTask implements Task<Void> {
    final long id;
    final String label;

    SetLabelTask(long id, String label) {
        this.id = id;
        this.label = label;
    }

    @Override
    public Void execute() {
        MessagingDatabase.getInstance().updateConversationItemLocalVideoPath(id, label);
        return null;
    }
}
