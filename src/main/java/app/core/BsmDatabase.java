/*
 * Keeps one process-wide database object over the bsm_message, bsm_brand and bsm_info tables, with
 * query methods that return cursors and modification methods that report whether any row was
 * touched. getInstance builds the instance lazily from the application context, and shutdown
 * closes it and clears it, so a later getInstance opens a fresh one. The column arrays in the
 * nested interfaces are table-qualified, so they work both in single-table queries and in the
 * message–brand join. Callers own every returned cursor and must close it. Rows with
 * display_duration 0 never expire; other rows expire once expire_time_stamp is earlier than the
 * current time.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.galvidex.textfree.call.app.TFApplication;

public class BsmDatabase extends BaseDatabase<BsmDatabase>
{
    /**
     * Shared instance. getInstance and shutdown read it without a lock, and it is assigned only
     * inside the synchronized block.
     */
    private static BsmDatabase instance;

    //**********************************
    // PUBLIC API
    //**********************************

    public static BsmDatabase getInstance()
    {
        // Double-checked creation: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from each building an instance.
        if (instance == null)
        {
            synchronized (BsmDatabase.class)
            {
                if (instance == null)
                {
                    // Uses the application context, which lives as long as the process, rather
                    // than a caller's context.
                    Context context = TFApplication.getTFApplication().getApplicationContext();
                    Preconditions2.check(BuildFlags.isDebug && context != null, "application context cannot be null!");

                    instance = new BsmDatabase(context);
                }
            }
        }

        return instance;
    }

    public static void shutdown(Context context)
    {
        if (instance != null)
        {
            // Closes through the base class, then clears the field so the next getInstance opens a
            // new database; when there is no instance, shutdown does nothing.
            instance.closeDatabase(context);
            instance = null;
        }
    }

    //**********************************
    // CONSTRUCTOR
    //**********************************

    private BsmDatabase(Context context)
    {
        // The base class receives the database label and a helper built from the context, and it
        // supplies the database field that every query below uses.
        super("bsm_db", new BsmDatabaseHelper(context));
    }

    //**********************************
    // STATIC INTERFACE
    //**********************************

    public interface MessageColumns
    {
        /**
         * This order fixes the cursor column indexes for getMessagesForThread and
         * getMessagesForBackend, so any code that reads those cursors by index must change along
         * with it.
         */
        public static final String[] COLUMNS = {
                "bsm_message._id",
                "bsm_message.backend_id",
                "bsm_message.thread_id",
                "bsm_message.inbox_preview_text",
                "bsm_message.message",
                "bsm_message.media_url",
                "bsm_message.media_path",
                "bsm_message.media_click_url",
                "bsm_message.status",
                "bsm_message.time_stamp",
                "bsm_message.display_duration",
                "bsm_message.expire_time_stamp",
                "bsm_message.appboy_metadata"};
    }

    public interface BrandColumns
    {
        public static final String[] COLUMNS = {
                "bsm_brand._id",
                "bsm_brand.backend_id",
                "bsm_brand.name",
                "bsm_brand.picture_url",
                "bsm_brand.picture_path",
                "bsm_brand.time_stamp",
                "bsm_brand.unread_count"};
    }

    public interface InfoColumns
    {
        public static final String[] COLUMNS = {
                "bsm_info._id",
                "bsm_info.backend_id",
                "bsm_info.message",
                "bsm_info.cta_text",
                "bsm_info.cta_url",
                "bsm_info.priority",
                "bsm_info.display_duration",
                "bsm_info.time_stamp",
                "bsm_info.expire_time_stamp",
                "bsm_info.report_on_app_boy"
        };
    }

    /**
     * Identity, name, picture and unread count come from bsm_brand, while the time stamp, preview
     * and text come from bsm_message; both tables' backend_id columns appear, the brand's at index
     * 1 and the message's at index 6.
     */
    public interface ThreadListColumns
    {
        public static final String[] COLUMNS = {
                "bsm_brand._id",
                "bsm_brand.backend_id",
                "bsm_brand.name",
                "bsm_brand.picture_url",
                "bsm_message.time_stamp",
                "bsm_brand.unread_count",
                "bsm_message.backend_id",
                "bsm_message.inbox_preview_text",
                "bsm_message.message"};
    }


    //**********************************
    // QUERIES
    //**********************************

    public Cursor getActiveInfo()
    {
        final long now = System.currentTimeMillis();
        // Keeps info rows that are not yet expired or that never expire; for example, at now=1000
        // a row with expire 900 and duration 5 is left out, and a row with expire 900 and duration
        // 0 is kept.
        String condition = "expire_time_stamp > ? OR display_duration = 0 ";
        String[] args = new String[]{String.valueOf(now)};

        Cursor cursor = SQLiteInstrumentation.query(database, "bsm_info",
                InfoColumns.COLUMNS, condition, args, null, null, null);

        return new LoggingCursor(this, cursor, "BSM getActiveInfo");
    }

    public Cursor getAllThreads()
    {
        // Joins the qualified column names with commas so the list can go straight into the
        // SELECT.
        String columnsImploded = TextUtils.join(",  ", ThreadListColumns.COLUMNS);

        StringBuilder queryBuilder = new StringBuilder();
        // Joins each message to its brand where thread_id equals the brand's backend_id, drops
        // rows with a null message and groups to one row per thread; the HAVING clause keeps only
        // groups whose largest time stamp is non-null and non-zero, because SQLite reads the MAX
        // result as a truth value.
        queryBuilder.append("SELECT ")
                .append(columnsImploded)
                .append(" FROM ")
                .append("bsm_message")
                .append(" INNER JOIN ")
                .append("bsm_brand")
                .append(" ON ")
                .append("bsm_message.thread_id")
                .append(" = ")
                .append("bsm_brand.backend_id")
                .append(" WHERE ")
                .append("message")
                .append(" NOT NULL")
                .append(" GROUP BY ")
                .append("bsm_message.thread_id")
                .append(" HAVING ")
                .append("MAX(bsm_message.time_stamp)");
        String query = queryBuilder.toString();

        // No bound arguments are needed, since the query is built only from constants.
        Cursor cursor = SQLiteInstrumentation.rawQuery(database, query, null);

        return new LoggingCursor(this, cursor, "BSM getAllThreads");
    }

    public Cursor getMessagesForThread(String messageId)
    {
        String whereClause = "thread_id = ?";
        // The argument is matched against thread_id, so callers pass a thread id; a null argument
        // becomes the string "null" through String.valueOf.
        String[] whereArgs = new String[]{String.valueOf(messageId)};

        Cursor cursor = SQLiteInstrumentation.query(database, "bsm_message", MessageColumns.COLUMNS,
                whereClause, whereArgs, null, null, null);

        String logMessage = "BSM getAllBSMMessagesForThread id: " + messageId;

        return new LoggingCursor(this, cursor, logMessage);
    }

    public Cursor getBrand(String backendId)
    {
        String[] args = {backendId};
        String whereClause = "backend_id = ?";

        // Returned without the logging wrapper, unlike the three reads above.
        return SQLiteInstrumentation.query(database, "bsm_brand", BrandColumns.COLUMNS,
                whereClause, args, null, null, null);
    }

    public Cursor findBrandByName(String name)
    {
        String[] args = {name};
        // Only the stored name is trimmed and the argument is compared as given, so an argument
        // with leading or trailing spaces matches no row.
        String whereClause = "trim(name) = ?";

        return SQLiteInstrumentation.query(database, "bsm_brand", BrandColumns.COLUMNS,
                whereClause, args, null, null, null);
    }

    public Cursor getTotalUnreadCount()
    {
        StringBuilder builder = new StringBuilder();
        // Builds the single column expression SUM ( unread_count ), which gives one row; SQL's SUM
        // yields NULL rather than 0 when bsm_brand is empty.
        builder.append("SUM ( ");
        builder.append("unread_count");
        builder.append(" )");

        String[] columns = {builder.toString()};

        return SQLiteInstrumentation.query(database, "bsm_brand", columns,
                null, null, null, null, null);
    }

    public Cursor getMessagesForBackend(String messageId)
    {
        // Matches the message's own backend_id, not its thread.
        String whereClause = "backend_id = ? ";
        String[] whereArgs = new String[]{String.valueOf(messageId)};

        return SQLiteInstrumentation.query(database, "bsm_message", MessageColumns.COLUMNS,
                whereClause, whereArgs, null, null, null);
    }

    public Cursor getMediaPath(long messageId)
    {
        String whereClause = "_id = ?";
        String[] whereArgs = new String[]{String.valueOf(messageId)};
        String[] columns = {"media_path"};

        return SQLiteInstrumentation.query(database, "bsm_message", columns, whereClause, whereArgs,
                null, null, null);
    }

    public Cursor getMessageStatus(long messageId)
    {
        String whereClause = "_id = ?";
        String[] whereArgs = new String[]{String.valueOf(messageId)};
        String[] columns = {"status"};

        return SQLiteInstrumentation.query(database, "bsm_message", columns, whereClause, whereArgs,
                null, null, null);
    }

    //**********************************
    // MODIFICATIONS
    //**********************************

    public boolean insertBrand(String backendId, String brandName, String brandPictureUrl, long timeStamp)
    {
        ContentValues values = new ContentValues();
        values.put("backend_id", backendId);
        values.put("name", brandName);
        values.put("picture_url", brandPictureUrl);
        values.put("time_stamp", timeStamp);

        // SQLite insert returns -1 on failure and otherwise the new row id, so a result above 0
        // means a row was added; unread_count is left unset here.
        return SQLiteInstrumentation.insert(database, "bsm_brand", null, values) > 0;
    }

    public boolean insertMessage(
            String backendId,
            String threadId,
            String inboxPreviewText,
            String messageText,
            String mediaUrl,
            String clickUrl,
            long timeStamp,
            int duration,
            long expireTimeStamp,
            AppboyNativeMessage appboyNativeMessage)
    {
        ContentValues values = new ContentValues();
        values.put("backend_id", backendId);
        values.put("thread_id", threadId);
        values.put("inbox_preview_text", inboxPreviewText);
        values.put("message", messageText);
        values.put("media_url", mediaUrl);
        values.put("media_click_url", clickUrl);
        // New messages start at status 1, the value that hasPendingMessages counts as pending.
        values.put("status", 1);
        values.put("time_stamp", timeStamp);
        values.put("display_duration", duration);
        values.put("expire_time_stamp", expireTimeStamp);

        // appboy_metadata is written only when a message object is passed; otherwise the column
        // stays unset.
        if (appboyNativeMessage != null)
            values.put("appboy_metadata", appboyNativeMessage.toJsonString());

        return SQLiteInstrumentation.insert(database, "bsm_message", null, values) > 0;
    }

    boolean insertInfo(BsmInfo bsmInfo)
    {
        ContentValues values = new ContentValues();
        values.put("backend_id", bsmInfo.getBackendId());
        values.put("message", bsmInfo.getMessage());
        values.put("cta_text", bsmInfo.getCtaText());
        values.put("cta_url", bsmInfo.getCtaUrl());
        values.put("priority", bsmInfo.getPriority());
        values.put("display_duration", bsmInfo.getDuration());
        values.put("time_stamp", bsmInfo.getTimeStamp());
        values.put("expire_time_stamp",
                bsmInfo.getTimeStampExpiration());
        values.put("report_on_app_boy", bsmInfo.isReportOnAppBoy() ? 1 : 0);

        // Overwrite an existing row on conflict instead of failing
        return SQLiteInstrumentation.insertWithOnConflict(database, "bsm_info",
                null, values, SQLiteDatabase.CONFLICT_REPLACE) > 0;
    }

    public boolean updateMessage(
            String backendId,
            String threadId,
            String inboxPreviewText,
            String messageText,
            String mediaUrl,
            String clickUrl,
            long timeStamp,
            int duration,
            long expireTimeStamp,
            AppboyNativeMessage appboyNativeMessage)
    {
        ContentValues values = new ContentValues();
        values.put("backend_id", backendId);
        values.put("thread_id", threadId);
        values.put("inbox_preview_text", inboxPreviewText);
        values.put("message", messageText);
        values.put("media_url", mediaUrl);
        values.put("media_click_url", clickUrl);
        // Status is reset to 1 here as well, so rewriting a message whose status was changed
        // returns it to pending.
        values.put("status", 1);
        values.put("time_stamp", timeStamp);
        values.put("display_duration", duration);
        values.put("expire_time_stamp", expireTimeStamp);

        if (appboyNativeMessage != null)
            values.put("appboy_metadata", appboyNativeMessage.toJsonString());

        // Matches on backend_id, so every row that shares the id is rewritten; the method returns
        // false when no row has it.
        String whereClause = "backend_id = ?";
        String[] whereArgs = {String.valueOf(backendId)};

        int rowsUpdated = SQLiteInstrumentation.update(database, "bsm_message",
                values, whereClause, whereArgs);

        return rowsUpdated > 0;
    }

    public int deleteExpiredInfo()
    {
        // Mirrors getActiveInfo. At now=1000, a row with expire 999 and duration 5 is deleted,
        // while a row with expire exactly 1000 is neither active nor deleted until a later call.
        String condition = "expire_time_stamp < ? AND display_duration > 0 ";

        final long now = System.currentTimeMillis();
        String[] args = {String.valueOf(now)};

        return SQLiteInstrumentation.delete(database, "bsm_info", condition, args);
    }

    public int deleteInfoForBackend(String backendId)
    {
        String condition = "backend_id = ? ";
        String[] args = {String.valueOf(backendId)};

        return SQLiteInstrumentation.delete(database, "bsm_info", condition, args);
    }

    public void deleteExpiredMessages()
    {
        // Uses the same expiry rule as deleteExpiredInfo, but applies it to messages and discards
        // the deleted-row count.
        String condition = "expire_time_stamp < ? AND display_duration > 0 ";

        final long now = System.currentTimeMillis();
        String[] args = {String.valueOf(now)};

        SQLiteInstrumentation.delete(database, "bsm_message", condition, args);
    }

    public boolean hasPendingMessages(String threadId)
    {
        String whereClause = "thread_id = ? AND status = ?";
        // Counts only this thread's messages that are still at status 1.
        String[] whereArgs = {threadId, String.valueOf(1)};
        String[] columns = {"status"};

        Cursor cursor = null;

        try
        {
            cursor = SQLiteInstrumentation.query(database, "bsm_message", columns, whereClause, whereArgs,
                    null, null, null);

            // A null cursor counts as no pending messages, and the finally block closes the cursor
            // whether the count succeeds or throws.
            return !(cursor == null) && cursor.getCount() > 0;
        } finally
        {
            SqliteUtils.closeQuietly(cursor);
        }
    }

    public boolean deleteMessage(int uid)
    {
        String whereClause = "_id = ? ";
        String[] whereArgs = new String[]{String.valueOf(uid)};

        return SQLiteInstrumentation.delete(database, "bsm_message",
                whereClause, whereArgs) > 0;
    }

    public boolean deleteMessagesForThread(String threadId)
    {
        String whereClause = "thread_id = ? ";
        String[] whereArgs = new String[]{threadId};

        return SQLiteInstrumentation.delete(database, "bsm_message", whereClause, whereArgs) > 0;
    }

    public boolean deleteBrand(String threadId)
    {
        // The argument is compared with the brand's backend_id, which messages store as thread_id
        // (see the join in getAllThreads); this removes only the brand row, and
        // deleteMessagesForThread removes its messages.
        String whereClause = "backend_id = ? ";
        String[] whereArgs = new String[]{threadId};

        return SQLiteInstrumentation.delete(database, "bsm_brand",
                whereClause, whereArgs) > 0;
    }

    public boolean updateMessageStatusForThread(String threadId, int status)
    {
        ContentValues values = new ContentValues();
        // Sets the same status on every message in the thread and returns false when the thread
        // has no messages.
        values.put("status", status);

        String whereClause = "thread_id = ?";
        String[] whereArgs = new String[]{threadId};

        return SQLiteInstrumentation.update(database, "bsm_message",
                values, whereClause, whereArgs) > 0;
    }

    public boolean updateMessageStatus(long uid, int status)
    {
        ContentValues values = new ContentValues();
        values.put("status", status);

        String whereClause = "_id = ?";
        String[] whereArgs = new String[]{String.valueOf(uid)};

        return SQLiteInstrumentation.update(database, "bsm_message",
                values, whereClause, whereArgs) > 0;
    }

    public boolean updateBrand(String backendId, String brandName, String pictureUrl, long timeStamp)
    {
        // Unlike insertBrand, this leaves backend_id and unread_count unchanged.
        ContentValues values = new ContentValues();
        values.put("name", brandName);
        values.put("time_stamp", String.valueOf(timeStamp));
        values.put("picture_url", pictureUrl);

        String whereClause = "backend_id = ?";
        String[] whereArgs = new String[]{backendId};

        return SQLiteInstrumentation.update(database, "bsm_brand",
                values, whereClause, whereArgs) > 0;
    }

    public boolean updateMediaPath(long uid, String path)
    {
        ContentValues values = new ContentValues();
        values.put("media_path", path);

        String whereClause = "_id = ?";
        String[] whereArgs = new String[]{String.valueOf(uid)};

        return SQLiteInstrumentation.update(database, "bsm_message",
                values, whereClause, whereArgs) > 0;
    }

    public boolean updateBrandPicture(String backendId, String pictureUrl)
    {
        ContentValues values = new ContentValues();
        String whereClause = "backend_id = ?";
        String[] whereArgs = new String[]{backendId};
        // Only picture_url changes; the name and time stamp keep their values.
        values.put("picture_url", pictureUrl);

        return SQLiteInstrumentation.update(database, "bsm_brand",
                values, whereClause, whereArgs) > 0;
    }

    public boolean promoteStatusThreeToTwo()
    {
        ContentValues values = new ContentValues();
        // Moves every message at status 3 to status 2 in one update and returns false when no
        // message was at 3.
        values.put("status", 2);

        String whereClause = "status = ?";
        String[] whereArgs = new String[]{String.valueOf(3)};

        return SQLiteInstrumentation.update(database, "bsm_message",
                values, whereClause, whereArgs) > 0;
    }

}
