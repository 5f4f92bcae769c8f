/*
 * Runs one lookup on the shared MessagingDatabase and returns column 0 of the first row; the
 * cursor is closed in finally whether the method returns or throws.
 */
package app.core;

import android.database.Cursor;

/**
 * The carrier info stored for an E.164 address, or null.
 */
final class GetCarrierInfoTask implements Task<String> {
    final String addressE164;

    GetCarrierInfoTask(String addressE164) {
        this.addressE164 = addressE164;
    }

    @Override
    public String execute() {
        Cursor cursor = null;
        try {
            cursor = MessagingDatabase.getInstance().getCarrierInfo(addressE164);
            // A null cursor or one with no rows gives null.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            SqliteUtils.closeQuietly(cursor);
        }
    }
}
