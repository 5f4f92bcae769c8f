/*
 * Shows one conversation for the contact address carried in the hosting activity's intent under
 * "key_contact_address". After the view is created it reads that address and runs a
 * LoaderRestartTask through runSafely, which starts loader 9 with the address in its arguments,
 * and createCursorLoader turns that into a PhoneNumberCursorLoader. Event-bus messages 3009 and
 * 3014, subscribed in onAttach, restart the loader with forceReload. Row accessors read fixed
 * cursor columns, and bindRow sends a ConversationItemTask for the row's conversation.
 */
package app.core;

import android.support.v4.content.Loader;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import java.util.Collections;
import java.util.logging.Level;

/** Conversation fragment for the contact address passed in the launching intent. */
public class AdvertisementConversationFragment extends BaseAdvertisementConversationFragment
        implements InboundConversationAdapter.ConversationColumns {

    /**
     * Set from the intent in onViewCreated and again from the loader arguments in
     * createCursorLoader; LoaderRestartTask reads it to build those arguments.
     */
    String contactAddress;

    /**
     * Create the fragment with empty arguments.
     */
    public static AdvertisementConversationFragment newInstance() {
        final AdvertisementConversationFragment fragment = new AdvertisementConversationFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The address is read before loading because the restart task copies it into the loader
        // arguments.
        readContactAddress(this.getActivity().getIntent());
        loadConversation(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus eventBus = EventBus.getInstance();
        eventBus.subscribe(3014, this);
        eventBus.subscribe(3009, this);
    }

    protected void readContactAddress(Intent conversationIntent) {
        contactAddress = conversationIntent.getStringExtra("key_contact_address");
    }

    protected void loadConversation(boolean forceReload) {
        this.runSafely(new LoaderRestartTask(this, this, forceReload));
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 3009:
            case 3014:
                // Both subscribed events restart the loader with forceReload set.
                loadConversation(true);
                return true;
            default:
                return super.handleMessage(msg);
        }
    }

    @Override
    public String getAddress(Cursor cursor) {
        // Columns 9, 16, 4 and 6 are fixed positions in the loader's cursor; type and message id
        // are always -1 and rows are never read.
        return cursor.getString(9);
    }

    @Override
    public String getBody(Cursor cursor) {
        return cursor.getString(16);
    }

    @Override
    public byte getType(Cursor cursor) {
        return -1;
    }

    @Override
    public long getMessageId(Cursor cursor) {
        return -1;
    }

    @Override
    public String getSender(Cursor cursor) {
        return cursor.getString(4);
    }

    @Override
    public long getTimestamp(Cursor cursor) {
        return cursor.getLong(6);
    }

    @Override
    public void bindRow(final Cursor cursor) {
        // Saves the row position, reads column 0 of the last row, then moves back so the caller's
        // cursor stays where it was; for row 2 of 5 it reads row 4 and returns to 2.
        final long conversationId = cursor.getLong(0);
        final int position = cursor.getPosition();
        cursor.moveToLast();
        final long messageId = cursor.getLong(0);
        cursor.moveToPosition(position);

        final ConversationItemTask taskToExecute = new ConversationItemTask(messageId, Collections.singletonList(conversationId));
        taskToExecute.execute();
    }

    @Override
    public boolean isRead(Cursor cursor) {
        return false;
    }

    @Override
    public Loader<Cursor> createCursorLoader(final int loaderId, final Bundle args) {
        switch (loaderId) {
            case 9: {
                // Takes the address from the arguments, or null when none were given.
                contactAddress = args != null ? args.getString("key_contact_address") : null;
                Preconditions2.checkState(BuildFlags.debug && !TextUtils.isEmpty(contactAddress), "contact address is empty!!");
                AppLogger.getInstance().log(Level.INFO, "AdvertisementConversationFragment: contactAddressId = " + contactAddress);
                return new PhoneNumberCursorLoader(this.getActivity(), contactAddress);
            }
            default:
                Preconditions2.checkState(BuildFlags.debug && false, "invalid loader id: " + loaderId);
                // Unknown loader ids return null.
                return null;
        }
    }

}
