/*
 * Group contacts task for NewMessageFragment. After its work finishes, it opens a group
 * conversation for the chosen item and closes the new-message screen. The returned contact list is
 * normalized into a group name, which is stored on the item. That name and the list are both
 * passed to the conversation intent.
 */
package app.core;

import com.galvidex.textfree.call.beans.ContactAddressAndName;
import com.galvidex.textfree.call.fragments.NewMessageFragment;

import java.util.ArrayList;

public class NewMessageContactsTask extends NewMessageFragment.GroupContactsTask {
    final ConversationItem contact;
    final NewMessageFragment fragment;

    public NewMessageContactsTask(NewMessageFragment newMessageFragment, boolean flag, ConversationItem conversationItem) {
        // GroupContactsTask is an inner class of NewMessageFragment, so its constructor must be
        // called on a fragment instance.
        newMessageFragment.super(flag);
        this.fragment = newMessageFragment;
        this.contact = conversationItem;
    }

    @Override
    protected void onPostExecute(Object obj) {
        // The task result must be an ArrayList of ContactAddressAndName. Any other type fails at
        // the cast.
        startConversation((ArrayList) obj);
    }

    protected void startConversation(ArrayList<ContactAddressAndName> arrayList) {
        String groupName = AppConfig.NumberNormalizer.normalize(arrayList, true);
        // The name is set before the intent is built, so getName() and the group name argument
        // carry the same value.
        this.contact.setName(groupName);
        this.fragment.startActivity(AppConfig.PurchaseLoggerLocator.groupConversationIntent(this.fragment.getActivity(), false, this.contact.getAddress(), this.contact.getGroupLocalId(), this.contact.getName(), this.contact.getMediaUrl(), groupName, arrayList, this.contact.getThreadId(), null, null, true));
        // The hosting activity is finished right after the conversation is started.
        this.fragment.getActivity().finish();
    }
}
