package app.core;

import android.database.Cursor;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.List;

/**
 * Static access to the BSM store (branded threads, their messages and info bars). Each call opens
 * BsmDatabase for its own work and releases it afterwards. Message status 1 is new, 2 read and 3
 * downloading.
 */
public final class BsmDao {

    private BsmDao() {
    }

    /**
     * Inserts brands that are not stored yet and updates the others. Returns the brand whose
     * backend id or name (a pending push names the brand either way) is visibleBackendId, or null
     * when none of them has it.
     */
    public static BsmThread upsertBrands(List<BsmThread> brands, String visibleBackendId) {
        if (brands == null || brands.isEmpty()) {
            return null;
        }
        BsmDatabase db = BsmDatabase.getInstance();
        try {
            db.open();
            BsmThread visible = null;
            for (BsmThread brand : brands) {
                if (!db.updateBrand(brand.getBackendId(), brand.getName(), brand.getPictureUrl(), brand.getTimeStamp())) {
                    db.insertBrand(brand.getBackendId(), brand.getName(), brand.getPictureUrl(), brand.getTimeStamp());
                }
                if (visibleBackendId != null && (visibleBackendId.equals(brand.getBackendId())
                    || visibleBackendId.trim().equals(brand.getName()))) {
                    visible = brand;
                }
            }
            return visible;
        } finally {
            SqliteUtils.releaseQuietly(db);
        }
    }

    /**
     * Updates the messages already stored under their backend id and inserts the others.
     */
    public static void upsertMessages(List<BsmConversationItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        BsmDatabase db = BsmDatabase.getInstance();
        try {
            db.open();
            for (BsmConversationItem item : items) {
                boolean updated = db.updateMessage(item.getBackendId(), item.getThreadId(), item.getInboxPreview(),
                        item.getMessageText(), item.getMediaUrl(), item.getMediaClickUrl(), item.getTimestamp(),
                        item.getDisplayDuration(), item.getTimestampExpiration(), item.getAppBoyNativeMessage());
                if (!updated) {
                    db.insertMessage(item.getBackendId(), item.getThreadId(), item.getInboxPreview(),
                            item.getMessageText(), item.getMediaUrl(), item.getMediaClickUrl(), item.getTimestamp(),
                            item.getDisplayDuration(), item.getTimestampExpiration(), item.getAppBoyNativeMessage());
                }
            }
        } finally {
            SqliteUtils.releaseQuietly(db);
        }
    }

    /**
     * Stores the info bar, replacing one with the same backend id.
     */
    public static boolean upsertInfobar(BsmInfo info) {
        BsmDatabase db = BsmDatabase.getInstance();
        try {
            db.open();
            return db.insertInfo(info);
        } finally {
            SqliteUtils.releaseQuietly(db);
        }
    }

    /**
     * Stores the info bar and tells whether it was written.
     */
    public static boolean containsInfo(BsmInfo info) {
        return upsertInfobar(info);
    }

    /**
     * Removes the info bar stored under this backend id.
     */
    public static int notifyUnreadBrand(String backendId) {
        BsmDatabase db = BsmDatabase.getInstance();
        try {
            db.open();
            return db.deleteInfoForBackend(backendId);
        } finally {
            SqliteUtils.releaseQuietly(db);
        }
    }

    public static BsmThread getBrandByName(String name) {
        if (name == null) {
            return null;
        }
        BsmDatabase db = BsmDatabase.getInstance();
        Cursor cursor = null;
        try {
            db.open();
            cursor = db.findBrandByName(name.trim());
            return cursor != null && cursor.moveToFirst() ? readBrand(cursor) : null;
        } finally {
            SqliteUtils.closeQuietly(cursor);
            SqliteUtils.releaseQuietly(db);
        }
    }

    public static BsmThread getBrand(String backendId) {
        if (backendId == null) {
            return null;
        }
        BsmDatabase db = BsmDatabase.getInstance();
        Cursor cursor = null;
        try {
            db.open();
            cursor = db.getBrand(backendId);
            return cursor != null && cursor.moveToFirst() ? readBrand(cursor) : null;
        } finally {
            SqliteUtils.closeQuietly(cursor);
            SqliteUtils.releaseQuietly(db);
        }
    }

    /**
     * Stores a new picture url for the brand.
     */
    public static boolean updateThreadStatus(String backendId, String pictureUrl) {
        BsmDatabase db = BsmDatabase.getInstance();
        try {
            db.open();
            return db.updateBrandPicture(backendId, pictureUrl);
        } finally {
            SqliteUtils.releaseQuietly(db);
        }
    }

    /**
     * Marks the thread's messages read.
     */
    public static boolean markBrandRead(String threadId) {
        if (TextUtils.isEmpty(threadId)) {
            return false;
        }
        BsmDatabase db = BsmDatabase.getInstance();
        try {
            db.open();
            return db.hasPendingMessages(threadId) && db.updateMessageStatusForThread(threadId, 2);
        } finally {
            SqliteUtils.releaseQuietly(db);
        }
    }

    public static boolean clearMessages(String threadId) {
        BsmDatabase db = BsmDatabase.getInstance();
        try {
            db.open();
            return db.deleteMessagesForThread(threadId);
        } finally {
            SqliteUtils.releaseQuietly(db);
        }
    }

    public static boolean deleteMessage(long messageId) {
        BsmDatabase db = BsmDatabase.getInstance();
        try {
            db.open();
            return db.deleteMessage((int) messageId);
        } finally {
            SqliteUtils.releaseQuietly(db);
        }
    }

    public static boolean deleteBrand(String backendId) {
        BsmDatabase db = BsmDatabase.getInstance();
        try {
            db.open();
            return db.deleteBrand(backendId);
        } finally {
            SqliteUtils.releaseQuietly(db);
        }
    }

    /**
     * Removes every stored message, brand and info bar.
     */
    public static void clearAll() {
        BsmDatabase db = BsmDatabase.getInstance();
        try {
            db.open();
            SQLiteInstrumentation.delete(db.database, "bsm_message", null, null);
            SQLiteInstrumentation.delete(db.database, "bsm_brand", null, null);
            SQLiteInstrumentation.delete(db.database, "bsm_info", null, null);
        } finally {
            SqliteUtils.releaseQuietly(db);
        }
    }

    /**
     * Removes the expired messages and info bars.
     */
    public static void purgeExpired() {
        BsmDatabase db = BsmDatabase.getInstance();
        try {
            db.open();
            db.deleteExpiredMessages();
            db.deleteExpiredInfo();
        } finally {
            SqliteUtils.releaseQuietly(db);
        }
    }

    /**
     * Messages left in the downloading status by an interrupted download go back to read.
     */
    public static boolean notifyUnreadAll() {
        BsmDatabase db = BsmDatabase.getInstance();
        try {
            db.open();
            return db.promoteStatusThreeToTwo();
        } finally {
            SqliteUtils.releaseQuietly(db);
        }
    }

    /**
     * Returns the message's status, or 0 when the message is not stored.
     */
    public static byte getConversationItemState(long messageId) {
        BsmDatabase db = BsmDatabase.getInstance();
        Cursor cursor = null;
        try {
            db.open();
            cursor = db.getMessageStatus(messageId);
            return cursor != null && cursor.moveToFirst() ? (byte) cursor.getInt(0) : 0;
        } finally {
            SqliteUtils.closeQuietly(cursor);
            SqliteUtils.releaseQuietly(db);
        }
    }

    public static String getLocalMediaPath(long messageId) {
        BsmDatabase db = BsmDatabase.getInstance();
        Cursor cursor = null;
        try {
            db.open();
            cursor = db.getMediaPath(messageId);
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            SqliteUtils.closeQuietly(cursor);
            SqliteUtils.releaseQuietly(db);
        }
    }

    public static boolean updateMessageStatus(long messageId, int status) {
        BsmDatabase db = BsmDatabase.getInstance();
        try {
            db.open();
            return db.updateMessageStatus(messageId, status);
        } finally {
            SqliteUtils.releaseQuietly(db);
        }
    }

    /**
     * Stores the local path of the message's downloaded media.
     */
    public static boolean updateMessageText(long messageId, String localPath) {
        BsmDatabase db = BsmDatabase.getInstance();
        try {
            db.open();
            return db.updateMediaPath(messageId, localPath);
        } finally {
            SqliteUtils.releaseQuietly(db);
        }
    }

    /**
     * Reads a row of BsmDatabase.BrandColumns; unread_count goes into the thread's flags.
     */
    private static BsmThread readBrand(Cursor cursor) {
        return new BsmThread(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getLong(5), cursor.getInt(6));
    }
}
