/*
 * Creates and migrates the app's SQLite database. A fresh install runs createSchema to build the
 * tables, indexes, latest-item trigger and the inbox and addressing views. onUpgrade walks a
 * fall-through switch from the stored version up to VERSION, then always drops and rebuilds both
 * views. The upgrade steps add columns, number pinned favorites, turn legacy message tables into
 * ConversationItem objects for PingerCommunicationsService, and rebuild contacts and threads
 * around E164 addresses from saved favorites, server contacts and the device contacts provider.
 * The nested ContactQueries class holds the per-table queries, inserts and updates those steps
 * call, and most statements pass through an instanceof branch that picks the plain SQLiteDatabase
 * call or the SQLiteInstrumentation wrapper with the same arguments.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.contacts.ContactsSyncService;
import com.galvidex.textfree.call.messages.PingerCommunicationsService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.core.DatabaseSchema.ConversationItemTable.ConversationItemColumn;
import app.core.DatabaseSchema.ContactAddressTable.ContactAddressColumn;
import app.core.DatabaseSchema.GroupMembersTable.GroupMemberColumn;
import app.core.DatabaseSchema.NewThreadTable.NewThreadColumn;
import app.core.DatabaseSchema.TilesTable.TileColumn;
import app.core.DatabaseSchema.ThreadTable.ThreadColumn;
import app.core.DatabaseSchema.GroupsTable.GroupColumn;
import app.core.DatabaseSchema.UserInfoTable.UserInfoColumn;
import app.core.DatabaseSchema.PurchasesTable.PurchaseColumn;
import app.core.DatabaseSchema.ErrorReportsTable.ErrorReportColumn;
import app.core.Projections.ConversationItemMediaProjection;
import app.core.Projections.ThreadSummaryProjection;
import app.core.Projections.ContactFlagsProjection;
import app.core.Projections.ContactSummaryProjection;
import app.core.Projections.ServerContactBaseProjection;
import app.core.Projections.DisplayNameOrAddressExpression;
import app.core.Projections.ContactImageUriExpression;
import app.core.Projections.ContactAddressExpression;
import app.core.Projections.AddressFallbackExpression;
import app.core.Projections.NativeOrServerNameExpression;
import app.core.Projections.GroupMemberCountExpression;
import app.core.Projections.DisplayNameFallbackExpression;

public class DatabaseHelper extends DatabaseHelperBase {

    /**
     * Schema version handed to the base helper. The highest case in onUpgrade is 15, so raising
     * this value needs a new case placed after 15 and before its break, or the new step never
     * runs.
     */
    private static final int VERSION = 16;
    /**
     * Byte table read by decodeString; the static initializer assigns it as its first step, before
     * decodeString is called.
     */
    private static final byte[] decoded;
    /**
     * Database file name handed to the base constructor; it is chosen in the static initializer
     * below and depends on the build SKU.
     */
    public static String DATABASE_NAME;

    static {
        decoded = new byte[]{38, 33, 0, -25, 17, -17, 6, 16, -10, 15, 2};
        // TFA builds use a fixed name; every other SKU derives the name from the byte table.
        if (SkuManager.getInstance().getSku() == SkuManager.BuildSku.TFA) {
            DATABASE_NAME = "tfa";
        } else {
            byte first = decoded[2];
            // The same table byte is passed as seed, offset and length, widened to int and short;
            // intern() returns the pooled canonical instance of the result.
            DATABASE_NAME = decodeString(first, first, first).intern();
        }
    }

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onOpen(final SQLiteDatabase db) {
        AppLogger.getInstance().info("Db version = " + db.getVersion());
        super.onOpen(db);

        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("PRAGMA foreign_keys = ON");
            } else {
                SQLiteInstrumentation.execSQL(db, "PRAGMA foreign_keys = ON");
            }
        }
    }

    /**
     * A new database gets the current schema in one pass, so none of the onUpgrade steps run for
     * it.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        createSchema(db);
    }

    /**
     * Tables come first because the indexes, trigger and views all name them; views come last
     * because they join several tables. migrateMessages also calls this after dropping the legacy
     * tables.
     */
    private void createSchema(final SQLiteDatabase db) {
        createTables(db);
        createIndexes(db);
        createTriggers(db);
        createViews(db);
    }

    /**
     * Steps run in ascending order through deliberate fall-through. A database at version 5 runs
     * addOrganizationNameColumn, addPinnedPositionColumn, migrateContactsAndThreads,
     * addCompanyServerIdColumn, addSalesforceColumns and addLocalVideoPathColumn, while one at 15
     * runs only addLocalVideoPathColumn. Any other old version, such as 16, matches default and
     * runs no step, but still gets both views rebuilt below.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        AppLogger.getInstance().info("Upgrading db from version = " + oldVersion + " to version = " + newVersion);

        switch (oldVersion) {
            case 1:
            case 2:
                // hasGroupsTable returns true when no groups table exists yet. Only databases that
                // still lack it have their legacy messages moved; those that already have one fall
                // straight through.
                if (hasGroupsTable(db)) {
                    migrateMessages(db);
                }
            case 3:
                // Databases at 1 or 2 fall into this case but skip the trigger, so only a database
                // that started at 3 recreates it.
                if (oldVersion != 1 && oldVersion != 2) {
                    recreateContactDeleteTrigger(db);
                }
            case 4:
                // From 4 on, is_favorite is added and missing threads are inserted before the
                // pinned-position step, which selects favorites by that column.
                upgradeFavorites(db);
            case 5:
                addOrganizationNameColumn(db);
            case 6:
                addPinnedPositionColumn(db);
            case 7:
            case 8:
                // Versions 7 and 8, and every older one through fall-through, rebuild contacts and
                // threads around E164 addresses. The pin maps read in this step rely on the
                // favorite and pinned columns that the earlier cases add.
                migrateContactsAndThreads(db);
            case 9:
                addCompanyServerIdColumn(db);
            case 10:
            case 11:
                // Versions 10 and 11 share this step; older versions reach it by falling through
                // the cases above.
                addSalesforceColumns(db);
            case 12:
            case 13:
            case 14:
            case 15:
                // addLocalVideoPathColumn checks for the column first, so running it on a table
                // that already has the column does nothing.
                addLocalVideoPathColumn(db);
                break;
            default:
                break;
        }

        // Views are always dropped and recreated
        dropView(db, "inbox");
        // createViews issues plain CREATE VIEW statements, which SQLite rejects when a view of
        // that name already exists. Both drops must therefore come first. Rebuilding also lets the
        // views pick up columns that the steps above added.
        dropView(db, "addressing");
        createViews(db);
    }

    /**
     * Unlike the other column additions, this one appends the column constant itself to the ALTER
     * statement, so that constant's string form must be a valid column definition. The
     * tableHasColumn check keeps it from being added twice.
     */
    private void addLocalVideoPathColumn(SQLiteDatabase db) {
        if (!SqliteUtils.tableHasColumn(db, "conversation_item", ConversationItemColumn.LOCAL_VIDEO_PATH.getColumnName())) {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE conversation_item ADD " + ConversationItemColumn.LOCAL_VIDEO_PATH);
            } else {
                SQLiteInstrumentation.execSQL(db, "ALTER TABLE conversation_item ADD " + ConversationItemColumn.LOCAL_VIDEO_PATH);
            }
        }
    }

    private void addCompanyServerIdColumn(SQLiteDatabase db) {
        addColumn(db, "contact_address", ContactAddressColumn.COMPANY_SERVER_ID.getColumnName(), ContactAddressColumn.COMPANY_SERVER_ID.getColumnType());
    }

    /**
     * Adds the Salesforce id, Salesforce company name and contact type columns, then an index on
     * the Salesforce id. createIndexes builds the same index for new databases, so upgraded and
     * fresh databases both end with it.
     */
    private void addSalesforceColumns(SQLiteDatabase db) {
        addColumn(db, "contact_address", ContactAddressColumn.SALESFORCE_ID.getColumnName(), ContactAddressColumn.SALESFORCE_ID.getColumnType());
        addColumn(db, "contact_address", ContactAddressColumn.SALESFORCE_COMPANY_NAME.getColumnName(), ContactAddressColumn.SALESFORCE_COMPANY_NAME.getColumnType());
        addColumn(db, "contact_address", ContactAddressColumn.CONTACT_TYPE.getColumnName(), ContactAddressColumn.CONTACT_TYPE.getColumnType());

        String salesforceIndex = SqliteUtils.createSingleColumnIndexSql(false, "contact_address", ContactAddressColumn.SALESFORCE_ID.getColumnName(), null);
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(salesforceIndex);
        } else {
            SQLiteInstrumentation.execSQL(db, salesforceIndex);
        }
    }

    /**
     * Runs only when the pinned column is missing. Inside one transaction it adds the pinned and
     * carrier columns and numbers existing favorites 0, 1, 2 and on in case-insensitive order of
     * display_name_or_address: favorites named bob, Alice and carol get 1, 0 and 2. If a step
     * throws, endTransaction runs without setTransactionSuccessful and the transaction is not
     * committed.
     */
    private void addPinnedPositionColumn(SQLiteDatabase db) {
        if (!SqliteUtils.tableHasColumn(db, "contact_address", ContactAddressColumn.PINNED_POSITION.getColumnName())) {
            db.beginTransaction();
            try {
                addColumn(db, "contact_address", ContactAddressColumn.PINNED_POSITION.getColumnName(), ContactAddressColumn.PINNED_POSITION.getColumnType());
                addColumn(db, "contact_address", ContactAddressColumn.CARRIER_INFO.getColumnName(), ContactAddressColumn.CARRIER_INFO.getColumnType());

                // Next pin to hand out; it is incremented after each favorite is written.
                int position = 0;
                Cursor favorites;
                if (!(db instanceof SQLiteDatabase)) {
                    // The ORDER BY names the display_name_or_address alias that CONTACT_PROJECTION
                    // defines, so that projection must keep the alias.
                    favorites = db.query("contact_address", ContactQueries.ContactProjection.CONTACT_PROJECTION, ContactAddressColumn.IS_FAVORITE.getColumnName() + " = 1", null, null, null, "display_name_or_address" + " COLLATE NOCASE ");
                } else {
                    favorites = SQLiteInstrumentation.query(db, "contact_address", ContactQueries.ContactProjection.CONTACT_PROJECTION, ContactAddressColumn.IS_FAVORITE.getColumnName() + " = 1", null, null, null, "display_name_or_address" + " COLLATE NOCASE ");
                }
                if (favorites != null) {
                    while (favorites.moveToNext()) {
                        final ContentValues updateValues = new ContentValues();
                        updateValues.put(ContactAddressColumn.PINNED_POSITION.getColumnName(), position++);
                        if (!(db instanceof SQLiteDatabase)) {
                            // Column 0 of CONTACT_PROJECTION is the row id aliased as _id, which
                            // selects the row to update.
                            db.update("contact_address", updateValues, ContactAddressColumn.ID.getColumnName() + " = ?", new String[]{String.valueOf(favorites.getLong(0))});
                        } else {
                            SQLiteInstrumentation.update(db, "contact_address", updateValues, ContactAddressColumn.ID.getColumnName() + " = ?", new String[]{String.valueOf(favorites.getLong(0))});
                        }
                    }
                }
                SqliteUtils.closeQuietly(favorites);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Rebuilds contacts and threads so that they are keyed by E164 addresses.
     */
    private void migrateContactsAndThreads(SQLiteDatabase db) {
        // The new text address columns must exist before the loops below copy addresses into them
        // and null the old contact_address_id links. contact_address is dropped later, and those
        // ids would then point at rows that no longer exist.
        addColumn(db, "conversation_item", ConversationItemColumn.ADDRESS.getColumnName(), ConversationItemColumn.ADDRESS.getColumnType());
        addColumn(db, "group_members", GroupMemberColumn.ADDRESS.getColumnName(), GroupMemberColumn.ADDRESS.getColumnType());
        // Distinct contact ids referenced by conversation items; each is resolved to an address
        // while the old contact_address table still exists.
        Cursor cursor = ContactQueries.queryConversationContactIds(db);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                final long id = cursor.getLong(0);
                ContactQueries.ContactRecord contactRecord = ContactQueries.findContactById(db, id);
                if (contactRecord != null) {
                    // ContactRecord.getAddress holds column 3 of CONTACT_PROJECTION, the
                    // E164-or-address expression, not the raw column. pickPreferredAddress keeps
                    // that value for non-mobile numbers and prefers the stored E164 for mobile
                    // ones.
                    String address = ContactQueries.pickPreferredAddress(contactRecord.getAddress(), contactRecord.getE164Address());
                    // Each item linked to this contact gets the address text and loses its
                    // contact_address_id; the boolean result is not used here.
                    ContactQueries.detachConversationItems(db, address, id);
                }
            }
        }
        SqliteUtils.closeQuietly(cursor);

        // The same detachment runs for group members, so group membership survives the contact
        // table rebuild.
        cursor = ContactQueries.queryGroupMemberContactIds(db);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                final long id = cursor.getLong(0);
                ContactQueries.ContactRecord contactRecord = ContactQueries.findContactById(db, id);
                if (contactRecord != null) {
                    String address = ContactQueries.pickPreferredAddress(contactRecord.getAddress(), contactRecord.getE164Address());
                    ContactQueries.detachGroupMembers(db, address, id);
                }
            }
        }
        SqliteUtils.closeQuietly(cursor);

        // These three snapshots must be taken before contact_address is dropped. They hold the
        // contacts without a native contact id, the pins of favorites that have a native address
        // id, and the pins of favorites without one, keyed by E164 or address.
        List<NonNativeContactAddress> contacts = ContactQueries.loadContacts(db);
        HashMap<Long, Integer> pinnedPositions = ContactQueries.getPinnedPositionsByNativeAddressId(db);
        HashMap<String, Integer> pinnedPositionsByAddress = ContactQueries.getPinnedPositionsByAddress(db);
        List<ServerAddress> serverContacts = new ArrayList<>();
        // Server contacts are fetched only for a logged-in user. An error message or a logged-out
        // user leaves the list empty, and local contacts are then re-inserted without server data.
        TFService tfApp = TFService.getTFInstance();
        if (tfApp.isLogged()) {
            ContactsRequest r = new ContactsRequest(-1L);
            Message message = r.execute();
            if (!MessageDescriptions.isError(message)) {
                ContactsRequest.ContactsResult result = (ContactsRequest.ContactsResult) message.obj;
                serverContacts = result.getContacts();
            }
        }
        // Dropping contact_address lets createTables rebuild it with the current column set.
        // createTables defines no tiles table, so tiles is not recreated.
        dropTable(db, "contact_address");
        dropTable(db, "tiles");
        // Recreate the dropped tables
        createTables(db);

        // A contact without an E164 takes one from its matching server contact, or else from
        // libphonenumber parsed against the user's region. A contact where both fail is skipped
        // and not re-inserted.
        for (final NonNativeContactAddress contact : contacts) {
            final String address = contact.getAddress();
            // Both sides pass through the same normalize call before comparing, here and inside
            // findMatchingContact.
            ServerAddress serverContact = ContactQueries.findMatchingContact(serverContacts, AppConfig.PhoneNumberFormatter.normalize(address));
            if (null != serverContact) {
                // Matched server contacts are removed so that only unmatched ones remain in the list
                serverContacts.remove(serverContact);
            }
            if (TextUtils.isEmpty(contact.getAddressE164())) {
                if (null != serverContact && !TextUtils.isEmpty(serverContact.getAddressE164())) {
                    contact.setAddressE164(serverContact.getAddressE164());
                }
                if (TextUtils.isEmpty(contact.getAddressE164())) {
                    Phonenumber.PhoneNumber phone = ContactQueries.parsePhoneNumber(address);
                    if (phone != null) {
                        // E164 output is a plus sign, the country code and the national number
                        // with no separators.
                        contact.setAddressE164(PhoneNumberUtil.getInstance().format(phone, PhoneNumberUtil.PhoneNumberFormat.E164));
                    } else {
                        continue;
                    }
                }
            }
            // A hit in pinnedPositionsByAddress makes the contact a favorite again and is removed from the
            // map, so a second contact with the same address does not get the same pin.
            ContactQueries.applyPinnedPosition(pinnedPositionsByAddress, contact);
            ContactQueries.insertContact(db, contact);
        }

        // Server contacts left over have no local match and are inserted as well
        if (serverContacts.size() > 0) {
            // Each leftover server contact becomes a new row. An empty server E164 is filled by
            // formatE164 on the raw address, and a pin saved under its E164 or address is applied
            // the same way as for local contacts.
            for (ServerAddress serverContact : serverContacts) {
                NonNativeContactAddress address = new NonNativeContactAddress(
                        serverContact.getAddress(), serverContact.getAddressE164(),
                        serverContact.getFirstName(), serverContact.getLastName(),
                        serverContact.getPictureUrl(), serverContact.getStatus());
                if (TextUtils.isEmpty(address.getAddressE164())) {
                    address.setAddressE164(AppConfig.PhoneNumberFormatter.formatE164(address.getAddress()));
                }
                ContactQueries.applyPinnedPosition(pinnedPositionsByAddress, address);
                ContactQueries.insertContact(db, address);
            }
        }

        // Native phone numbers are read from the device contacts provider, not from this database.
        // Each one becomes a contact_address row with address type 1 and server sync state 2.
        Cursor cr = ContactQueries.queryPhoneNumbers();
        if (cr != null && cr.getCount() > 0) {
            while (cr.moveToNext()) {
                // Projection index 3 is the number. Rows whose formatted number or E164 comes out
                // empty are logged and skipped.
                final String rawAddress = AppConfig.PhoneNumberFormatter.formatAddress(cr.getString(3), false);
                if (TextUtils.isEmpty(rawAddress)) {
                    AppLogger.getInstance().warning("Upgrade DB Cannot insert a contact as the raw address is empty for address = "
                            + rawAddress);
                } else {
                    final String e164 = AppConfig.PhoneNumberFormatter.toE164(rawAddress);
                    if (TextUtils.isEmpty(e164)) {
                        AppLogger.getInstance().warning("Upgrade DB Cannot insert a contact as the E164 address is empty for address = "
                                + e164 + " for address = " + rawAddress);
                    } else {
                        // Pins of native rows are matched on the value at projection index 0,
                        // which is stored as the native address id. A hit restores favorite 1 with
                        // the old position; otherwise the row gets favorite 0 and position -1.
                        final Integer pinnedPosition = pinnedPositions.get(cr.getLong(0));
                        final boolean isPinned = pinnedPosition != null;
                        // Argument order matters: index 1 goes in as the native contact id, index
                        // 0 as the native address id, index 4 as the label and index 5 as the
                        // custom label.
                        ContactQueries.insertContactAddress(db, rawAddress, e164, cr.getLong(1), cr.getLong(0),
                                cr.getInt(4), cr.getString(5), isPinned ? 1 : 0, isPinned ? pinnedPosition : -1);
                    }
                }
            }
        }
        SqliteUtils.closeQuietly(cr);

        // Conversation addresses that match no E164 in the rebuilt table are rewritten to the E164
        // of a contact row whose raw address equals them. When no such row exists they are left as
        // they are and a warning is logged.
        cursor = ContactQueries.queryOrphanConversationAddresses(db);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                final String address = cursor.getString(0);
                final String e164 = ContactQueries.findE164Address(db, address);
                if (!TextUtils.isEmpty(e164)) {
                    ContactQueries.updateConversationAddress(db, address, e164);
                } else {
                    AppLogger.getInstance().warning("Upgrade DB Cannot find address with E164 for address = " + address);
                }
            }
        }
        SqliteUtils.closeQuietly(cursor);

        // The same rewrite runs for group member addresses, logged at info level when no E164 is
        // found.
        cursor = ContactQueries.queryOrphanGroupMemberAddresses(db);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                final String address = cursor.getString(0);
                final String e164 = ContactQueries.findE164Address(db, address);
                if (!TextUtils.isEmpty(e164)) {
                    ContactQueries.updateGroupMemberAddress(db, address, e164);
                } else {
                    AppLogger.getInstance().info("Cannot find address with E164 for address = " + address);
                }
            }
        }
        SqliteUtils.closeQuietly(cursor);

        // The old thread table is dropped and the trigger of the same name removed first.
        // createTriggers uses CREATE TRIGGER IF NOT EXISTS and would otherwise keep the old
        // definition.
        dropTable(db, "thread");
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("DROP TRIGGER IF EXISTS delete_latest_conversation_item_id");
        } else {
            SQLiteInstrumentation.execSQL(db, "DROP TRIGGER IF EXISTS delete_latest_conversation_item_id");
        }
        createTriggers(db);
        final String conversationAddressColumn = ConversationItemColumn.ADDRESS.getColumnName();
        // Each row holds the newest item of one one-to-one address, and each valid row becomes a
        // new_thread of type 0.
        cursor = ContactQueries.queryLatestConversationItems(db);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                final long id = cursor.getInt(cursor.getColumnIndex(ConversationItemColumn.ID.getColumnName()));
                final String address = cursor.getString(cursor.getColumnIndex(conversationAddressColumn));
                // Rows with a non-positive id, an empty address or an address that isMobile
                // rejects get no thread.
                if (id <= 0 || TextUtils.isEmpty(address) || !AppConfig.PhoneValidator.isMobile(address)) {
                    continue;
                }
                ContactQueries.insertThreadForAddress(db, address, id);
            }
        }
        SqliteUtils.closeQuietly(cursor);

        // Each group gets one new_thread of type 1 pointing at its newest item; rows with a
        // non-positive item or group id are skipped.
        cursor = ContactQueries.queryGroupLatestItems(db);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                final long id = cursor.getInt(cursor.getColumnIndex(ConversationItemColumn.ID.getColumnName()));
                final long groupId = cursor.getLong(cursor.getColumnIndex(ConversationItemColumn.GROUP_LOCAL_ID.getColumnName()));
                if (id <= 0 || groupId <= 0) {
                    continue;
                }
                ContactQueries.insertThreadForGroup(db, groupId, id);
            }
        }
        SqliteUtils.closeQuietly(cursor);
    }

    /**
     * Adds the is_favorite column to the address table and inserts missing threads.
     */
    private void upgradeFavorites(SQLiteDatabase db) {
        addIsFavoriteColumn(db);
        insertMissingThreads(db);
    }

    /**
     * Runs once, when is_favorite is missing. In one transaction it marks as favorites the
     * contacts behind up to three tiles of type 0, records the migration in Preferences, passes
     * those rows' native address ids to ContactsSyncService and drops the tiles table. If no row
     * matches, ids stays null and the sync service is called with null.
     */
    private void addIsFavoriteColumn(SQLiteDatabase db) {
        if(!SqliteUtils.tableHasColumn(db, "contact_address", ContactAddressColumn.IS_FAVORITE.getColumnName())) {
            db.beginTransaction();
            try {
                addColumn(db, "contact_address", ContactAddressColumn.IS_FAVORITE.getColumnName(), ContactAddressColumn.IS_FAVORITE.getColumnType());
                Cursor cursor;

                // Joins contacts to tiles on the native contact id, keeps one row per native
                // contact with GROUP BY, and stops at 3 rows. The single ? is bound to tile type
                // 0.
                String query = "SELECT "
                        + ContactAddressColumn.ID.getAbsoluteColumnName() + ", " + ContactAddressColumn.NATIVE_ADDRESS_ID.getAbsoluteColumnName()
                        + " FROM " + "contact_address" + " JOIN " + "tiles" + " ON "
                        + ContactAddressColumn.NATIVE_CONTACT_ID.getAbsoluteColumnName() + " = " + TileColumn.ADDRESS_ID.getAbsoluteColumnName()
                        + " WHERE " + TileColumn.TILE_TYPE.getAbsoluteColumnName() + " = ? GROUP BY "
                        + ContactAddressColumn.NATIVE_CONTACT_ID.getAbsoluteColumnName() + " LIMIT " + 3;
                String[] queryParams = {String.valueOf(0)};
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(query, queryParams);
                } else {
                    cursor = SQLiteInstrumentation.rawQuery(db, query, queryParams);
                }
                String[] ids = null;
                // The row ids go straight into an IN list; rows with ids 7 and 9 produce SET
                // <favorite column> = 1 WHERE <id column> IN (7, 9). A comma is written before
                // every row except the one at position 0.
                if (cursor.moveToFirst()) {
                    ids = new String[cursor.getCount()];
                    StringBuilder idsSb = new StringBuilder("UPDATE " + "contact_address"
                            + " SET " + ContactAddressColumn.IS_FAVORITE.getColumnName() + " = 1 WHERE " + ContactAddressColumn.ID.getColumnName() + " IN (");
                    do {
                        if (cursor.getPosition() != 0) {
                            idsSb.append(", ");
                        }
                        idsSb.append(cursor.getString(0));
                        // ids is sized from getCount and indexed by cursor position, so each slot
                        // holds the native address id of one matched row.
                        ids[cursor.getPosition()] = cursor.getString(1);
                    } while (cursor.moveToNext());
                    idsSb.append(")");
                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL(idsSb.toString());
                    } else {
                        SQLiteInstrumentation.execSQL(db, idsSb.toString());
                    }
                }
                SqliteUtils.closeQuietly(cursor);
                // Flags the favorites migration as done in Preferences before the sync service is
                // told which addresses to mark.
                Preferences.Contacts.setFavoritesMigrated(true);
                if(ids == null || ids.length < Integer.MAX_VALUE) {
                    ContactsSyncService.markFavoriteAddresses(PingerApplication.getInstance().getApplicationContext(), ids);
                }
                // tiles is dropped inside the same transaction, after its rows have been read.
                dropTable(db, "tiles");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * IF EXISTS lets onUpgrade call this on databases where the view was never created.
     */
    private void dropView(SQLiteDatabase db, String view) {
        final String sql = "DROP VIEW IF EXISTS " + view;
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /**
     * IF EXISTS makes the drop do nothing when the table is absent, so the upgrade paths can call
     * it without checking first.
     */
    private void dropTable(SQLiteDatabase db, String table) {
        final String sql = "DROP TABLE IF EXISTS " + table;
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /**
     * Inserts threads for contact addresses that have conversation items but no thread yet.
     */
    private void insertMissingThreads(SQLiteDatabase db) {
        // The query pairs each contact_address row that has a native contact id with its
        // conversation items, whose ids are aliased conversationId. It left-joins the old thread
        // table on the address id and collapses the result to one row per contact_address id.
        StringBuilder sb = new StringBuilder("SELECT * FROM ");
        sb.append("contact_address").append(" ");
        sb.append("JOIN ");
        sb.append("(SELECT ");
        sb.append(ConversationItemColumn.ID.getAbsoluteColumnName()).append(" AS ").append("conversationId").append(", ");
        sb.append("conversation_item.contact_address_id").append(" ");
        sb.append("FROM ");
        sb.append("conversation_item").append(" ");
        sb.append("ORDER BY ");
        sb.append(ConversationItemColumn.TIMESTAMP.getAbsoluteColumnName()).append(" DESC");
        sb.append(") ");
        sb.append("conversation_item").append(" ");
        sb.append("ON ");
        sb.append(ContactAddressColumn.NATIVE_CONTACT_ID.getAbsoluteColumnName()).append(" IS NOT NULL").append(" AND ");
        sb.append("conversation_item.contact_address_id").append(" = ").append(ContactAddressColumn.ID.getAbsoluteColumnName()).append(" ");
        sb.append("LEFT JOIN ");
        sb.append("(SELECT ");
        sb.append(ThreadColumn.ID.getAbsoluteColumnName()).append(" AS ").append("threadId").append(", ");
        sb.append(ThreadColumn.ADDRESS_ID.getAbsoluteColumnName());
        sb.append(" FROM ");
        sb.append("thread");
        sb.append(") ");
        sb.append("thread").append(" ");
        sb.append("ON ");
        sb.append(ThreadColumn.ADDRESS_ID.getAbsoluteColumnName()).append(" = ").append(ContactAddressColumn.ID.getAbsoluteColumnName());
        sb.append(" GROUP BY ").append(ContactAddressColumn.ID.getAbsoluteColumnName());
        // Sorting the thread address id descending puts rows that have a thread ahead of those
        // without one, because SQLite sorts NULL lowest and therefore last in descending order.
        sb.append(" ORDER BY ").append(ContactAddressColumn.NATIVE_CONTACT_ID.getAbsoluteColumnName()).append(", ").append(ThreadColumn.ADDRESS_ID.getAbsoluteColumnName()).append(" DESC");

        String query = sb.toString();

        Cursor c = null;
        try {
            if (!(db instanceof SQLiteDatabase)) {
                c = db.rawQuery(query, null);
            } else {
                c = SQLiteInstrumentation.rawQuery(db, query, null);
            }
            // Holds the column-1 value of the previous row; starting at 0 makes the first row
            // count as the start of a new run.
            long contact = 0;
            List<ContentValues> insertValues = new ArrayList<>();
            while (c.moveToNext()) {
                // Column 0 is the contact_address id and column 1 is the next contact_address
                // column. They come from SELECT *, so they follow the table's declared column
                // order.
                final long id = c.getLong(0);
                final long contact_address = c.getLong(1);
                final long conversationId = c.getLong(c.getColumnIndex("conversationId"));
                final long threadId = c.getLong(c.getColumnIndex("threadId"));
                // The first row of each run of equal column-1 values only updates the tracker.
                // Later rows in the run whose thread join found nothing, read as threadId 0, get a
                // thread of type 0 pointing at their conversationId. For rows A with a thread and
                // B without, sharing one value, only B gets an insert.
                if (contact_address != contact) {
                    contact = contact_address;
                } else if (threadId == 0) {
                    ContentValues insertValue = new ContentValues();
                    insertValue.put(ThreadColumn.ADDRESS_ID.getColumnName(), id);
                    insertValue.put(ThreadColumn.LATEST_CONVERSATION_ITEM_ID.getColumnName(), conversationId);
                    insertValue.put(ThreadColumn.THREAD_TYPE.getColumnName(), (byte) 0);
                    insertValues.add(insertValue);
                }
            }
            // Inserts are collected first and written in one transaction after the scan, so the
            // thread table does not change while the cursor over it is still being read.
            if (insertValues.size() > 0) {
                db.beginTransaction();
                try {
                    for (ContentValues insert : insertValues) {
                        AppLogger.getInstance().info("values for inserting split contacts: " + insert.toString());
                        if (!(db instanceof SQLiteDatabase)) {
                            db.insert("thread", null, insert);
                        } else {
                            SQLiteInstrumentation.insert(db, "thread", null, insert);
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } finally {
            SqliteUtils.closeQuietly(c);
        }
    }

    /**
     * Returns true when the groups table does not exist yet.
     */
    private boolean hasGroupsTable(SQLiteDatabase db) {
        // sqlite_master lists one row per schema object, so a count of 0 means no table named
        // groups exists.
        StringBuilder sb = new StringBuilder("SELECT * FROM sqlite_master WHERE TYPE = 'table' AND NAME = '");
        sb.append("groups").append("'");
        Cursor c = null;
        try {
            if (!(db instanceof SQLiteDatabase)) {
                c = db.rawQuery(sb.toString(), null);
            } else {
                c = SQLiteInstrumentation.rawQuery(db, sb.toString(), null);
            }
            return c.getCount() <= 0;
        } finally {
            SqliteUtils.closeQuietly(c);
        }
    }

    /**
     * Reads every legacy message into memory first, because dropLegacyTables deletes their source
     * tables. createSchema then builds the current tables. The items are split by
     * ListUtils.partition with size 100, and each chunk is handed to PingerCommunicationsService
     * to be stored.
     */
    private void migrateMessages(final SQLiteDatabase db) {
        List<ConversationItem> conversationItems = loadLegacyMessages(db);
        dropLegacyTables(db);
        createSchema(db);
        if (conversationItems != null && conversationItems.size() > 0) {
            List<List<ConversationItem>> lists = AppConfig.ListUtils.partition(conversationItems, 100);
            for (List<ConversationItem> chunk : lists) {
                PingerCommunicationsService.startUpdateOldMessages(PingerApplication.getInstance(), chunk);
            }
        }
    }

    /**
     * Called only from onUpgrade, for databases that started at version 3.
     */
    private void recreateContactDeleteTrigger(SQLiteDatabase db) {
        createContactDeleteTrigger(db);
    }

    /**
     * Builds a BEFORE DELETE trigger on contact_address that deletes every conversation_item whose
     * contact_address_id equals the deleted row's id. IF NOT EXISTS makes repeated calls do
     * nothing.
     */
    @Deprecated
    private void createContactDeleteTrigger(SQLiteDatabase db) {
        StringBuilder sb;
        sb = new StringBuilder("CREATE TRIGGER IF NOT EXISTS delete_contact_address_conversation_item");
        sb.append(" BEFORE DELETE ON ").append("contact_address");
        sb.append(" FOR EACH ROW BEGIN");
        sb.append(" DELETE FROM ").append("conversation_item").append(" WHERE ");
        sb.append("contact_address_id");
        sb.append(" = OLD.").append(ContactAddressColumn.ID.getColumnName());
        sb.append("; END");
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sb.toString());
        } else {
            SQLiteInstrumentation.execSQL(db, sb.toString());
        }
    }

    private boolean hasUserPathColumn(final SQLiteDatabase db) {
        Cursor c = null;
        try {
            String query = "PRAGMA table_info(" + "media_objects" + ")";
            if (!(db instanceof SQLiteDatabase)) {
                c = db.rawQuery(query, null);
            } else {
                c = SQLiteInstrumentation.rawQuery(db, query, null);
            }
            while (c.moveToNext()) {
                final String column = c.getString(1);
                if ("user_path".equals(column)) {
                    return true;
                }
            }
            return false;
        } finally {
            SqliteUtils.closeQuietly(c);
        }
    }

    private void addOrganizationNameColumn(final SQLiteDatabase db) {
        addColumn(db, "contact_address", ContactAddressColumn.ORGANIZATION_NAME.getColumnName(), ContactAddressColumn.ORGANIZATION_NAME.getColumnType());
    }

    /**
     * Converts each legacy conversation_items row whose method is at most 4 into a
     * ConversationItem. It joins media_objects on the external id with the method appended, to
     * find a media URL. Numeric legacy fields are remapped: method becomes a power of 2, duration
     * and message type go through a base-2 logarithm, and the view state becomes the new status.
     */
    private List<ConversationItem> loadLegacyMessages(final SQLiteDatabase db) {
        List<ConversationItem> messages = new ArrayList<>();
        Cursor c = null;

        // Decided before the SQL is built, because the projected column list depends on it.
        boolean hasUserPath = hasUserPathColumn(db);

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        // The three ? placeholders bind in order to queryParams. direction = 1 picks sender_id as
        // the address, otherwise recipient_name; method = 4 takes the URL from conversation_items,
        // otherwise from media_objects; method <= 4 filters the rows.
        sb.append("(CASE WHEN ").append("conversation_items.direction").append(" = ? THEN ");
        sb.append("conversation_items.sender_id").append(" ELSE ").append("conversation_items.recipient_name").append(" END) AS ");
        sb.append("address").append(", ");
        sb.append("(CASE WHEN ").append("conversation_items.method").append(" = ? THEN ").append("conversation_items.url");
        sb.append(" ELSE ").append("media_objects.url").append(" END) AS ");
        sb.append("url").append(", ");
        // Without user_path in the legacy table, the last projection column is dropped so the
        // query names no column the table lacks. Cursor index 15 is then read only when
        // hasUserPath is true.
        if (!hasUserPath) {
            String[] CONVERSATION_ITEM_COLUMNS = Arrays.copyOfRange(ConversationItemMediaProjection.CONVERSATION_ITEM_MEDIA_COLUMNS, 0, ConversationItemMediaProjection.CONVERSATION_ITEM_MEDIA_COLUMNS.length - 1);
            sb.append(TextUtils.join(", ", CONVERSATION_ITEM_COLUMNS));
        } else {
            sb.append(TextUtils.join(", ", ConversationItemMediaProjection.CONVERSATION_ITEM_MEDIA_COLUMNS));
        }
        sb.append(" FROM ").append("conversation_items");
        sb.append(" LEFT OUTER JOIN ").append("media_objects").append(" ON ");
        // Matches a media row whose message_id equals the item's external id with its method
        // appended as text.
        sb.append("conversation_items.external_id").append(" || ").append("conversation_items.method").append(" = ");
        sb.append("media_objects").append('.').append("message_id");
        sb.append(" WHERE ").append("conversation_items.method").append(" <= ?");
        final String query = sb.toString();
        final String[] queryParams = {String.valueOf(1), String.valueOf(4), "4"};
        try {
            if (!(db instanceof SQLiteDatabase)) {
                c = db.rawQuery(query, queryParams);
            } else {
                c = SQLiteInstrumentation.rawQuery(db, query, queryParams);
            }
            while (c.moveToNext()) {
                // Indexes 0 and 1 are the address and URL aliases; from index 2 on, the columns
                // follow CONVERSATION_ITEM_MEDIA_COLUMNS in order, so changing that array shifts
                // every index read below.
                final int oldDirection = c.getInt(4);
                final String oldExternalId = c.getString(3);
                final int oldStatus = c.getInt(13);
                // Legacy method n becomes 2 to the power n: 0 gives 1, 2 gives 4 and 3 gives 8.
                final int oldMethod = (int) Math.pow(2d, c.getInt(9));
                final String oldAddress = c.getString(0);
                final int oldAddressType;

                // Address type is 1 when isMobile accepts the address, 2 when isLandline does, and
                // 3 otherwise. The same type later decides how toE164ForType formats the address.
                if (AppConfig.PhoneValidator.isMobile(oldAddress)) {
                    oldAddressType = 1;
                } else if (AppConfig.PhoneValidator.isLandline(oldAddress)) {
                    oldAddressType = 2;
                } else {
                    oldAddressType = 3;
                }

                String oldMediaUrl = c.getString(1);
                if (TextUtils.isEmpty(oldMediaUrl) && hasUserPath) {
                    oldMediaUrl = TextUtils.isEmpty(c.getString(15)) ? null : "file://" + c.getString(15);
                }
                // Duration is the truncated base-2 logarithm of the legacy value; 0 then maps to 1
                // and any other result is raised by 2. Legacy 1 gives 1 and legacy 2 gives 3.
                int oldDuration = (int) (Math.log(c.getInt(2)) / Math.log(2d));
                if (oldDuration == 0) {
                    oldDuration = 1;
                } else {
                    oldDuration += 2;
                }
                final int oldViewState = c.getInt(8);

                // Status starts as the legacy view state and is remapped only in the cases below.
                int status = oldViewState;
                switch (oldViewState) {
                    // For view state 1 the first matching rule wins. Direction 1 gives 5;
                    // otherwise a non-empty external id without GEN gives 2; otherwise a legacy
                    // status other than -1 gives 4; otherwise the status is 1.
                    case 1:
                        if (oldDirection == 1) {
                            status = 5;
                            break;
                        }
                        if (!TextUtils.isEmpty(oldExternalId) && !oldExternalId.contains("GEN")) {
                            status = 2;
                            break;
                        }
                        if (oldStatus != -1) {
                            status = 4;
                            break;
                        }
                        status = 1;
                        break;
                    case 4:
                        if (oldDirection == 2) {
                            status = 4;
                        }
                        break;
                    default:
                        break;
                }

                // E164 form stored as the item's address, chosen by the address type computed
                // above.
                String e164 = AppConfig.PhoneNumberFormatter.toE164ForType(oldAddress, (byte) oldAddressType);

                final ConversationItem item = new ConversationItem(e164, (byte) oldDuration, c.getString(3), (byte) oldDirection,
                        c.getString(5), (byte) oldMethod, c.getLong(10), c.getLong(11), c.getInt(12) == 1, (byte) status, (byte) oldAddressType);
                item.setCallId(c.getString(14));
                item.setMediaUrl(oldMediaUrl);
                // Message type is the base-2 logarithm of the legacy value plus one, truncated:
                // legacy 1 gives 1 and legacy 2 gives 2.
                item.setMessageType((byte) (int) ((Math.log(c.getInt(7)) / Math.log(2d)) + 1));
                messages.add(item);
            }
        } finally {
            SqliteUtils.closeQuietly(c);
        }
        return messages;
    }

    /**
     * Drops nine legacy tables with IF EXISTS, so a table a given database lacks is ignored.
     * error_reports and purchases are among them and are recreated empty by the createSchema call
     * that follows; tiles is not part of createTables.
     */
    private void dropLegacyTables(final SQLiteDatabase db) {
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + "conversation_items");
        } else {
            SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + "conversation_items");
        }

        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + "media_objects");
        } else {
            SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + "media_objects");
        }

        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + "contact_addresses");
        } else {
            SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + "contact_addresses");
        }

        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + "contact_pictures");
        } else {
            SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + "contact_pictures");
        }

        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + "contact_structured_names");
        } else {
            SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + "contact_structured_names");
        }

        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + "contacts");
        } else {
            SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + "contacts");
        }

        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + "error_reports");
        } else {
            SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + "error_reports");
        }

        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + "tiles");
        } else {
            SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + "tiles");
        }

        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + "purchases");
        } else {
            SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + "purchases");
        }
    }

    /**
     * Builds CREATE TABLE statements for eight tables from the column enums. new_thread and
     * conversation_item reference tables created after them; SQLite allows this because foreign
     * keys are checked only when rows are written.
     */
    private void createTables(final SQLiteDatabase db) {
        String sql;

        // The latest-item column of new_thread references conversation_item with ON DELETE SET
        // NULL, so deleting an item clears the pointer while foreign keys are on. The final array
        // passes the thread type, address and group id columns to createTableWithReference.
        sql = SqliteUtils.createTableWithReference("new_thread", NewThreadColumn.values(),
                NewThreadColumn.LATEST_CONVERSATION_ITEM_ID.getColumnName(), "conversation_item",
                ConversationItemColumn.ID.getColumnName(), "ON DELETE SET NULL", new String[]{NewThreadColumn.THREAD_TYPE.getColumnName(),
                        NewThreadColumn.ADDRESS.getColumnName(), NewThreadColumn.GROUP_ID.getColumnName()});
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }

        sql = SqliteUtils.createTableSql("contact_address", ContactAddressColumn.values());
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }

        // The group id of conversation_item references groups. The last argument is null here,
        // while group_members passes its two key columns in that position.
        sql = SqliteUtils.createTableWithKeys("conversation_item", ConversationItemColumn.values(),
                new String[]{ConversationItemColumn.GROUP_LOCAL_ID.getColumnName()}, new String[]{"groups"},
                new String[]{GroupColumn.ID.getColumnName()}, null);
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }

        sql = SqliteUtils.createTableSql("groups", GroupColumn.values());
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }

        // Each member row references both its group and its contact_address row, and the last
        // array repeats those two columns.
        sql = SqliteUtils.createTableWithKeys("group_members", GroupMemberColumn.values(),
                new String[]{GroupMemberColumn.GROUP_ID.getColumnName(), GroupMemberColumn.CONTACT_ADDRESS_ID.getColumnName()},
                new String[]{"groups", "contact_address"},
                new String[]{GroupColumn.ID.getColumnName(), ContactAddressColumn.ID.getColumnName()},
                new String[]{GroupMemberColumn.GROUP_ID.getColumnName(), GroupMemberColumn.CONTACT_ADDRESS_ID.getColumnName()});
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }

        sql = SqliteUtils.createTableSql("user_info", UserInfoColumn.values());
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }

        sql = SqliteUtils.createTableSql("purchases", PurchaseColumn.values());
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }

        sql = SqliteUtils.createTableSql("error_reports", ErrorReportColumn.values());
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /**
     * Indexes the columns that the upgrade queries and views filter or join on: conversation
     * address, group id and timestamp, group address with the active flag, member group id and
     * address, and contact E164, native ids and Salesforce id. The first argument is true only for
     * the server external id, the new_thread latest item id and the error report timestamp.
     */
    private void createIndexes(final SQLiteDatabase db) {
        String sql;

        sql = SqliteUtils.createSingleColumnIndexSql(false, "conversation_item", ConversationItemColumn.ADDRESS.getColumnName(), null);
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }

        sql = SqliteUtils.createSingleColumnIndexSql(false, "conversation_item", ConversationItemColumn.GROUP_LOCAL_ID.getColumnName(), null);
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }

        sql = SqliteUtils.createSingleColumnIndexSql(false, "conversation_item", ConversationItemColumn.TIMESTAMP.getColumnName(), null);
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }

        sql = SqliteUtils.createSingleColumnIndexSql(true, "conversation_item", ConversationItemColumn.SERVER_EXTERNAL_ID.getColumnName(), null);
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }

        sql = SqliteUtils.createSingleColumnIndexSql(false, "conversation_item", ConversationItemColumn.NATIVE_EXTERNAL_ID.getColumnName(), null);
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }

        sql = SqliteUtils.createIndexSql(false, "groups", Arrays.asList(GroupColumn.GROUP_ADDRESS.getColumnName(), GroupColumn.GROUP_ACTIVE.getColumnName()), null);
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }

        sql = SqliteUtils.createSingleColumnIndexSql(false, "group_members", GroupMemberColumn.GROUP_ID.getColumnName(), null);
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }

        sql = SqliteUtils.createSingleColumnIndexSql(false, "group_members", GroupMemberColumn.ADDRESS.getColumnName(), null);
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }

        sql = SqliteUtils.createSingleColumnIndexSql(true, "new_thread", NewThreadColumn.LATEST_CONVERSATION_ITEM_ID.getColumnName(), null);
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }

        sql = SqliteUtils.createSingleColumnIndexSql(false, "contact_address", ContactAddressColumn.ADDRESS_E164.getColumnName(), null);
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }

        sql = SqliteUtils.createSingleColumnIndexSql(false, "contact_address", ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName(), null);
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }

        sql = SqliteUtils.createSingleColumnIndexSql(false, "contact_address", ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName(), null);
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }

        sql = SqliteUtils.createSingleColumnIndexSql(true, "error_reports", ErrorReportColumn.TIMESTAMP.getColumnName(), null);
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }

        sql = SqliteUtils.createSingleColumnIndexSql(false, "contact_address", ContactAddressColumn.SALESFORCE_ID.getColumnName(), null);
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /**
     * Called from createSchema and again from migrateContactsAndThreads after the old thread table
     * and trigger are dropped.
     */
    private void createTriggers(final SQLiteDatabase db) {
        createLatestItemTrigger(db);
    }

    private void createLatestItemTrigger(SQLiteDatabase db) {
        StringBuilder sb;

        // When an item's sync state becomes 4, new_thread no longer points to it as its latest item
        sb = new StringBuilder().append("CREATE TRIGGER IF NOT EXISTS delete_latest_conversation_item_id");
        // AFTER UPDATE OF fires only for UPDATE statements that set the sync state column, and the
        // WHEN clause limits it to rows whose new value is 4. Deleted items are handled by the ON
        // DELETE SET NULL reference instead. Because the inbox view inner-joins the latest item, a
        // thread whose pointer has been cleared no longer appears there.
        sb.append(" AFTER UPDATE OF ").append(ConversationItemColumn.SYNC_STATE.getColumnName()).append(" ON ").append("conversation_item");
        sb.append(" WHEN NEW.").append(ConversationItemColumn.SYNC_STATE.getColumnName()).append(" = ").append(4);
        sb.append(" BEGIN ");
        sb.append(" UPDATE ").append("new_thread");
        sb.append(" SET ").append(NewThreadColumn.LATEST_CONVERSATION_ITEM_ID.getColumnName()).append(" = NULL");
        sb.append(" WHERE ").append(NewThreadColumn.LATEST_CONVERSATION_ITEM_ID.getColumnName());
        sb.append(" = OLD.").append(ConversationItemColumn.ID.getColumnName());
        sb.append("; END");

        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sb.toString());
        } else {
            SQLiteInstrumentation.execSQL(db, sb.toString());
        }
    }

    /**
     * Both views read from several tables, so they are built after the tables exist; onUpgrade
     * calls this again after dropping both views.
     */
    private void createViews(final SQLiteDatabase db) {
        // View with all threads
        createInboxView(db, ThreadSummaryProjection.THREAD_SUMMARY_COLUMNS);

        // Addressing
        createAddressingView(db, ContactFlagsProjection.ADDRESS_TYPE_COLUMNS);
    }

    /**
     * Builds the addressing view as a UNION ALL of contact rows and group rows. UNION ALL pairs
     * columns by position, so both halves list the same columns in the same order, and a column
     * added to one half must be added to the other.
     */
    private void createAddressingView(SQLiteDatabase db, String[] ADDRESS_TYPE_COLUMNS) {
        // The contact half keeps address types 1 and 2 only, rows with a display name or a native
        // contact id, and rows whose server sync state is not 8. It fills the group-only columns
        // with constants: no members, member count 0, is_group 0 and inactive.
        String sql;

        // The group half joins groups to members and to contacts by E164 and groups by E164 and
        // group id. MIN on the native address id makes SQLite take each pair's other columns from
        // the row with the smallest id, so a number stored on two contacts counts once; the IS
        // NULL branch keeps members without one. The outer GROUP BY folds members into one row per
        // group, using the group name or else names joined by ", ", such as Ann, Ben.
        sql = "CREATE VIEW " + "addressing" + " AS " + "SELECT "
                + ContactAddressColumn.ID.getAbsoluteColumnName() + " AS _id, "
                + NativeOrServerNameExpression.NATIVE_OR_SERVER_NAME_EXPR + " AS display_name, NULL AS members, NULL AS "
                + "group_members_pics, " + ContactAddressExpression.ADDRESS_E164_OR_ADDRESS_EXPR + " AS address"
                + ", " + ContactAddressColumn.NATIVE_CONTACT_ID.getAbsoluteColumnName() + " AS "
                + ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName() + ", 0 AS group_members_count, "
                + ContactImageUriExpression.CONTACT_IMAGE_URI_EXPR + " AS image_uri, "
                + TextUtils.join(", ", ADDRESS_TYPE_COLUMNS) + ", "
                + ContactAddressColumn.IS_FAVORITE.getColumnName() + ", 0 AS is_group, "
                + "0 AS " + GroupColumn.GROUP_ACTIVE.getColumnName() + ", "
                + ContactAddressColumn.PINNED_POSITION.getAbsoluteColumnName() + " AS " + ContactAddressColumn.PINNED_POSITION.getColumnName() + ", "
                + ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName() + ", 0 AS group_id_for_grouping, "
                + ContactAddressColumn.COMPANY_NAME.getColumnName() + ", "
                + ContactAddressColumn.COMPANY_SERVER_ID.getColumnName() + ", "
                + ContactAddressColumn.COMPANY_EMAIL.getColumnName() + ", "
                + ContactAddressColumn.SALESFORCE_ID.getColumnName() + ", "
                + ContactAddressColumn.CONTACT_TYPE.getColumnName() + ", "
                + ContactAddressColumn.ORGANIZATION_NAME.getColumnName() + " FROM "
                + "contact_address" + " WHERE ( " + ContactAddressColumn.ADDRESS_TYPE.getAbsoluteColumnName() + " = "
                + String.valueOf(1) + " OR " + ContactAddressColumn.ADDRESS_TYPE.getAbsoluteColumnName()
                + " = " + String.valueOf(2) + " ) AND (" + "display_name" + " IS NOT NULL OR " + ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName() + " IS NOT NULL )"
                + " AND " + ContactAddressColumn.SERVER_SYNC_STATE.getColumnName() + " != " + 8
                + " UNION ALL SELECT " + "addressing_group_id" + " AS _id, "
                + "IFNULL(" + GroupColumn.GROUP_NAME.getColumnName() + ", "
                + "GROUP_CONCAT(" + "display_name_or_address" + ", " + "\", \"" + "))" + " AS "
                + "display_name" + ", "
                + "GROUP_CONCAT(" + "members" + ", " + "\", \"" + ")" + " AS "
                + "members" + ", "
                + "GROUP_CONCAT(" + "group_members_pics" + ", " + "\", \"" + ")" + " AS "
                + "group_members_pics" + ", "
                + GroupColumn.GROUP_ADDRESS.getColumnName() + " AS address, "
                + "NULL" + " AS " + ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName() + ", "
                + GroupMemberCountExpression.GROUP_MEMBER_COUNT_EXPR + " AS group_members_count, "
                + GroupColumn.GROUP_IMAGE_PATH.getColumnName() + " AS image_uri, "
                + TextUtils.join(", ", ADDRESS_TYPE_COLUMNS) + ", "
                + "0 AS " + ContactAddressColumn.IS_FAVORITE.getColumnName() + ", "
                + 1 + " AS is_group, "
                + GroupColumn.GROUP_ACTIVE.getColumnName() + " AS " + GroupColumn.GROUP_ACTIVE.getColumnName() + ", "
                + "-1 AS " + ContactAddressColumn.PINNED_POSITION.getColumnName() + ", "
                + " -1 AS " + ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName() + ", "
                + "addressing_group_id" + " AS group_id_for_grouping, "
                + "NULL AS " + ContactAddressColumn.COMPANY_NAME.getColumnName() + ", "
                + "NULL AS " + ContactAddressColumn.COMPANY_SERVER_ID.getColumnName() + ", "
                + "NULL AS " + ContactAddressColumn.COMPANY_EMAIL.getColumnName() + ", "
                + "NULL AS " + ContactAddressColumn.SALESFORCE_ID.getColumnName() + ", "
                + 0 + " AS " + ContactAddressColumn.CONTACT_TYPE.getColumnName() + ", "
                + " NULL AS " + ContactAddressColumn.ORGANIZATION_NAME.getColumnName() + " FROM "
                + "(SELECT *" + "," + GroupColumn.ID.getAbsoluteColumnName() + " AS addressing_group_id, "
                + DisplayNameOrAddressExpression.DISPLAY_NAME_OR_ADDRESS_EXPR + " AS display_name_or_address, "
                + DisplayNameOrAddressExpression.DISPLAY_NAME_OR_ADDRESS_EXPR + " AS members, "
                + ContactSummaryProjection.IMAGE_URI_OR_BLANK_EXPR + " AS group_members_pics, "
                + GroupMemberColumn.ID.getAbsoluteColumnName() + " AS group_members_id" + " FROM "
                + "groups" + " INNER JOIN " + "group_members" + " ON "
                + GroupMemberColumn.GROUP_ID.getAbsoluteColumnName() + " = " + GroupColumn.ID.getAbsoluteColumnName() + " INNER JOIN "
                + "contact_address" + " ON " + ContactAddressColumn.ADDRESS_E164.getAbsoluteColumnName() + " = "
                + GroupMemberColumn.ADDRESS.getAbsoluteColumnName() + " WHERE "
                + ContactAddressColumn.SERVER_SYNC_STATE.getColumnName() + " != " + 8
                + " GROUP BY " + ContactAddressColumn.ADDRESS_E164.getAbsoluteColumnName() + ", " + GroupColumn.ID.getAbsoluteColumnName()
                + " HAVING MIN(" + ContactAddressColumn.NATIVE_ADDRESS_ID.getAbsoluteColumnName() + ")" + " OR "
                + ContactAddressColumn.NATIVE_ADDRESS_ID.getAbsoluteColumnName() + " IS NULL" + ")"
                + " GROUP BY " + "group_id_for_grouping";

        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /**
     * Builds the inbox view with one row per one-to-one thread (type 0) and one per group thread
     * (type 1), joined by UNION ALL and ordered by the latest item's timestamp, newest first. Both
     * halves inner-join conversation_item on the thread's latest item id, so a thread whose
     * pointer is NULL is not listed. inbox_group_id is -1 for one-to-one rows and the group id for
     * group rows.
     */
    private void createInboxView(SQLiteDatabase db, String[] THREAD_SUMMARY_COLUMNS) {

        // The one-to-one half left-joins new_thread to contact_address on E164 and groups by E164.
        // With HAVING MIN on the native address id, SQLite takes the contact columns from the row
        // with the smallest native address id when several rows share one number.
        String sql;
        // The group half's subquery yields one row per member, grouped by E164 and group id in the
        // same way as the addressing view. The outer GROUP BY on the thread id joins names with ",
        // " unless the group has a name, and fixed values such as label -1, favorite 0 and native
        // contact id -1 fill the contact columns.
        sql = "CREATE VIEW " + "inbox" + " AS SELECT "
                + NewThreadColumn.ID.getAbsoluteColumnName() + ", "
                + NewThreadColumn.DRAFT_MESSAGE.getAbsoluteColumnName() + ", "
                + NewThreadColumn.DRAFT_IMAGE_PATH.getAbsoluteColumnName() + ", "
                // Deleted Salesforce contacts show their E164 number instead of a name
                + " CASE WHEN " + ContactAddressColumn.SALESFORCE_ID.getColumnName() + " IS NOT NULL AND " +  ContactAddressColumn.SERVER_SYNC_STATE.getColumnName() + " = " + 8 + " THEN " + ContactAddressColumn.ADDRESS_E164.getColumnName() + " ELSE " + DisplayNameFallbackExpression.DISPLAY_NAME_FALLBACK_EXPR + " END "+ " AS " + "display_name_or_address" + ", "
                + " CASE WHEN " + ContactAddressColumn.SALESFORCE_ID.getColumnName() + " IS NOT NULL AND " +  ContactAddressColumn.SERVER_SYNC_STATE.getColumnName() + " = " + 8 + " THEN " + ContactAddressColumn.ADDRESS_E164.getColumnName() + " ELSE " + DisplayNameFallbackExpression.DISPLAY_NAME_FALLBACK_EXPR + " END "+ " AS " + "members" + ", "
                + ContactImageUriExpression.CONTACT_IMAGE_URI_EXPR + " AS " + "image_uri" + ", "
                + "NULL" + " AS " + "group_members_pics" + ", "
                + 0 + " AS " + "group_members_count" + ", "
                + 0 + " AS " + GroupColumn.GROUP_ACTIVE.getColumnName() + ", "
                + AddressFallbackExpression.ADDRESS_CHAIN_EXPR + " AS " + "address" + ", "
                + ContactAddressColumn.ADDRESS_TYPE.getAbsoluteColumnName() + " AS " + ContactAddressColumn.ADDRESS_TYPE.getColumnName() + ", "
                + ContactAddressColumn.ADDRESS_LABEL.getAbsoluteColumnName() + " AS " + ContactAddressColumn.ADDRESS_LABEL.getColumnName() + ", "
                + ContactAddressColumn.CUSTOM_ADDRESS_LABEL.getAbsoluteColumnName() + " AS " + ContactAddressColumn.CUSTOM_ADDRESS_LABEL.getColumnName() + ", "
                + ContactAddressColumn.IS_FAVORITE.getAbsoluteColumnName() + " AS " + ContactAddressColumn.IS_FAVORITE.getColumnName() + ", "
                + ContactAddressColumn.NATIVE_CONTACT_ID.getAbsoluteColumnName() + " AS " + ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName() + ", "
                + TextUtils.join(", ", THREAD_SUMMARY_COLUMNS) + ", "
                + "-1" + " AS " + "inbox_group_id"
                + " FROM "
                + "new_thread" + " LEFT JOIN " + "contact_address" + " ON " + NewThreadColumn.ADDRESS.getAbsoluteColumnName()
                + " = " + ContactAddressColumn.ADDRESS_E164.getAbsoluteColumnName()
                + " INNER JOIN " + "conversation_item" + " ON " + NewThreadColumn.LATEST_CONVERSATION_ITEM_ID.getAbsoluteColumnName() + " = "
                + ConversationItemColumn.ID.getAbsoluteColumnName() + " WHERE " + NewThreadColumn.THREAD_TYPE.getAbsoluteColumnName() + " = "
                + 0
                + " GROUP BY "
                + ContactAddressColumn.ADDRESS_E164.getAbsoluteColumnName()
                + " HAVING MIN(" + ContactAddressColumn.NATIVE_ADDRESS_ID.getAbsoluteColumnName() + ")"
                + " OR " + ContactAddressColumn.NATIVE_ADDRESS_ID.getAbsoluteColumnName() + " IS NULL"

                + " UNION ALL SELECT "
                + NewThreadColumn.ID.getColumnName() + ", "
                + NewThreadColumn.DRAFT_MESSAGE.getColumnName() + ", "
                + NewThreadColumn.DRAFT_IMAGE_PATH.getColumnName() + ", "
                + "IFNULL(" + GroupColumn.GROUP_NAME.getColumnName() + ", "
                + "GROUP_CONCAT(" + "display_name_or_address" + ", " + "\", \"" + "))" + " AS "
                + "display_name_or_address" + ", "
                + "GROUP_CONCAT(" + "members" + ", " + "\", \"" + ")" + " AS "
                + "members" + ", "
                + GroupColumn.GROUP_IMAGE_PATH.getColumnName() + " AS " + "image_uri" + ", "
                + "GROUP_CONCAT(" + "group_members_pics" + ", " + "\", \"" + ")" + " AS "
                + "group_members_pics" + ", "
                + GroupMemberCountExpression.GROUP_MEMBER_COUNT_EXPR + " AS " + "group_members_count" + ", "
                + GroupColumn.GROUP_ACTIVE.getColumnName() + " AS " + GroupColumn.GROUP_ACTIVE.getColumnName() + ", "
                + GroupColumn.GROUP_ADDRESS.getColumnName() + " AS " + ContactAddressColumn.ADDRESS.getColumnName() + ", "
                + GroupColumn.GROUP_ADDRESS_TYPE.getColumnName() + " AS " + ContactAddressColumn.ADDRESS_TYPE.getColumnName() + ", "
                + "-1 AS " + ContactAddressColumn.ADDRESS_LABEL.getColumnName() + ", "
                + "NULL AS " + ContactAddressColumn.CUSTOM_ADDRESS_LABEL.getColumnName() + ", "
                + "0 AS " + ContactAddressColumn.IS_FAVORITE.getColumnName() + ", "
                + "-1 AS " + ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName() + ", "
                + TextUtils.join(", ", THREAD_SUMMARY_COLUMNS) + ", "
                + "inbox_group_id"
                + " FROM "
                + "(SELECT *" + ","
                // Deleted Salesforce contacts show their E164 number instead of a name
                +  " CASE WHEN " + ContactAddressColumn.SALESFORCE_ID.getColumnName() + " IS NOT NULL AND " +  ContactAddressColumn.SERVER_SYNC_STATE.getColumnName() + " = " + 8 + " THEN " + ContactAddressColumn.ADDRESS_E164.getColumnName() + " ELSE " + DisplayNameFallbackExpression.DISPLAY_NAME_FALLBACK_EXPR + " END "+ " AS " + "display_name_or_address" + ", "
                + " CASE WHEN " + ContactAddressColumn.SALESFORCE_ID.getColumnName() + " IS NOT NULL AND " +  ContactAddressColumn.SERVER_SYNC_STATE.getColumnName() + " = " + 8 + " THEN " + ContactAddressColumn.ADDRESS_E164.getColumnName() + " ELSE " + DisplayNameFallbackExpression.DISPLAY_NAME_FALLBACK_EXPR + " END "+ " AS " + "members" + ", "
                + ContactSummaryProjection.IMAGE_URI_OR_BLANK_EXPR + " AS " + "group_members_pics" + ", "
                + GroupMemberColumn.ID.getAbsoluteColumnName() + " AS " + "group_members_id" + ", "
                + GroupColumn.ID.getAbsoluteColumnName() +" AS "+ "inbox_group_id"
                + " FROM "
                + "new_thread" + " INNER JOIN " + "groups" + " ON " + NewThreadColumn.GROUP_ID.getAbsoluteColumnName()
                + " = " + GroupColumn.ID.getAbsoluteColumnName() + " INNER JOIN " + "group_members" + " ON "
                + GroupMemberColumn.GROUP_ID.getAbsoluteColumnName() + " = " + GroupColumn.ID.getAbsoluteColumnName()
                + " LEFT JOIN " + "contact_address" + " ON " + ContactAddressColumn.ADDRESS_E164.getAbsoluteColumnName()
                + " = " + GroupMemberColumn.ADDRESS.getAbsoluteColumnName() + " INNER JOIN " + "conversation_item" + " ON "
                + NewThreadColumn.LATEST_CONVERSATION_ITEM_ID.getAbsoluteColumnName() + " = " + ConversationItemColumn.ID.getAbsoluteColumnName()
                + " WHERE " + NewThreadColumn.THREAD_TYPE.getAbsoluteColumnName() + " = " + 1
                + " GROUP BY " + ContactAddressColumn.ADDRESS_E164.getAbsoluteColumnName() + ", " + GroupColumn.ID.getAbsoluteColumnName()
                + " HAVING MIN(" + ContactAddressColumn.NATIVE_ADDRESS_ID.getAbsoluteColumnName() + ")"
                + " OR " + ContactAddressColumn.NATIVE_ADDRESS_ID.getAbsoluteColumnName() + " IS NULL" + ")"
                + " GROUP BY " + NewThreadColumn.ID.getColumnName() + " ORDER BY "
                + ConversationItemColumn.TIMESTAMP.getAbsoluteColumnName() + " DESC ";

        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            SQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /**
     * Decodes a string from the byte table.
     */
    private static String decodeString(byte seed, int offset, short length) {
        // Produces length*3+8 bytes. The first byte is 116 minus twice the seed, and each
        // following byte is the previous one minus the table entry at the current position plus 2.
        // Position starts at 4 minus four times offset and advances by one per byte. new
        // String(bytes, 0) uses the hibyte constructor, which maps each byte to the char with its
        // unsigned value.
        int index = 0;
        int value = 116 - seed * 2;
        byte[] table = decoded;
        int position = 4 - offset * 4;
        int size = length * 3 + 8;
        byte[] str = new byte[size];
        int last = size - 1;
        if (table == null) {
            value = value + -last + 2;
            position++;
        }
        while (true) {
            str[index] = (byte) value;
            if (index == last) {
                return new String(str, 0);
            }
            index++;
            value = value + -table[position] + 2;
            position++;
        }
    }

    /**
     * Static helpers for the upgrade steps. Methods that return a Cursor leave closing it to the
     * caller; the others close their cursors before returning.
     */
    private static class ContactQueries {

        /**
         * Copies every contact_address row without a native contact id into
         * NonNativeContactAddress objects, so they survive the table drop in
         * migrateContactsAndThreads. A null cursor yields an empty list.
         */
        private static List<NonNativeContactAddress> loadContacts(SQLiteDatabase db) {
            final List<NonNativeContactAddress> addresses = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = queryContactsWithoutNativeId(db);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        addresses.add(new NonNativeContactAddress(cursor));
                    }
                }
            } finally {
                SqliteUtils.closeQuietly(cursor);
            }
            return addresses;
        }

        /**
         * Maps native address id to pinned position for favorites that have a native address id.
         * If two rows share one id, the later row's position overwrites the earlier one.
         */
        private static HashMap<Long, Integer> getPinnedPositionsByNativeAddressId(SQLiteDatabase db) {
            final HashMap<Long, Integer> positions = new HashMap<>();
            Cursor cursor = null;
            try {
                String[] projection = new String[]{ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName(), ContactAddressColumn.PINNED_POSITION.getColumnName()};
                StringBuilder selectionBuilder = new StringBuilder(ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName());
                selectionBuilder.append(" IS NOT NULL AND ").append(ContactAddressColumn.IS_FAVORITE.getColumnName());
                selectionBuilder.append(" = 1");
                String selection = selectionBuilder.toString();
                if(!(db instanceof SQLiteDatabase)){
                    cursor = db.query("contact_address", projection, selection, null, null, null, null);
                } else {
                    cursor = SQLiteInstrumentation.query(db, "contact_address", projection, selection, null, null, null, null);
                }
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        positions.put(cursor.getLong(cursor.getColumnIndex(ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName())), cursor.getInt(cursor.getColumnIndex(ContactAddressColumn.PINNED_POSITION.getColumnName())));
                    }
                }
            } finally {
                SqliteUtils.closeQuietly(cursor);
            }
            return positions;
        }

        /**
         * Maps the E164-or-address value to pinned position for favorites without a native address
         * id; applyPinnedPosition removes entries from this map as it uses them.
         */
        private static HashMap<String, Integer> getPinnedPositionsByAddress(SQLiteDatabase db) {
            final HashMap<String, Integer> positions = new HashMap<>();
            Cursor cursor = null;
            try {
                String[] projection = new String[]{ContactAddressExpression.ADDRESS_E164_OR_ADDRESS_EXPR + " AS address", ContactAddressColumn.PINNED_POSITION.getColumnName()};
                StringBuilder selectionBuilder = new StringBuilder(ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName()).append(" IS NULL AND ");
                selectionBuilder.append(ContactAddressColumn.IS_FAVORITE.getColumnName()).append(" = 1");
                String selection = selectionBuilder.toString();
                if(!(db instanceof SQLiteDatabase)){
                    cursor = db.query("contact_address", projection, selection, null, null, null, null);
                } else {
                    cursor = SQLiteInstrumentation.query(db, "contact_address", projection, selection, null, null, null, null);
                }
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        positions.put(cursor.getString(cursor.getColumnIndex("address")), cursor.getInt(cursor.getColumnIndex(ContactAddressColumn.PINNED_POSITION.getColumnName())));
                    }
                }
            } finally {
                SqliteUtils.closeQuietly(cursor);
            }
            return positions;
        }

        /**
         * Queries the device contacts provider rather than this database. It keeps rows whose
         * number column, index 3 of PROJECTION_DATA_FULL, is neither NULL nor empty, and orders
         * them by _id ascending.
         */
        private static Cursor queryPhoneNumbers() {
            String selection = ContactProjections.PROJECTION_DATA_FULL[3] + " IS NOT NULL AND " + ContactProjections.PROJECTION_DATA_FULL[3] + " != ''";
            return TFApplication.getTFApplication().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactProjections.PROJECTION_DATA_FULL, selection, null, "_id ASC");
        }

        /**
         * Linear scan that returns the first server contact whose normalized address equals the
         * given one, or null when none does.
         */
        private static ServerAddress findMatchingContact(List<ServerAddress> serverContacts, String address) {
            ServerAddress serverContact = null;
            for (ServerAddress next : serverContacts) {
                String serverAddress = AppConfig.PhoneNumberFormatter.normalize(next.getAddress());
                if (serverAddress.equals(address)) {
                    serverContact = next;
                    break;
                }
            }
            return serverContact;
        }

        /**
         * GROUP BY on the id returns each linked contact once, so each is looked up only once.
         */
        private static Cursor queryConversationContactIds(SQLiteDatabase db) {
            StringBuilder selectionBuilder = new StringBuilder("conversation_item.contact_address_id");
            selectionBuilder.append(" IS NOT NULL ");
            final String[] projection = new String[]{"conversation_item.contact_address_id"};
            final String selection = selectionBuilder.toString();
            if(!(db instanceof SQLiteDatabase)){
                return db.query("conversation_item", projection, selection, null, "conversation_item.contact_address_id", null, null);
            } else {
                return SQLiteInstrumentation.query(db, "conversation_item", projection, selection, null, "conversation_item.contact_address_id", null, null);
            }
        }

        /**
         * Unlike the conversation query, this one applies no IS NOT NULL filter on the id.
         */
        private static Cursor queryGroupMemberContactIds(SQLiteDatabase db) {
            final String[] projection = new String[]{"group_members.contact_address_id"};
            if(!(db instanceof SQLiteDatabase)){
                return db.query("group_members", projection, null, null, "group_members.contact_address_id", null, null);
            } else {
                return SQLiteInstrumentation.query(db, "group_members", projection, null, null, "group_members.contact_address_id", null, null);
            }
        }

        /**
         * Moves every conversation item of one contact from the id link to address text, writing
         * the address and setting contact_address_id to NULL. Returns whether any row changed.
         */
        private static boolean detachConversationItems(SQLiteDatabase db, String address, long contactAddressId) {
            final StringBuilder whereClause = new StringBuilder("contact_address_id").append(" = ?");
            final String[] whereArgs = new String[]{String.valueOf(contactAddressId)};
            final ContentValues values = new ContentValues();
            values.put(ConversationItemColumn.ADDRESS.getColumnName(), address);
            values.putNull("contact_address_id");

            final String where = whereClause.toString();

            final int updated;

            if(!(db instanceof SQLiteDatabase)){
                updated = db.update("conversation_item", values, where, whereArgs);
            } else {
                updated = SQLiteInstrumentation.update(db, "conversation_item", values, where, whereArgs);
            }
            return updated > 0;
        }

        /**
         * Does the same for group members: writes the address, clears the contact id link and
         * reports whether any row changed.
         */
        private static boolean detachGroupMembers(SQLiteDatabase db, String address, long contactAddressId) {
            final StringBuilder whereClause = new StringBuilder().append(GroupMemberColumn.CONTACT_ADDRESS_ID.getColumnName()).append(" = ?");
            final String[] whereArgs = new String[]{String.valueOf(contactAddressId)};
            final ContentValues values = new ContentValues();
            values.put(GroupMemberColumn.ADDRESS.getColumnName(), address);
            values.putNull(GroupMemberColumn.CONTACT_ADDRESS_ID.getColumnName());

            final String where = whereClause.toString();

            final int updated;

            if(!(db instanceof SQLiteDatabase)){
                updated = db.update("group_members", values, where, whereArgs);
            } else {
                updated = SQLiteInstrumentation.update(db, "group_members", values, where, whereArgs);
            }
            return updated > 0;
        }

        /**
         * Inserts the ContentValues built by the contact object itself and returns the id from
         * insert.
         */
        private static long insertContact(SQLiteDatabase db, NonNativeContactAddress address) {
            ContentValues values = address.toContentValues();

            if(!(db instanceof SQLiteDatabase)){
                return db.insert("contact_address", null, values);
            }

            return SQLiteInstrumentation.insert(db, "contact_address", null, values);
        }

        /**
         * Inserts a native phone number row with address type fixed at 1 and server sync state
         * fixed at 2. The favorite flag and pinned position come from the saved native pins.
         */
        private static long insertContactAddress(SQLiteDatabase db, String address, String e164, long nativeContactId, long nativeAddressId, int addressLabel, String customAddressLabel, int isFavorite, int pinnedPosition) {
            final ContentValues values = new ContentValues();
            values.put(ContactAddressColumn.ADDRESS.getColumnName(), address);
            values.put(ContactAddressColumn.ADDRESS_E164.getColumnName(), e164);
            values.put(ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName(), nativeContactId);
            values.put(ContactAddressColumn.NATIVE_ADDRESS_ID.getColumnName(), nativeAddressId);
            values.put(ContactAddressColumn.ADDRESS_TYPE.getColumnName(), (byte) 1);
            values.put(ContactAddressColumn.ADDRESS_LABEL.getColumnName(), addressLabel);
            values.put(ContactAddressColumn.CUSTOM_ADDRESS_LABEL.getColumnName(), customAddressLabel);
            values.put(ContactAddressColumn.CUSTOM_ADDRESS_LABEL.getColumnName(), customAddressLabel);
            values.put(ContactAddressColumn.IS_FAVORITE.getColumnName(), isFavorite);
            values.put(ContactAddressColumn.PINNED_POSITION.getColumnName(), pinnedPosition);
            values.put(ContactAddressColumn.SERVER_SYNC_STATE.getColumnName(), (byte) 2);

            if(!(db instanceof SQLiteDatabase)){
                return db.insert("contact_address", null, values);
            }
            return SQLiteInstrumentation.insert(db, "contact_address", null, values);
        }

        /**
         * Selects the server-contact columns of rows that have no native contact id; loadContacts
         * wraps each row.
         */
        private static Cursor queryContactsWithoutNativeId(SQLiteDatabase db) {
            final String[] projection = ServerContactBaseProjection.SERVER_CONTACT_BASE_COLUMNS;
            final StringBuilder selectionBuilder = new StringBuilder(ContactAddressColumn.NATIVE_CONTACT_ID.getColumnName());
            selectionBuilder.append(" IS NULL");
            final String selection = selectionBuilder.toString();
            if(!(db instanceof SQLiteDatabase)){
                return db.query("contact_address", projection, selection, null, null, null, null);
            }
            return SQLiteInstrumentation.query(db, "contact_address", projection, selection, null, null, null, null);
        }

        /**
         * Returns a ContactRecord for the row with the given id, or null when no row matches;
         * ContactRecord reads only the current row.
         */
        private static ContactRecord findContactById(SQLiteDatabase db, long contactId) {
            Cursor c = null;
            try {
                final String[] projection = ContactProjection.CONTACT_PROJECTION;
                final String selection = ContactAddressColumn.ID.getColumnName() + " = ?";
                final String[] selectionArgs = new String[]{String.valueOf(contactId)};
                if(!(db instanceof SQLiteDatabase)){
                    c = db.query("contact_address", projection, selection, selectionArgs, null, null, null);
                } else {
                    c = SQLiteInstrumentation.query(db, "contact_address", projection, selection, selectionArgs, null, null, null);
                }
                if (c != null && c.moveToFirst()) {
                    return new ContactRecord(c);
                }
                return null;
            } finally {
                SqliteUtils.closeQuietly(c);
            }
        }

        /**
         * Groups one-to-one items, those with no group id, by address and selects MAX(timestamp).
         * SQLite then takes the bare id and address columns from the row holding that maximum, so
         * each row carries the newest item of its address.
         */
        private static Cursor queryLatestConversationItems(SQLiteDatabase db) {
            final String[] projection = {ConversationItemColumn.ID.getAbsoluteColumnName(), ConversationItemColumn.ADDRESS.getAbsoluteColumnName(), "MAX(" + ConversationItemColumn.TIMESTAMP.getAbsoluteColumnName() + ")"};
            final StringBuilder selectionBuilder = new StringBuilder(ConversationItemColumn.GROUP_LOCAL_ID.getColumnName()).append(" IS NULL");
            final String selection = selectionBuilder.toString();
            final String groupBy = ConversationItemColumn.ADDRESS.getAbsoluteColumnName();
            if(!(db instanceof SQLiteDatabase)){
                return db.query("conversation_item", projection, selection, null, groupBy, null, null);
            }
            return SQLiteInstrumentation.query(db, "conversation_item", projection, selection, null, groupBy, null, null);
        }

        /**
         * Groups items that have a group id by that id. The MAX on the timestamp makes the bare id
         * column come from each group's newest item.
         */
        private static Cursor queryGroupLatestItems(SQLiteDatabase db) {
            final String[] projection = {ConversationItemColumn.ID.getAbsoluteColumnName(), ConversationItemColumn.GROUP_LOCAL_ID.getAbsoluteColumnName(), "MAX(" + ConversationItemColumn.TIMESTAMP.getAbsoluteColumnName() + ")"};
            final StringBuilder selectionBuilder = new StringBuilder(ConversationItemColumn.GROUP_LOCAL_ID.getColumnName()).append(" IS NOT NULL");
            final String selection = selectionBuilder.toString();
            final String groupBy = ConversationItemColumn.GROUP_LOCAL_ID.getAbsoluteColumnName();
            if(!(db instanceof SQLiteDatabase)){
                return db.query("conversation_item", projection, selection, null, groupBy, null, null);
            }
            return SQLiteInstrumentation.query(db, "conversation_item", projection, selection, null, groupBy, null, null);
        }

        /**
         * Thread type 0 marks a one-to-one thread, which the inbox view's first half selects.
         */
        private static long insertThreadForAddress(SQLiteDatabase db, String address, long conversationItemId) {
            final ContentValues values = new ContentValues();
            values.put(NewThreadColumn.ADDRESS.getColumnName(), address);
            values.put(NewThreadColumn.LATEST_CONVERSATION_ITEM_ID.getColumnName(), conversationItemId);
            values.put(NewThreadColumn.THREAD_TYPE.getColumnName(), (byte) 0);

            if(!(db instanceof SQLiteDatabase)){
                return db.insert("new_thread", null, values);
            }
            return SQLiteInstrumentation.insert(db, "new_thread", null, values);
        }

        /**
         * Thread type 1 marks a group thread, which the inbox view's second half selects.
         */
        private static long insertThreadForGroup(SQLiteDatabase db, long groupId, long conversationItemId) {
            final ContentValues values = new ContentValues();
            values.put(NewThreadColumn.GROUP_ID.getColumnName(), groupId);
            values.put(NewThreadColumn.LATEST_CONVERSATION_ITEM_ID.getColumnName(), conversationItemId);
            values.put(NewThreadColumn.THREAD_TYPE.getColumnName(), (byte) 1);

            if(!(db instanceof SQLiteDatabase)){
                return db.insert("new_thread", null, values);
            }
            return SQLiteInstrumentation.insert(db, "new_thread", null, values);
        }

        /**
         * Selects each distinct non-NULL conversation address that equals no E164 value in
         * contact_address.
         */
        private static Cursor queryOrphanConversationAddresses(SQLiteDatabase db) {
            final StringBuilder selectionBuilder = new StringBuilder(ConversationItemColumn.ADDRESS.getColumnName()).append(" IS NOT NULL AND ").append(ConversationItemColumn.ADDRESS.getColumnName()).append(" NOT IN (SELECT ").append(ContactAddressColumn.ADDRESS_E164.getColumnName()).append(" FROM ").append("contact_address").append(" GROUP BY ").append(ContactAddressColumn.ADDRESS_E164.getColumnName()).append(" ) ");
            final String[] projection = new String[]{ConversationItemColumn.ADDRESS.getColumnName()};
            final String selection = selectionBuilder.toString();
            final String groupBy = ConversationItemColumn.ADDRESS.getColumnName();

            if(!(db instanceof SQLiteDatabase)){
                return db.query("conversation_item", projection, selection, null, groupBy, null, null);
            }
            return SQLiteInstrumentation.query(db, "conversation_item", projection, selection, null, groupBy, null, null);
        }

        /**
         * Selects each distinct non-NULL member address that equals no E164 value in
         * contact_address.
         */
        private static Cursor queryOrphanGroupMemberAddresses(SQLiteDatabase db) {
            final StringBuilder selectionBuilder = new StringBuilder(GroupMemberColumn.ADDRESS.getColumnName()).append(" IS NOT NULL AND ").append(GroupMemberColumn.ADDRESS.getColumnName()).append(" NOT IN (SELECT ").append(ContactAddressColumn.ADDRESS_E164.getColumnName()).append(" FROM ").append("contact_address").append(" GROUP BY ").append(ContactAddressColumn.ADDRESS_E164.getColumnName()).append(" ) ");
            final String[] projection = new String[]{GroupMemberColumn.ADDRESS.getColumnName()};
            final String selection = selectionBuilder.toString();
            final String groupBy = GroupMemberColumn.ADDRESS.getColumnName();

            if(!(db instanceof SQLiteDatabase)){
                return db.query("group_members", projection, selection, null, groupBy, null, null);
            }
            return SQLiteInstrumentation.query(db, "group_members", projection, selection, null, groupBy, null, null);
        }

        /**
         * Rewrites every conversation item whose address equals currentAddress and returns whether
         * any row changed.
         */
        private static boolean updateConversationAddress(SQLiteDatabase db, String currentAddress, String newAddress) {
            final ContentValues values = new ContentValues();
            values.put(ConversationItemColumn.ADDRESS.getColumnName(), newAddress);
            final StringBuilder whereClause = new StringBuilder(ConversationItemColumn.ADDRESS.getColumnName()).append(" = ?");
            final String[] whereArgs = new String[]{currentAddress};

            final String where = whereClause.toString();
            final int updated;

            if(!(db instanceof SQLiteDatabase)){
                updated = db.update("conversation_item", values, where, whereArgs);
            } else {
                updated = SQLiteInstrumentation.update(db, "conversation_item", values, where, whereArgs);
            }

            return updated > 0;
        }

        /**
         * Rewrites every group member whose address equals currentAddress and returns whether any
         * row changed.
         */
        private static boolean updateGroupMemberAddress(SQLiteDatabase db, String currentAddress, String newAddress) {
            final ContentValues values = new ContentValues();
            values.put(GroupMemberColumn.ADDRESS.getColumnName(), newAddress);
            final StringBuilder whereClause = new StringBuilder(GroupMemberColumn.ADDRESS.getColumnName()).append(" = ?");
            final String[] whereArgs = new String[]{currentAddress};

            final String where = whereClause.toString();
            final int updated;

            if(!(db instanceof SQLiteDatabase)){
                updated = db.update("group_members", values, where, whereArgs);
            } else {
                updated = SQLiteInstrumentation.update(db, "group_members", values, where, whereArgs);
            }

            return updated > 0;
        }

        /**
         * Returns the first E164 among contact rows whose raw address equals the given one,
         * grouped so duplicates collapse, or null when there is none.
         */
        private static String findE164Address(SQLiteDatabase db, String address) {
            Cursor cursor;
            String e164Address = null;
            final StringBuilder selectionBuilder = new StringBuilder(ContactAddressColumn.ADDRESS.getColumnName()).append(" = ?");
            final String[] projection = new String[]{ContactAddressColumn.ADDRESS_E164.getColumnName()};
            final String selection = selectionBuilder.toString();
            final String[] selectionArgs = new String[]{address};
            final String groupBy = ContactAddressColumn.ADDRESS_E164.getColumnName();

            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("contact_address", projection, selection, selectionArgs, groupBy, null, null);
            } else {
                cursor = SQLiteInstrumentation.query(db, "contact_address", projection, selection, selectionArgs, groupBy, null, null);
            }

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                e164Address = cursor.getString(0);
            }
            SqliteUtils.closeQuietly(cursor);
            return e164Address;
        }

        /**
         * Non-mobile addresses are kept as given. For mobile ones the E164 form is used when
         * present; an empty E164 also falls back to the address as given.
         */
        public static String pickPreferredAddress(String address, String e164address) {
            if (!AppConfig.PhoneValidator.isMobile(address)) {
                return address;
            } else {
                return !TextUtils.isEmpty(e164address) ? e164address : address;
            }
        }

        /**
         * Parses with the user's stored country code as the default region. A NumberParseException
         * is logged and returns null, which makes the caller skip that contact.
         */
        private static Phonenumber.PhoneNumber parsePhoneNumber(String address) {
            final String countryCode = Preferences.User.Region.getCountryCode();
            Phonenumber.PhoneNumber phone = null;
            try {
                phone = PhoneNumberUtil.getInstance().parse(address, countryCode);
            } catch (NumberParseException e) {
                AppLogger.getInstance().warning("Upgrade DB Number " + address + " countryCode = " + countryCode + " could not be parsed using libphonenumber library. Message: " + e.getMessage());
            }
            return phone;
        }

        /**
         * Looks up the pin by E164 first and then by raw address, and removes whichever key
         * matched. With the raw address mapped to 2 and no E164 entry, the contact becomes
         * favorite 1 at position 2 and the map loses that key.
         */
        private static void applyPinnedPosition(HashMap<String, Integer> positions, NonNativeContactAddress contactAddress) {
            String address = contactAddress.getAddressE164();
            Integer position = positions.get(address);
            if (position == null) {
                address = contactAddress.getAddress();
                position = positions.get(address);
            }
            if (position != null) {
                positions.remove(address);
                contactAddress.setFavorite(1);
                contactAddress.setPinnedPosition(position);
            }
        }

        /**
         * Snapshot of one CONTACT_PROJECTION row; only the address and E164 fields are read by the
         * upgrade code.
         */
        private static class ContactRecord {
            protected long id;
            protected long nativeContactId;
            protected String displayName;
            protected String address;
            protected String e164Address;
            protected byte onnetStatus;
            protected byte addressType;
            protected byte addressLabel;
            protected String customAddressLabel;
            protected String imageUri;
            protected boolean isFavorite;
            protected byte serverSyncState;
            protected int pinnedPosition;
            protected String carrierInfo;

            /**
             * Reads fixed indexes of CONTACT_PROJECTION, so address holds column 3, the
             * E164-or-address expression, and e164Address holds column 13. The finally block
             * closes the cursor, so only the current row can be read and the cursor cannot be used
             * afterwards.
             */
            public ContactRecord(Cursor c) {
                try {
                    id = c.getLong(0);
                    nativeContactId = c.getLong(1);
                    displayName = c.getString(2);
                    address = c.getString(3);
                    e164Address = c.getString(13);
                    onnetStatus = (byte) c.getInt(8);
                    addressType = (byte) c.getInt(4);
                    addressLabel = (byte) c.getInt(5);
                    customAddressLabel = c.getString(6);
                    imageUri = c.getString(7);
                    isFavorite = c.getInt(9) == 1;
                    serverSyncState = (byte) c.getInt(10);
                    pinnedPosition = c.getInt(11);
                    carrierInfo = c.getString(12);
                } finally {
                    SqliteUtils.closeQuietly(c);
                }
            }

            public String getAddress() {
                return address;
            }

            public String getE164Address() {
                return e164Address;
            }
        }

        /**
         * Code reads these columns by index. ContactRecord reads indexes 0 to 13, and
         * addPinnedPositionColumn reads index 0 as the row id and orders by the
         * display_name_or_address alias at index 2, so reordering this array breaks both.
         */
        public interface ContactProjection {
            String[] CONTACT_PROJECTION = new String[]{
                    ContactAddressColumn.ID.getAbsoluteColumnName() + " AS _id",
                    ContactAddressColumn.NATIVE_CONTACT_ID.getAbsoluteColumnName(),
                    DisplayNameOrAddressExpression.DISPLAY_NAME_OR_ADDRESS_EXPR + " AS display_name_or_address",
                    ContactAddressExpression.ADDRESS_E164_OR_ADDRESS_EXPR + " AS address",
                    ContactAddressColumn.ADDRESS_TYPE.getAbsoluteColumnName(),
                    ContactAddressColumn.ADDRESS_LABEL.getAbsoluteColumnName(),
                    ContactAddressColumn.CUSTOM_ADDRESS_LABEL.getAbsoluteColumnName(),
                    ContactImageUriExpression.CONTACT_IMAGE_URI_EXPR + " AS image_uri",
                    ContactAddressColumn.ONNET_STATUS.getAbsoluteColumnName(),
                    ContactAddressColumn.IS_FAVORITE.getAbsoluteColumnName(),
                    ContactAddressColumn.SERVER_SYNC_STATE.getAbsoluteColumnName(),
                    ContactAddressColumn.PINNED_POSITION.getAbsoluteColumnName(),
                    ContactAddressColumn.CARRIER_INFO.getAbsoluteColumnName(),
                    ContactAddressColumn.ADDRESS_E164.getAbsoluteColumnName()
            };
        }
    }
}
