package app.core;

import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.fragments.DialpadFragment;

public class StartConversationTask2 extends BackgroundTask2 {
    final DialpadFragment fragment;

    public StartConversationTask2(DialpadFragment fragment1, String arguments) {
        super(arguments);
        fragment = fragment1;
    }

    /**
     * The result must be an AutoReplyResult, or the cast throws.
     */
    @Override
    protected void onPostExecute(Object result) {
        startConversationWith((AutoReplyResult) result);
    }

    /**
     * Opens the conversation, then stores its E.164 address as the dialer's last number.
     */
    protected void startConversationWith(AutoReplyResult addressNonNumeric) {
        fragment.startConversation(addressNonNumeric);
        Preferences.Dialer.setLastNumber(addressNonNumeric.getAddressE164());
    }
}
