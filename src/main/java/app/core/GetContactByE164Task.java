package app.core;

import android.database.Cursor;

/**
 * Reads the first company contact (by first name) stored for an E.164 address, or null when there
 * is none. Columns follow Projections.ServerContactProjection.SERVER_CONTACT_COLUMNS.
 */
final class GetContactByE164Task implements Task<AccountContact> {
    final String addressE164;

    GetContactByE164Task(String addressE164) {
        this.addressE164 = addressE164;
    }

    @Override
    public AccountContact execute() {
        Cursor cursor = null;
        try {
            cursor = MessagingDatabase.getInstance().getCompanyContactByE164(addressE164);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // 5, 6, 7: server first name, last name, picture URL; 1: E.164 address; 14: job title;
            // 13: company email; 15: company server id.
            return new AccountContact(cursor.getString(5), cursor.getString(6), cursor.getString(7),
                    cursor.getString(1), cursor.getString(14), cursor.getString(13), null, cursor.getString(15));
        } finally {
            SqliteUtils.closeQuietly(cursor);
        }
    }
}
