package app.core;

import com.galvidex.textfree.call.fragments.ContactsFragment;

/**
 * Opens a conversation with a contact once the background work is done.
 */
public class SendContactToConversationTask extends AddressContactLookupTask {
    final ContactsFragment fragment;
    final String address;
    final String displayName;

    /**
     * @param address       the address of the contact to send
     * @param displayName   the displayname of the contact to send
     */
    public SendContactToConversationTask(final ContactsFragment fragment, final String taskExecuteId,
                                          final String address, final String displayName) {
        super(taskExecuteId);
        this.fragment = fragment;
        this.address = address;
        this.displayName = displayName;
    }

    @Override
    protected void onPostExecute(final Object saveResult) {
        // The conversation opens with the address and name given to the constructor, not with
        // fields of the loaded contact.
        sendToContact((ContactAddressInfo) saveResult);
    }

    protected void sendToContact(final ContactAddressInfo cContact) {
        // Wrapped in SendContactTask, which reads fragment, address and displayName back from this
        // task.
        fragment.runSafely(new SendContactTask(this));
    }
}
