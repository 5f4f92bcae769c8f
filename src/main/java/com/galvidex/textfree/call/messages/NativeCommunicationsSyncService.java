/*
 * Reads the phone's SMS, MMS and call-log content providers and turns new rows into
 * ConversationItem objects for one batched insert. startSync sends two service intents, one per
 * action, and onHandleIntent handles each on its own. For each method it asks ContactDataAccess
 * for the stored id, queries only rows above it in ascending id order, and skips any source whose
 * read permission is not granted. Each loader maps provider columns to direction and state bytes
 * and passes them to newItem, which classifies and normalizes the address. MMS needs extra queries
 * per message for its address and its parts.
 */
package com.galvidex.textfree.call.messages;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.galvidex.textfree.call.app.LimitedTasksIntentService;

import java.util.ArrayList;
import java.util.List;

import app.core.AppConfig;
import app.core.AppLogger;
import app.core.ContactDataAccess;
import app.core.ConversationItem;
import app.core.SqliteUtils;

/**
 * Mirrors the device's own text messages (method 5), picture messages (method 6) and call log
 * (method 7) into the messaging database. Each run reads only the rows newer than the newest
 * native external id already stored for that method.
 */
public class NativeCommunicationsSyncService extends LimitedTasksIntentService {

    public static final String ACTION_LOAD_NATIVE_SMS_MMS = "load_native_sms_mms";
    public static final String ACTION_LOAD_NATIVE_CALLS = "load_native_calls";

    /**
     * SMS and MMS are read through their raw provider uris; MMS media uris are built by appending
     * a part id to MMS_PART_URI.
     */
    private static final Uri SMS_URI = Uri.parse("content://sms");
    private static final Uri MMS_URI = Uri.parse("content://mms");
    private static final Uri MMS_PART_URI = Uri.parse("content://mms/part");

    // android.provider.Telephony values, spelled out since Telephony is not public before API 19
    private static final int SMS_TYPE_INBOX = 1;
    private static final int SMS_TYPE_SENT = 2;
    private static final int SMS_TYPE_OUTBOX = 4;
    private static final int SMS_TYPE_FAILED = 5;
    private static final int SMS_TYPE_QUEUED = 6;
    private static final int MMS_BOX_INBOX = 1;
    private static final int MMS_BOX_SENT = 2;
    private static final int MMS_BOX_OUTBOX = 4;
    private static final int MMS_BOX_FAILED = 5;
    /**
     * Used as the addr row type in readMmsAddress: the sender row for incoming MMS and the
     * recipient row for outgoing MMS.
     */
    private static final int MMS_ADDRESS_FROM = 137;
    private static final int MMS_ADDRESS_TO = 151;

    public NativeCommunicationsSyncService() {
        super(NativeCommunicationsSyncService.class.getSimpleName());
    }

    /**
     * Starts a sync of the native messages and of the call log.
     */
    public static void startSync(Context context) {
        startAction(context, ACTION_LOAD_NATIVE_SMS_MMS);
        startAction(context, ACTION_LOAD_NATIVE_CALLS);
    }

    /**
     * Same as startSync.
     */
    public static void start(Context context) {
        startSync(context);
    }

    private static void startAction(Context context, String action) {
        Intent intent = new Intent(context, NativeCommunicationsSyncService.class);
        intent.setAction(action);
        // One pending run per action is enough: it reads everything new when it runs.
        intent.putExtra("task_limit", 1);
        context.startService(intent);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // An intent without an action returns here, before super.onHandleIntent is reached.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        List<ConversationItem> items = new ArrayList<>();
        if (ACTION_LOAD_NATIVE_SMS_MMS.equals(intent.getAction())) {
            // One permission covers both SMS and MMS. Without it the action ends with no items,
            // but it still logs and calls super.
            if (hasPermission(Manifest.permission.READ_SMS)) {
                items.addAll(loadSms(ContactDataAccess.getNativeItemIdByMethod((byte) 5)));
                items.addAll(loadMms(ContactDataAccess.getNativeItemIdByMethod((byte) 6)));
            }
        } else if (ACTION_LOAD_NATIVE_CALLS.equals(intent.getAction())) {
            if (hasPermission(Manifest.permission.READ_CALL_LOG)) {
                items.addAll(loadCalls(ContactDataAccess.getNativeItemIdByMethod((byte) 7)));
            }
        }
        AppLogger.getInstance().info("Native sync " + intent.getAction() + ": " + items.size() + " new items");
        // Nothing is inserted when no new rows were read.
        if (!items.isEmpty()) {
            ContactDataAccess.insertConversationItemsWithNotify(items, false, false);
        }
        // Reached for every intent that has an action, including those that read nothing.
        super.onHandleIntent(intent);
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private List<ConversationItem> loadSms(long afterId) {
        List<ConversationItem> items = new ArrayList<>();
        Cursor c = null;
        try {
            // With "_id > ?" and ascending order, a stored value of 120 reads rows 121 and up,
            // oldest first; a stored 0 reads every row.
            c = getContentResolver().query(SMS_URI, new String[]{"_id", "address", "body", "date", "type", "read"},
                    "_id > ?", new String[]{String.valueOf(afterId)}, "_id ASC");
            // A null cursor ends the loop at once and the method returns an empty list.
            while (c != null && c.moveToNext()) {
                String address = c.getString(1);
                if (TextUtils.isEmpty(address)) {
                    continue;
                }
                int type = c.getInt(4);
                // Only inbox rows are incoming; sent, failed, outbox and queued rows are outgoing.
                byte direction = type == SMS_TYPE_INBOX ? (byte) 1 : (byte) 2;
                byte state;
                switch (type) {
                    case SMS_TYPE_INBOX:
                        // A read flag of 1 gives state 3 and anything else gives 5; MMS uses the
                        // same pair, and calls use the same two states.
                        state = c.getInt(5) == 1 ? (byte) 3 : (byte) 5;
                        break;
                    case SMS_TYPE_SENT:
                        state = 2;
                        break;
                    case SMS_TYPE_FAILED:
                        state = 4;
                        break;
                    case SMS_TYPE_OUTBOX:
                    case SMS_TYPE_QUEUED:
                        state = 1;
                        break;
                    // The continue below applies to the while loop, so a row of any other type is
                    // dropped without an item.
                    default:
                        // drafts are not mirrored
                        continue;
                }
                // Columns follow the projection: 0 is the id, 2 the body and 3 the date, which is
                // passed on unchanged.
                items.add(newItem(address, (byte) 5, c.getLong(0), direction, c.getString(2), c.getLong(3), 0L, false, state));
            }
        } finally {
            // Closed in finally, so the cursor is released even when the query or a read throws.
            SqliteUtils.closeQuietly(c);
        }
        return items;
    }

    private List<ConversationItem> loadMms(long afterId) {
        List<ConversationItem> items = new ArrayList<>();
        Cursor c = null;
        try {
            c = getContentResolver().query(MMS_URI, new String[]{"_id", "date", "msg_box", "read"},
                    "_id > ?", new String[]{String.valueOf(afterId)}, "_id ASC");
            while (c != null && c.moveToNext()) {
                long id = c.getLong(0);
                int box = c.getInt(2);
                boolean incoming = box == MMS_BOX_INBOX;
                // Inbox, sent, outbox and failed boxes pass; every other box is skipped.
                if (!incoming && box != MMS_BOX_SENT && box != MMS_BOX_OUTBOX && box != MMS_BOX_FAILED) {
                    // drafts are not mirrored
                    continue;
                }
                // One extra query per message; a message with no matching address row is dropped.
                String address = readMmsAddress(id, incoming ? MMS_ADDRESS_FROM : MMS_ADDRESS_TO);
                if (TextUtils.isEmpty(address)) {
                    continue;
                }
                String[] content = readMmsContent(id);
                // Outgoing states follow the SMS mapping: sent gives 2, failed gives 4, and outbox
                // gives 1.
                byte state = incoming ? (c.getInt(3) == 1 ? (byte) 3 : (byte) 5)
                        : box == MMS_BOX_SENT ? (byte) 2 : box == MMS_BOX_FAILED ? (byte) 4 : (byte) 1;
                // MMS dates are stored in seconds
                ConversationItem item = newItem(address, (byte) 6, id, incoming ? (byte) 1 : (byte) 2, content[0],
                        c.getLong(1) * 1000L, 0L, false, state);
                // The date is multiplied by 1000, so 90 seconds becomes 90000. The media uri stays
                // null when the message has no image part.
                item.setMediaUrl(content[1]);
                items.add(item);
            }
        } finally {
            SqliteUtils.closeQuietly(c);
        }
        return items;
    }

    private String readMmsAddress(long mmsId, int addressType) {
        Cursor c = null;
        try {
            c = getContentResolver().query(Uri.parse("content://mms/" + mmsId + "/addr"), new String[]{"address"},
                    "type = ?", new String[]{String.valueOf(addressType)}, null);
            // Only the first matching row is used; when there is none, the result is null.
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } finally {
            SqliteUtils.closeQuietly(c);
        }
    }

    /**
     * Returns the text of the message's text parts and the uri of its first image part.
     */
    private String[] readMmsContent(long mmsId) {
        StringBuilder text = new StringBuilder();
        String mediaUrl = null;
        Cursor c = null;
        try {
            c = getContentResolver().query(MMS_PART_URI, new String[]{"_id", "ct", "text"},
                    "mid = ?", new String[]{String.valueOf(mmsId)}, null);
            while (c != null && c.moveToNext()) {
                String contentType = c.getString(1);
                // Text parts with empty text are ignored, and several parts are joined with
                // newlines, so "Hi" and "there" give "Hi\nthere".
                if ("text/plain".equals(contentType) && !TextUtils.isEmpty(c.getString(2))) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(c.getString(2));
                } else if (mediaUrl == null && contentType != null && contentType.startsWith("image/")) {
                    // Only the first image part is kept, as MMS_PART_URI followed by a slash and
                    // the part's id.
                    mediaUrl = MMS_PART_URI + "/" + c.getLong(0);
                }
            }
        } finally {
            SqliteUtils.closeQuietly(c);
        }
        // The text is an empty string, never null, when there is no text part; mediaUrl may be
        // null.
        return new String[]{text.toString(), mediaUrl};
    }

    private List<ConversationItem> loadCalls(long afterId) {
        List<ConversationItem> items = new ArrayList<>();
        Cursor c = null;
        try {
            c = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION,
                            CallLog.Calls.TYPE, CallLog.Calls.NEW},
                    CallLog.Calls._ID + " > ?", new String[]{String.valueOf(afterId)}, CallLog.Calls._ID + " ASC");
            while (c != null && c.moveToNext()) {
                String address = c.getString(1);
                if (TextUtils.isEmpty(address)) {
                    continue;
                }
                int type = c.getInt(4);
                // Only outgoing calls are outgoing; incoming, missed and any other call type count
                // as incoming.
                byte direction = type == CallLog.Calls.OUTGOING_TYPE ? (byte) 2 : (byte) 1;
                long duration = c.getLong(3);
                // An unseen missed call counts as unread.
                byte state = type == CallLog.Calls.MISSED_TYPE && c.getInt(5) == 1 ? (byte) 5 : (byte) 3;
                // Calls carry no text. A call counts as connected when its duration is above zero,
                // so a 0-second missed call gives false.
                items.add(newItem(address, (byte) 7, c.getLong(0), direction, null, c.getLong(2), duration, duration > 0, state));
            }
        } finally {
            SqliteUtils.closeQuietly(c);
        }
        return items;
    }

    /**
     * A native item needs no server sync, so it is stored as synchronized (sync state 1). Address
     * type 1 is mobile, 2 landline, 3 anything else.
     */
    private static ConversationItem newItem(String address, byte method, long nativeId, byte direction, String text,
                                            long timestamp, long duration, boolean connected, byte state) {
        byte addressType;
        // Mobile is tested first, so a number that matches both checks gets type 1.
        if (AppConfig.PhoneValidator.isMobile(address)) {
            addressType = 1;
        } else if (AppConfig.PhoneValidator.isLandline(address)) {
            addressType = 2;
        } else {
            addressType = 3;
        }
        String e164 = AppConfig.PhoneNumberFormatter.toE164ForType(address, addressType);
        // When formatting yields null or an empty string, the raw address is stored instead.
        return new ConversationItem(TextUtils.isEmpty(e164) ? address : e164, method, nativeId, direction, text,
                (byte) 1, timestamp, duration, connected, state, addressType);
    }
}
