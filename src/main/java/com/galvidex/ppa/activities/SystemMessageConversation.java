/*
 * Shows a conversation of system messages for one contact, reusing the AdvertisementConversation
 * screen with its own loader and cursor column mapping. onCreate registers for request codes 3001,
 * 3002 and 3003, reads the contact id from the intent and starts loader 9. A success reply for any
 * of those codes restarts that loader with notify true. onCreateLoader builds a
 * SystemMessagesLoader for the contact id, and the getter methods read fixed cursor columns from
 * its rows.
 */
package com.galvidex.ppa.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.ppa.R;

import java.util.logging.Level;

import app.core.AppLogger;
import app.core.Assertions;
import app.core.BuildFlags;
import internal.ConversationManager;
import internal.DataLoader;
import internal.RequestManager;
import internal.SystemMessagesLoader;

public class SystemMessageConversation extends AdvertisementConversation {
    /**
     * Set from the "key_contact_id" extra in handleIntent and again from the loader args in
     * onCreateLoader; it is 0 when the extra or the args are missing.
     */
    private int contactId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handlers are registered before the first load, so replies that arrive later cause a
        // reload.
        registerMessageHandlers();
        // handleIntent must run before restartLoader, because restartLoader packs the contactId
        // that handleIntent sets.
        handleIntent(getIntent());
        restartLoader(false);
    }

    private void registerMessageHandlers() {
        RequestManager.getInstance().registerHandler(3002, this);
        RequestManager.getInstance().registerHandler(3001, this);
        RequestManager.getInstance().registerHandler(3003, this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Sets the logo as the default avatar image and clears the avatar's image URL.
        avatarView.setDefaultImageResId(R.drawable.pinger_logo_welcome);
        this.avatarView.setImageUrl(null);
        this.contactId = intent.getIntExtra("key_contact_id", 0);
    }

    protected void restartLoader(boolean notify) {
        Bundle args = new Bundle();
        // Loader 9 carries the contact id in its args, and onCreateLoader reads it back from
        // there.
        args.putInt("key_contact_id", this.contactId);
        super.restartLoader(9, args, notify);
    }

    @Override
    public boolean onSuccessMessage(Message msg) {
        switch (msg.what) {
            case 3001:
            case 3002:
            case 3003:
                // Any of the three registered replies reloads the list with notify true; the base
                // class still receives the message afterwards.
                restartLoader(true);
                break;
        }
        return super.onSuccessMessage(msg);
    }

    @Override
    protected DataLoader<Cursor> onCreateLoader(int id, Bundle args) {
        boolean condition = false;
        switch (id) {
            case 9:
                // Null args reset contactId to 0 instead of keeping the earlier value.
                if (args != null) {
                    this.contactId = args.getInt("key_contact_id");
                } else {
                    this.contactId = 0;
                }
                if (BuildFlags.DEBUG && this.contactId != 0) {
                    condition = true;
                }
                Assertions.check(condition, "contactId is 0!!!");
                AppLogger.getInstance().log(Level.INFO, "AdvertisementConversation: contactId = " + this.contactId);
                return new SystemMessagesLoader(this, this.contactId);
            default:
                condition = BuildFlags.DEBUG;
                Assertions.check(false, "invalid loader id: " + id);
                return null;
        }
    }

    @Override
    protected String getMessageText(Cursor cursor) {
        // Column 4 holds the message text, and getItemType reads the same column.
        return cursor.getString(4);
    }

    @Override
    protected String getSubtitle(Cursor cursor) {
        return null;
    }

    @Override
    protected String getAddress(Cursor cursor) {
        // Column 2 holds the address.
        return cursor.getString(2);
    }

    @Override
    protected long getTimestamp(Cursor cursor) {
        // Column 3 holds the timestamp as a long.
        return cursor.getLong(3);
    }

    @Override
    protected void bindConversationItem(Cursor cursor) {
        // Column 1 holds the contact name, which is used to find the matching conversation and
        // update it with the flags true and false.
        String contactName = cursor.getString(1);
        ConversationManager.getInstance().updateConversation(ConversationManager.getInstance().findConversation(contactName), true, false);
    }

    @Override
    protected ItemType getItemType(Cursor cursor) {
        // A row whose column 4 text is empty is typed MESSAGE; any non-empty text makes it MEDIA.
        if (TextUtils.isEmpty(cursor.getString(4))) {
            return ItemType.MESSAGE;
        }
        return ItemType.MEDIA;
    }

    /**
     * No header rows are drawn for these messages.
     */
    @Override
    protected boolean isHeaderRequired(String msgId) {
        return false;
    }

    /**
     * No system message row is ever reported as unread.
     */
    @Override
    protected boolean isUnread(Cursor cursor) {
        return false;
    }
}
