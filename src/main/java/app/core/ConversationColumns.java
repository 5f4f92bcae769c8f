/*
 * Describes the conversation-list cursor layout: the message projection columns followed by three
 * extra columns for the formatted timestamp, conversation user name and user photo. Static
 * accessors move the cursor to a valid position and read a fixed column index, returning a
 * sentinel when that fails. toRow and buildRow copy one row into an Object array as wide as
 * PROJECTION.
 */
package app.core;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;

public class ConversationColumns {
    public static final int FORMATTED_TIMESTAMP_COLUMN;
    public static String[] PROJECTION;
    public static final int CONVERSATION_USER_PHOTO_COLUMN;
    public static final int CONVERSATION_USER_NAME_COLUMN;

    static {
        // The extra columns take the indices just past the message columns. With n message columns
        // they sit at n, n+1 and n+2, the same order in which they are appended to PROJECTION
        // below.
        FORMATTED_TIMESTAMP_COLUMN = Projections.MessageProjection.MESSAGE_COLUMNS.length;
        CONVERSATION_USER_NAME_COLUMN = Projections.MessageProjection.MESSAGE_COLUMNS.length + 1;
        CONVERSATION_USER_PHOTO_COLUMN = Projections.MessageProjection.MESSAGE_COLUMNS.length + 2;
        ArrayList columns = new ArrayList(Arrays.asList((Object[]) Projections.MessageProjection.MESSAGE_COLUMNS));
        columns.add("formatted_timestamp");
        columns.add("conversation_user_name");
        columns.add("conversation_user_photo");
        PROJECTION = (String[]) columns.toArray(new String[columns.size()]);
    }

    /**
     * Each getter returns a sentinel when moveToValidPosition fails: -1 for ids, types, counts and
     * flags, null for strings, 0 for the date, and an empty string for the formatted timestamp.
     */
    public static long getId(Cursor cursor) {
        return SqliteUtils.moveToValidPosition(cursor) ? cursor.getLong(0) : -1L;
    }

    public static String getDisplayName(Cursor cursor) {
        return SqliteUtils.moveToValidPosition(cursor) ? cursor.getString(14) : null;
    }

    public static String getSnippet(Cursor cursor) {
        return SqliteUtils.moveToValidPosition(cursor) ? cursor.getString(4) : null;
    }

    public static int getType(Cursor cursor) {
        return SqliteUtils.moveToValidPosition(cursor) ? cursor.getInt(2) : -1;
    }

    public static String getAddress(Cursor cursor) {
        return SqliteUtils.moveToValidPosition(cursor) ? cursor.getString(9) : null;
    }

    public static String getUserPhoto(Cursor cursor) {
        return SqliteUtils.moveToValidPosition(cursor) ? cursor.getString(16) : null;
    }

    public static int getUnreadCount(Cursor cursor) {
        return SqliteUtils.moveToValidPosition(cursor) ? cursor.getInt(12) : -1;
    }

    public static String getUserName(Cursor cursor) {
        return SqliteUtils.moveToValidPosition(cursor) ? cursor.getString(13) : null;
    }

    /**
     * The value is narrowed to a byte, so a stored 255 also reads as -1, the same value as the
     * failure sentinel.
     */
    public static byte getFlags(Cursor cursor) {
        return SqliteUtils.moveToValidPosition(cursor) ? (byte) cursor.getInt(11) : -1;
    }

    public static long getTimestamp(Cursor cursor) {
        return SqliteUtils.moveToValidPosition(cursor) ? cursor.getLong(7) : -1L;
    }

    public static String getFormattedTimestamp(Cursor cursor) {
        return SqliteUtils.moveToValidPosition(cursor) ? cursor.getString(FORMATTED_TIMESTAMP_COLUMN) : "";
    }

    public static String getConversationUserName(Cursor cursor) {
        return SqliteUtils.hasRows(cursor) ? cursor.getString(CONVERSATION_USER_NAME_COLUMN) : "";
    }

    public static long getDate(Cursor cursor) {
        boolean valid = SqliteUtils.moveToValidPosition(cursor);
        return valid ? cursor.getLong(6) : 0L;
    }

    public static String getTitle(Cursor cursor) {
        boolean valid = SqliteUtils.moveToValidPosition(cursor);
        return valid ? cursor.getString(1) : null;
    }

    /**
     * Reads columns 0 through 16 of the current row without moving the cursor, so the caller must
     * have positioned it first. The arguments follow buildRow's parameter order.
     */
    public static Object[] toRow(Cursor cursor) {
        return buildRow(
                cursor.getLong(0)
                , cursor.getString(1)
                , cursor.getInt(2)
                , cursor.getInt(3)
                , cursor.getString(4)
                , cursor.getInt(5)
                , cursor.getLong(6)
                , cursor.getLong(7)
                , cursor.getInt(8)
                , cursor.getString(9)
                , cursor.getString(10)
                , cursor.getInt(11)
                , cursor.getInt(12)
                , cursor.getString(13)
                , cursor.getString(14)
                , cursor.getInt(15)
                , cursor.getString(16)
        );
    }

    public static Object[] buildRow(
            long id
            , String title
            , int type
            , int status
            , CharSequence snippet
            , int category
            , long date
            , long timestamp
            , int position
            , String address
            , String extra
            , int flags
            , int unreadCount
            , String userName
            , String displayName
            , int mode
            , String userPhoto
    ) {
        // Sized to the full PROJECTION width, but only indices 0 to 16 are filled and later slots
        // stay null. Status, type, flags, category and mode are narrowed to bytes, so a status of
        // 300, for example, is stored as 44.
        Object[] row = new Object[Projections.MessageProjection.MESSAGE_COLUMNS.length + 3];
        row[10] = extra;
        row[8] = position;
        row[1] = title;
        row[3] = (byte) status;
        row[7] = timestamp;
        row[12] = unreadCount;
        row[13] = userName;
        row[0] = id;
        row[9] = address;
        row[11] = (byte) flags;
        row[4] = snippet;
        row[2] = (byte) type;
        row[14] = displayName;
        row[5] = (byte) category;
        row[6] = date;
        row[15] = (byte) mode;
        row[16] = userPhoto;
        return row;
    }
}
