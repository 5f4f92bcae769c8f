/*
 * Combines three inbox sources into one MultiCursor: all contacts, the unexpired ad entries from
 * NativeAdStore, and all threads from BsmDatabase. Each source cursor is also kept in a field, so
 * callers can reach it after loading through the getters. Both stores are opened before they are
 * queried and released in a finally block. The cursors themselves are not closed here, because the
 * MultiCursor still reads from them.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;

import com.galvidex.textfree.call.app.TFApplication;

public class InboxCursorLoader extends AsyncLoader {
    private Cursor groupCursor;
    private Cursor contactCursor;
    private Cursor settingsCursor;

    public InboxCursorLoader(final Context context) {
        super(context);
    }

    @Override
    public Cursor loadCursor() {
        BsmDatabase bsmDatabaseInstance = null;
        NativeAdStore nativeAdStore = null;

        try {
            contactCursor = ContactDataAccess.queryAll();

            nativeAdStore = NativeAdStore.getInstance(getContext());
            nativeAdStore.open();

            settingsCursor = nativeAdStore.getUnexpiredAds();

            bsmDatabaseInstance = BsmDatabase.getInstance();
            bsmDatabaseInstance.open();
            groupCursor = bsmDatabaseInstance.getAllThreads();

            // The int array has one entry per cursor, in the same order as the cursor array.
            final MultiCursor multiCursor = new MultiCursor(
                    new Cursor[]{contactCursor, groupCursor, settingsCursor},
                    new int[]{22, 4, 2});

            return multiCursor;

        } finally {
            TFApplication.getTFApplication().getPreferencesStore().releaseQuietly(nativeAdStore);
            SqliteUtils.releaseQuietly(bsmDatabaseInstance);
        }
    }

    @Override
    public Object load() {
        return loadCursor();
    }

    /**
     * Returns null until loadCursor() has run; the other two getters behave the same way.
     */
    public Cursor getGroupCursor() {
        return groupCursor;
    }

    public Cursor getSettingsCursor() {
        return settingsCursor;
    }

    public Cursor getContactCursor() {
        return contactCursor;
    }
}
