package app.core;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.SearchContacts;
import com.galvidex.textfree.call.fragments.NewMessageFragment;

/**
 * After the first message to the picked recipients went out, the new-message screen hands over to
 * the conversation screen.
 */
public class MessageSentRunnable implements Runnable {
    final SearchContacts activity;
    final ConversationItem item;

    public MessageSentRunnable(SearchContacts activity, ConversationItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        ((NewMessageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.new_message_fragment))
                .openSentConversation(item);
    }
}
