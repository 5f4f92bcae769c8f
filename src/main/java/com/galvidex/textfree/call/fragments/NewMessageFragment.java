/*
 * Lets the user pick the recipients of a new message and keeps the conversation shown below in
 * step with them. The contact list, filtered by the search field, excludes contacts already held
 * in contactIdNameSparseArray. Adding a recipient through onItemSelected or removing one through
 * onDelete reopens the conversation through openRecipientsConversation, which chooses by recipient
 * count. No recipients opens a blank conversation carrying the starting text, attachment and
 * sticker options. One recipient goes to OpenContactConversationTask; more run GroupCursorHandler,
 * which hands a found group to ContactShareTask or, with none found, goes to
 * OpenGroupConversationTask. GroupContactsTask supplies member lists, either from the current
 * recipients or from a stored group.
 */
package com.galvidex.textfree.call.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.SearchContacts;
import com.galvidex.textfree.call.beans.ContactAddressAndName;
import com.galvidex.textfree.call.ui.AvatarBubble;

import java.util.ArrayList;
import java.util.List;

import app.core.AddRecipientRunnable;
import app.core.AppConfig;
import app.core.AvatarBubbleClickListener;
import app.core.BaseContactListFragment;
import app.core.CannotTextSelfDialogTask;
import app.core.ContactAddressInfo;
import app.core.ContactDataAccess;
import app.core.ContactShareTask;
import app.core.ConversationItem;
import app.core.FirstOffNetContactTask;
import app.core.GroupItem;
import app.core.MultiIdCursorLoader;
import app.core.NewMessageContactsTask;
import app.core.NewMessageScrollTask;
import app.core.OpenContactConversationTask;
import app.core.OpenGroupConversationTask;
import app.core.SqliteUtils;

/**
 * Picks the recipients of a new message. Each picked contact becomes a name ahead of the search
 * field, and the conversation shown below (by the activity) follows the picked recipients: none,
 * one contact, the stored group with exactly these members, or a new group.
 */
public class NewMessageFragment extends BaseContactListFragment implements TextWatcher, AvatarBubble.AvatarBubbleListener {

    /**
     * Shows the conversation whose conversation-intent extras are given.
     */
    public interface Listener {
        void openConversation(Bundle extras);
    }

    /**
     * Null while detached or when the activity does not implement Listener; the no-recipient case
     * then opens nothing.
     */
    public Listener callbacks;
    public HorizontalScrollView searchScrollView;
    private LinearLayout recipientsLayout;
    private AvatarBubble avatarBubble;
    /**
     * The recipient whose bubble is showing; showAvatarBubble sets it, onDismiss clears it, and
     * onDelete uses it to find both the entry and its tagged view.
     */
    private ContactAddressAndName bubbleContact;

    /**
     * The arguments hold the extras of the contacts screen, the text and the attachment to send, and whether the
     * composer opens on the sticker keyboard (a stickers link) with its search term.
     */
    public static NewMessageFragment newInstance(Bundle fromContacts, String message, String attachmentPath,
            boolean fromAdvertisement, boolean openStickerCategoryList, String stickerSearchTerm) {
        // Extras from the contacts screen go in first, so any key put after them wins on a clash.
        Bundle args = new Bundle();
        if (fromContacts != null) {
            args.putAll(fromContacts);
        }
        // The message text goes under the key that SearchContacts.decodeString returns, and
        // openRecipientsConversation reads it back through the same call.
        args.putString(SearchContacts.decodeString(0, (short) 0, 0).intern(), message);
        args.putString("attachment_path", attachmentPath);
        args.putBoolean("open_sticker_category_list", openStickerCategoryList);
        args.putString("sticker_search_term", stickerSearchTerm);
        NewMessageFragment fragment = new NewMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callbacks = activity instanceof Listener ? (Listener) activity : null;
    }

    @Override
    public void onDetach() {
        callbacks = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_message_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchScrollView = (HorizontalScrollView) view.findViewById(R.id.hsv_recipients);
        recipientsLayout = (LinearLayout) view.findViewById(R.id.ll_recipients);
        avatarBubble = (AvatarBubble) view.findViewById(R.id.avatar_bubble);
        avatarBubble.setAvatarBubbleClickListener(this);
        etSearch.setOnEditorActionListener(this);
        etSearch.addTextChangedListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The conversation (with its composer) is there from the start, before any recipient.
        if (savedInstanceState == null) {
            openRecipientsConversation();
        }
    }

    @Override
    public void setupAdapter() {
        super.setupAdapter();
        // Routes the adapter's picker events to this fragment.
        adapter.setContactPickerListener(this);
    }

    @Override
    protected Bundle getLoaderArgs() {
        Bundle args = new Bundle();
        // Recipients already picked drop out of the list results.
        args.putSerializable(KEY_EXCLUDE_CONTACTS, getContactIdList(contactIdNameSparseArray));
        return args;
    }

    @Override
    public Loader<Cursor> getCursorLoader(String searchCriteria, List<Long> excludedIds, boolean groupByContact,
            boolean filterNonNativeContacts, boolean excludeGroups) {
        return new MultiIdCursorLoader(getActivity(), searchCriteria, excludedIds, groupByContact,
                filterNonNativeContacts, excludeGroups);
    }

    /**
     * Non-native contacts and groups are both kept in the results, so a group can be tapped and
     * opened directly.
     */
    @Override
    public boolean shouldExcludeNonNative() {
        return false;
    }

    @Override
    public boolean shouldExcludeGroups() {
        return false;
    }

    @Override
    public boolean shouldGroupContacts() {
        return false;
    }

    @Override
    public void logSearchEvent() {
    }

    @Override
    public void refreshActionBarTitle() {
        getActivity().setTitle(R.string.new_message);
    }

    @Override
    public View getEditTextContainer() {
        return getView().findViewById(R.id.ll_edit_text_container);
    }

    @Override
    public String getSearchCriteria() {
        String text = etSearch.getText().toString();
        // A valid phone number is searched in its formatted form, and any other text as typed.
        return AppConfig.PhoneValidator.isValidNumber(text) ? AppConfig.PhoneNumberFormatter.formatNumber(text, true) : text;
    }

    @Override
    public String getSpecificMessage(String strippedSearchCriteriaFormatted) {
        return getString(R.string.search_for_contacts_no_results, strippedSearchCriteriaFormatted);
    }

    @Override
    public void onUnmatchedContactInserted(ContactAddressInfo contactAddress) {
        // An address that matched no contact still becomes a recipient.
        runSafely(new AddRecipientRunnable(this, contactAddress));
    }

    @Override
    public void onItemClicked(View view, int position) {
        onItemClicked(adapter.getContact(position));
    }

    /**
     * A group opens its conversation; a contact joins the recipients, unless it is the user.
     */
    @Override
    public void onItemClicked(GroupItem item) {
        if (item.isGroup()) {
            // A tapped group skips the recipient list: GroupCursorHandler gets its id and opens it
            // with its stored members.
            new GroupCursorHandler().execute(item.getId());
        } else if (AppConfig.PhoneNumberFormatter.isSelfNumber(item.getAddressE164())) {
            runSafely(new CannotTextSelfDialogTask(this));
        } else {
            if (!item.onPinger()) {
                // This task runs asynchronously, so the recipient is added below without waiting
                // for it.
                new FirstOffNetContactTask(this).execute(new Void[0]);
            }
            runSafely(new AddRecipientRunnable(this, item));
        }
    }

    /**
     * Called once the contact is stored among the recipients.
     */
    public void onItemSelected(ContactAddressAndName contact, String pictureUrl) {
        // Each recipient shows as a plain TextView tagged with its contact, so onDelete can find
        // it with findViewWithTag.
        TextView name = new TextView(getActivity());
        name.setText(contact.getName());
        name.setTag(contact);
        name.setOnClickListener(new AvatarBubbleClickListener(this, contact));
        recipientsLayout.addView(name);
        // Clearing the search field also fires afterTextChanged, which reloads the list.
        etSearch.setText("");
        // Posted so the scroll runs after the new name has been laid out.
        searchScrollView.post(new NewMessageScrollTask(this));
        // The reload drops the new recipient from the results through getLoaderArgs.
        updateContacts(true);
        openRecipientsConversation();
    }

    /**
     * Shows the name of the tapped recipient, with its delete button, under it.
     */
    public void showAvatarBubble(View view, ContactAddressAndName contact) {
        bubbleContact = contact;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // A name view 200 px wide with its left edge at x = 100 on screen puts the arrow at 100 +
        // 200 / 2 = 200, centered under it.
        avatarBubble.setArrowLocation(0, location[0] + view.getWidth() / 2);
        avatarBubble.setText(contact.getName());
        avatarBubble.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDelete(AvatarBubble bubble) {
        // The entry equal to the bubble's contact and the view tagged with it are both removed
        // before the reload, so the list and the conversation see the smaller set.
        contactIdNameSparseArray.removeAt(contactIdNameSparseArray.indexOfValue(bubbleContact));
        recipientsLayout.removeView(recipientsLayout.findViewWithTag(bubbleContact));
        updateContacts(true);
        openRecipientsConversation();
    }

    @Override
    public void onDismiss(AvatarBubble bubble) {
        bubbleContact = null;
    }

    /**
     * After the first message went out, the conversation screen takes over from this one.
     */
    public void openSentConversation(ConversationItem item) {
        // Several recipients leave through NewMessageContactsTask with the sent item. A single
        // recipient opens its conversation from the item's address, type, name and thread id.
        if (contactIdNameSparseArray.size() > 1) {
            new NewMessageContactsTask(this, true, item).execute();
        } else {
            startConversationScreen(AppConfig.PurchaseLoggerLocator.conversationIntent(getActivity(), false,
                    item.getAddress(), item.getAddressType(), item.getName(), null, -1L, item.getThreadId(), null, null,
                    false));
        }
    }

    private void openRecipientsConversation() {
        switch (contactIdNameSparseArray.size()) {
            // With no recipients, the blank conversation carries the starting text and attachment
            // from the arguments.
            case 0:
                if (callbacks != null) {
                    Bundle extras = AppConfig.PurchaseLoggerLocator.conversationIntent(getActivity(), false,
                            null, null, null, null, -1L, -1L,
                            getArguments().getString(SearchContacts.decodeString(0, (short) 0, 0).intern()),
                            getArguments().getString("attachment_path"), false).getExtras();
                    // A stickers link shows the sticker keyboard (on its search term) in the first composer only.
                    extras.putBoolean("open_sticker_category_list", getArguments().getBoolean("open_sticker_category_list"));
                    extras.putString("sticker_search_term", getArguments().getString("sticker_search_term"));
                    // After this removal, getBoolean on the key gives false, so only the first
                    // call passes true.
                    getArguments().remove("open_sticker_category_list");
                    callbacks.openConversation(extras);
                }
                break;
            case 1:
                // With one recipient, OpenContactConversationTask gets that recipient's address.
                new OpenContactConversationTask(this, contactIdNameSparseArray.valueAt(0).getAddress())
                        .execute(new Boolean[] { false });
                break;
            default:
                // With two or more, no id is passed, so GroupCursorHandler searches by the
                // members.
                new GroupCursorHandler().execute();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit of the search text reloads the list.
        updateContacts(true);
    }

    /**
     * Finds the group to open: the given group id, else the stored group whose members are exactly
     * the recipients. A found group opens with its stored members, otherwise a new group opens.
     */
    public class GroupCursorHandler extends AsyncTask<Long, Void, Cursor> {
        public final NewMessageFragment fragment = NewMessageFragment.this;
        /**
         * Taken when the task is constructed, before execute runs.
         */
        private final ArrayList<Long> contactIds = getContactIdList(contactIdNameSparseArray);

        @Override
        protected Cursor doInBackground(Long... groupId) {
            // execute(42L) queries group 42, while execute() with no id asks getTotalCount with
            // the recipient ids; any result of 0 or less gives a null cursor.
            long id = groupId.length > 0 ? groupId[0] : ContactDataAccess.getTotalCount(contactIds);
            return id > 0 ? ContactDataAccess.queryByGroupIdWithFlag(id, false) : null;
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            // A found row hands the long in its first column to ContactShareTask; a null or empty
            // cursor goes to OpenGroupConversationTask.
            if (cursor != null && cursor.moveToFirst()) {
                new ContactShareTask(this, false, cursor).execute(cursor.getLong(0));
            } else {
                new OpenGroupConversationTask(this, true, cursor).execute();
            }
        }
    }

    /**
     * Gives the members of a group to onPostExecute: the recipients picked here, or the stored
     * members of the group id passed to execute.
     */
    public abstract class GroupContactsTask extends AsyncTask<Object, Void, Object> {
        private final ArrayList<ContactAddressAndName> recipients;

        protected GroupContactsTask(boolean fromRecipients) {
            // A null list marks stored-group mode, and doInBackground then needs a group id as its
            // first argument.
            recipients = fromRecipients ? new ArrayList<ContactAddressAndName>() : null;
            // The loop condition also tests fromRecipients, so it never runs with a null list.
            for (int i = 0; fromRecipients && i < contactIdNameSparseArray.size(); i++) {
                recipients.add(contactIdNameSparseArray.valueAt(i));
            }
        }

        @Override
        protected Object doInBackground(Object... groupId) {
            // In recipient mode the list built at construction is returned without a database
            // query.
            if (recipients != null) {
                return recipients;
            }
            ArrayList<ContactAddressAndName> members = new ArrayList<ContactAddressAndName>();
            Cursor cursor = ContactDataAccess.queryByGroupId((Long) groupId[0]);
            try {
                while (cursor != null && cursor.moveToNext()) {
                    // Each row makes a member from the columns at indexes 4 and 3, passed in that
                    // order.
                    members.add(new ContactAddressAndName(cursor.getString(4), cursor.getString(3)));
                }
            } finally {
                // The cursor is closed even when reading fails; a null cursor yields an empty
                // list.
                SqliteUtils.closeQuietly(cursor);
            }
            return members;
        }
    }
}
