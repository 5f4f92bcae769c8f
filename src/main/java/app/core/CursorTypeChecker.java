package app.core;

import android.database.Cursor;
import android.text.TextUtils;

/**
 * Reads what kind of thread a row of the inbox view is. The column indices follow the inbox view
 * of DatabaseHelper: native_contact_id is column 14, thread_type 16, salesforce_id 23 and
 * company_server_id 24.
 */
public final class CursorTypeChecker {

    private CursorTypeChecker() {
    }

    /**
     * A group thread (thread_type 1). Its swipe options depend on whether the group is still
     * active, and it has no hold-to-call action.
     */
    public static boolean isMissedCallLog(Cursor cursor) {
        return cursor.getInt(16) == 1;
    }

    /**
     * The address belongs to a contact of the device's address book. Group rows report -1 and
     * unknown numbers NULL.
     */
    public static boolean isGroupCall(Cursor cursor) {
        return cursor.getLong(14) > 0;
    }

    /**
     * The address belongs to a Salesforce contact.
     */
    public static boolean isBlocked(Cursor cursor) {
        return !TextUtils.isEmpty(cursor.getString(23));
    }

    /**
     * The address belongs to a company directory contact.
     */
    public static boolean isVoicemail(Cursor cursor) {
        return !TextUtils.isEmpty(cursor.getString(24));
    }
}
