package com.galvidex.textfree.call.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import app.core.ContactDataAccess;

import java.util.Set;
import java.util.TreeSet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's address book for the tests: Robolectric has no contacts provider, so this one serves the data
 * rows (one table with the columns of ContactsContract's data view) under com.android.contacts.
 */
public class DeviceContacts extends ContentProvider {

  private SQLiteDatabase db;

  /** Registers a fresh, empty address book with the host. */
  public static DeviceContacts install() {
    return Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
  }

  @Override
  public boolean onCreate() {
    db = SQLiteDatabase.create(null);
    db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, raw_contact_id INTEGER,"
        + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data14 TEXT, data15 BLOB, starred INTEGER DEFAULT 0,"
        + " display_name TEXT, data_version INTEGER DEFAULT 0)");
    db.execSQL("CREATE TABLE settings (account_name TEXT, account_type TEXT, ungrouped_visible INTEGER)");
    db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
        + " sourceid TEXT)");
    db.execSQL("CREATE TABLE aggregation_exceptions (type INTEGER, raw_contact_id1 INTEGER, raw_contact_id2 INTEGER)");
    return true;
  }

  /**
   * Runs, in the sync service, the contact sync intents the app has started so far (the app's start sends the
   * initial sync), one service per intent as the host would, and waits for each to finish.
   */
  public static int runStartedSyncs() throws Exception {
    int ran = 0;
    Intent intent;
    while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
      if (intent.getComponent() != null
          && ContactsSyncService.class.getName().equals(intent.getComponent().getClassName())) {
        ContactsSyncService service = Robolectric.buildService(ContactsSyncService.class, intent).create().get();
        service.onStart(intent, ++ran);
        Looper worker = (Looper) ReflectionHelpers.getField(service, "mServiceLooper");
        shadowOf(worker).idle();
      }
    }
    return ran;
  }

  /** The app's numbers that name a device contact, as "contact-id +E164", sorted. */
  public static String numbersInTheApp() {
    Set<String> numbers = new TreeSet<String>();
    Cursor joined = ContactDataAccess.queryAllJoined();
    while (joined.moveToNext()) {
      numbers.add(joined.getLong(joined.getColumnIndex("native_contact_id")) + " "
          + joined.getString(joined.getColumnIndex("address_e164")));
    }
    joined.close();
    return numbers.toString();
  }

  /** Adds a contact with a name and its phone numbers; returns its contact id. */
  public long addPerson(String first, String last, String... phones) {
    long contactId = 1 + (Long) Long.valueOf(android.database.DatabaseUtils.longForQuery(db,
        "SELECT IFNULL(MAX(contact_id), 0) FROM data", null));
    String display = first + " " + last;
    ContentValues name = row(contactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, display);
    name.put("data2", first);
    name.put("data3", last);
    db.insert("data", null, name);
    for (String phone : phones) {
      ContentValues number = row(contactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone);
      number.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
      db.insert("data", null, number);
    }
    return contactId;
  }

  private static ContentValues row(long contactId, String mimetype, String data1) {
    ContentValues values = new ContentValues();
    values.put("contact_id", contactId);
    values.put("raw_contact_id", contactId);
    values.put("mimetype", mimetype);
    values.put("data1", data1);
    return values;
  }

  private static String mimetypeOf(Uri uri) {
    if (uri.getPath().startsWith("/data/phones")) {
      return ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    }
    if (uri.getPath().startsWith("/data/emails")) {
      return ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
    }
    return null;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    String mimetype = mimetypeOf(uri);
    String where = selection;
    String[] args = selectionArgs;
    if (mimetype != null) {
      where = "mimetype = '" + mimetype + "'" + (selection == null ? "" : " AND (" + selection + ")");
    } else if (uri.getPath().startsWith("/phone_lookup/")) {
      // the host's look-up of a number: the people who have it, with their names
      android.database.MatrixCursor found = new android.database.MatrixCursor(projection);
      Cursor phones = db.rawQuery("SELECT p.contact_id, n.data1, p.data1 FROM data p JOIN data n ON n.contact_id = p.contact_id"
          + " AND n.mimetype = ? WHERE p.mimetype = ?", new String[] {
          ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE});
      while (phones.moveToNext()) {
        if (android.telephony.PhoneNumberUtils.compare(phones.getString(2), uri.getLastPathSegment())) {
          Object[] row = new Object[projection.length];
          for (int i = 0; i < projection.length; i++) {
            row[i] = ContactsContract.PhoneLookup.DISPLAY_NAME.equals(projection[i]) ? phones.getString(1) : phones.getLong(0);
          }
          found.addRow(row);
        }
      }
      phones.close();
      return found;
    } else if (uri.getPath().matches("/data/\\d+")) {
      // one data row, as the Contacts app hands it over
      where = "_id = " + uri.getLastPathSegment();
    }
    return db.query("data", projection, where, args, null, null, sortOrder);
  }

  /** The table a uri writes to: settings, raw contacts, aggregation exceptions, else the data rows. */
  private static String table(Uri uri) {
    String first = uri.getPathSegments().get(0);
    return first.equals("settings") || first.equals("raw_contacts") || first.equals("aggregation_exceptions")
        ? first : "data";
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return ContentUrisHolder.withId(uri, db.insert(table(uri), null, values));
  }

  /** The data rows of the mimetype (the app's "call/text via app" rows), as "number label", sorted. */
  public String rows(String mimetype) {
    Set<String> rows = new TreeSet<String>();
    Cursor cursor = db.query("data", new String[] {"data1", "data2"}, "mimetype = ?", new String[] {mimetype}, null, null, null);
    while (cursor.moveToNext()) {
      rows.add(cursor.getString(0) + " " + cursor.getString(1));
    }
    cursor.close();
    return rows.toString();
  }

  /** The account settings rows (account name, type and whether ungrouped data shows), one string each. */
  public String settings() {
    return android.database.DatabaseUtils.dumpCursorToString(db.query("settings", null, null, null, null, null, null))
        .replaceAll("(?s)^[^\\n]*\\n|<<<<<\\s*$", "").replaceAll("\\s+", " ").trim();
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return db.update(table(uri), values, selection, selectionArgs);
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int deleted = db.delete("data", selection, selectionArgs);
    // As the host's provider does, observers of the phone numbers hear of the change.
    getContext().getContentResolver().notifyChange(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null);
    return deleted;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  private static final class ContentUrisHolder {
    static Uri withId(Uri uri, long id) {
      return android.content.ContentUris.withAppendedId(uri, id);
    }
  }
}
