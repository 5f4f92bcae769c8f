/*
 * Opens a conversation with the stored target once the address and contact lookup of its
 * superclass completes; the guard string goes straight to that superclass.
 */
package app.core;

import com.galvidex.textfree.call.fragments.ConversationFragment;

public class ConversationLoadTask extends AddressContactLookupTask {
    final ConversationFragment fragment;
    final String target;

    public ConversationLoadTask(ConversationFragment fragment, String guard, String str) {
        super(guard);
        this.fragment = fragment;
        this.target = str;
    }

    @Override
    protected void onPostExecute(Object obj) {
        // The result is cast to ContactAddressInfo, so any other result type throws
        // ClassCastException here.
        onLoaded((ContactAddressInfo) obj);
    }

    protected void onLoaded(ContactAddressInfo contactAddressInfo) {
        // The conversation is opened by the target string alone, with null and false for the other
        // arguments.
        AppConfig.PurchaseLoggerLocator.openConversation(this.fragment.getActivity(), this.target, null, null, false);
    }
}
