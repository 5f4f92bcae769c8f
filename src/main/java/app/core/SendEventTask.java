/*
 * Runnable that records an event by inserting one conversation item, named after the event and
 * stamped with the current time.
 */
package app.core;

import java.util.Collections;

final class SendEventTask implements Runnable
{
    final String eventName;

    SendEventTask(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public void run() {
        // The item is wrapped in a one-element list because the insert takes a list; the false
        // flag is passed as it stands.
        ContactDataAccess.insertConversationItems(
                Collections.singletonList(new ConversationItem(eventName, (byte) 3, null,
                        (byte) 2,
                        null, (byte) 1, System.currentTimeMillis(), 0,
                        false, (byte) 3, (byte) 1)),
                false);
    }
}
