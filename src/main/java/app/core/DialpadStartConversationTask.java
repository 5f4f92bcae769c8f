/*
 * Contact lookup task for a dialpad entry. When it completes, it starts a conversation with the
 * resolved address on the dialpad fragment, then stores that address's E.164 form as the dialer's
 * last number.
 */
package app.core;

import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.fragments.DialpadFragment;

public class DialpadStartConversationTask extends AddressContactLookupTask {
    final DialpadFragment fragment;

    public DialpadStartConversationTask(DialpadFragment fragment, String arguments) {
        super(arguments);
        this.fragment = fragment;
    }

    /**
     * The result must be a ContactAddressInfo, or the cast throws.
     */
    @Override
    protected void onPostExecute(Object result) {
        startConversationWith((ContactAddressInfo) result);
    }

    protected void startConversationWith(ContactAddressInfo addressNonNumeric) {
        fragment.startConversation(addressNonNumeric);
        Preferences.Dialer.setLastNumber(addressNonNumeric.getAddressE164());
    }
}
