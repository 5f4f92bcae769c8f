package app.core;

import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.messages.PingerCommunicationsService;

/**
 * Deletes an inbox thread: the items of the contact's address, or of the group's local id, are marked deleted (sync
 * state 4), which takes the thread off the inbox (DatabaseHelper's delete_latest_conversation_item_id trigger); the
 * communications update then tells the server and removes them.
 */
final class ThreadDeleteTask implements Runnable, Task<Void> {
    final String address;
    final long groupId;
    final boolean isGroup;

    ThreadDeleteTask(String address, long groupId, boolean isGroup) {
        this.address = address;
        this.groupId = groupId;
        this.isGroup = isGroup;
    }

    @Override
    public void run() {
        SqliteUtils.runDatabaseTaskWrapped(MessagingDatabase.getInstance(), this);
        PingerCommunicationsService.startUpdateCommunications(TFApplication.getTFApplication().getApplicationContext());
        EventBus.getInstance().post(3014);
    }

    @Override
    public Void execute() {
        if (isGroup) {
            MessagingDatabase.getInstance().updateSyncStateByGroupLocalId(groupId, (byte) 4);
        } else {
            MessagingDatabase.getInstance().updateSyncStateByAddress(address, (byte) 4);
        }
        return null;
    }
}
