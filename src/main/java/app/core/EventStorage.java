/*
 * Persists events in an SQLite table named events through a single shared instance that wraps one
 * writable database. getInstance creates the instance on first use and reopens the database
 * whenever close has cleared it. Each method checks for a null database first and returns early,
 * or throws in insert. All database calls run under one lock object, and cursorToEvent turns rows
 * into Event objects, mapping the retryCount column to the failure count. Query exceptions are
 * caught and logged in every method except insert.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventStorage implements tv.melsadex.teadsevent.a.c {

  private static EventStorage instance = null;
  private final Object lock = new Object();
  /* ~ internal fields */
  private SQLiteDatabase database;

  //~: Helpers
  private EventsDbHelper dbHelper;

  private EventStorage(Context context) {
    dbHelper = new EventsDbHelper(context);
  }

  /**
   * Later calls ignore their context, except that a cleared database is reopened.
   */
  public static EventStorage getInstance(final Context context) {
    if (instance == null) {
      instance = new EventStorage(context);
    }
    if (instance.database == null) {
      instance.open();
    }
    return instance;
  }

  private Event cursorToEvent(final Cursor cursor) {
    final Event event = new Event();
    // Columns are looked up by name, so the query must return all of them, as the select * queries
    // here do.
    event.setCreationDate(new Date(cursor.getLong(cursor.getColumnIndex("creationDate"))));
    event.setFailureCount(cursor.getInt(cursor.getColumnIndex("retryCount")));
    event.setUrl(cursor.getString(cursor.getColumnIndex("url")));
    event.setLastSending(new Date(cursor.getLong(cursor.getColumnIndex("lastSending"))));
    event.setMaxSending(new Date(cursor.getLong(cursor.getColumnIndex("maxSending"))));
    event.setNextSending(new Date(cursor.getLong(cursor.getColumnIndex("nextSending"))));
    event.setId(cursor.getInt(cursor.getColumnIndex("_id")));
    return event;
  }

  public Event getEventById(long id) {
    if (database == null) {
      return null;
    }
    Event event = null;
    Cursor cursor = null;
    try {
      final PerformanceTimer perf = PerformanceTimer.create();
      synchronized (lock) {
        cursor =database.rawQuery("select * from events where _id = ?", new String[]{Long.toString(id)});
        // On an empty result moveToFirst finds no row, so isFirst is false and null is returned.
        cursor.moveToFirst();
        if (cursor.isFirst()) {
          event = cursorToEvent(cursor);
        }
      }
      perf.logElapsed("syncGetEventById took ");
    } catch (Exception e) {
      EventServiceLog.warning("EventsStorage", "Error occurred during database query: " + e.getMessage());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return event;
  }

  //~: Public methods
  public void close() {
    dbHelper.close();
    database = null;
  }

  /**
   * Returns the row count that SQLite reports as changed, or 0 without touching the database when
   * the event still has id -1.
   */
  public long update(final Event event) {
    if (database == null) {
      return -1;
    }
    if (event.getId() == -1) {
      return 0;
    }
    final Long insertId = event.getId();
    final ContentValues values = new ContentValues();
    values.put("creationDate", event.getCreationDate().getTime());
    values.put("retryCount", event.getFailureCount());
    values.put("maxSending", event.getMaxSending().getTime());
    values.put("nextSending", event.getNextSending().getTime());
    values.put("lastSending", event.getLastSending().getTime());
    values.put("url", event.getUrl());
    final String[] args = new String[]{insertId.toString()};
    try {
      synchronized (lock) {
        return database.update("events", values,
            " _id=?", args);
      }
    } catch (Exception e) {
      EventServiceLog.warning("EventsStorage", "Error occurred during database query: " + e.getMessage());
    }
    // Reached only after an exception, and returns -1 as when closed.
    return -1;
  }

  public void open() {
    database = dbHelper.getWritableDatabase();
  }

  public int deleteExpired() {
    if (database == null) {
      return -1;
    }
    final Date date = new Date();
    // Removes rows whose expiry is earlier than now; for example, maxSending 500 with now at 1,000
    // is deleted. Returns the number of rows removed.
    final String where = "maxSending < " + date.getTime();
    try {
      synchronized (lock) {
        return database.delete("events", where, new String[0]);
      }
    } catch (Exception e) {
      EventServiceLog.warning("EventsStorage", "Error occurred during database query: " + e.getMessage());
    }
    return -1;
  }

  public Event getNextEvent() {
    if (database == null) {
      return null;
    }
    Event event = null;
    Cursor cursor = null;
    try {
      final PerformanceTimer perf = PerformanceTimer.create();
      synchronized (lock) {
        // Picks the row with the smallest nextSending, which may still lie in the future. An empty
        // table gives null.
        cursor = database.rawQuery("select * from events ORDER BY nextSending ASC LIMIT 1"
            , new String[0]);
        cursor.moveToFirst();
        if (cursor.isFirst()) {
          event = cursorToEvent(cursor);
        }
      }
      perf.logElapsed("syncGetNextEvent took ");
    } catch (Exception e) {
      EventServiceLog.warning("EventsStorage", "Error occurred during database query: " + e.getMessage());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return event;
  }

  public void delete(final Event event) {
    // A null event or a closed database makes this a silent no-op, and query errors are only
    // logged.
    if (event == null || database == null) {
      return;
    }
    final StringBuilder where = new StringBuilder();
    where.append(" _id").append(" = ?");
    final String[] args = new String[]{Long.valueOf(event.getId()).toString()};
    try {
      synchronized (lock) {
        database.delete("events", where.toString(), args);
      }
    } catch (Exception e) {
      EventServiceLog.warning("EventsStorage", "Error occurred during database query: " + e.getMessage());
    }
  }

  public long insert(final Event event) throws tv.melsadex.teadsevent.a.c.a {
    if (database == null) {
      throw new tv.melsadex.teadsevent.a.c.a();
    }
    final ContentValues values = new ContentValues();
    values.put("creationDate", event.getCreationDate().getTime());
    values.put("retryCount", event.getFailureCount());
    values.put("maxSending", event.getMaxSending().getTime());
    values.put("nextSending", event.getNextSending().getTime());
    final Date lastSending = event.getLastSending();
    // lastSending is written only when set, so a null date leaves the column out of the insert.
    if (lastSending != null) {
      values.put("lastSending", lastSending.getTime());
    }
    values.put("url", event.getUrl());
    final long insertId;
    synchronized (lock) {

      // Checked again under the lock because close can clear the field between the first check and
      // this point.
      if (database == null) {
        throw new tv.melsadex.teadsevent.a.c.a();
      }

      final PerformanceTimer perf = PerformanceTimer.create();
      insertId = database.insert("events", null, values);
      perf.logElapsed("syncStoreEvent took ");
      // The row id from SQLite, or -1 if the insert failed, is written back into the event so
      // later update and delete calls can find the row.
      event.setId(insertId);
    }
    return insertId;
  }

  public List<Event> getPendingEvents() {
    // A closed database gives null, while a query error returns the events read so far, which may
    // be none.
    if (database == null) {
      return null;
    }
    final List<Event> events = new ArrayList<>();
    Cursor cursor = null;
    try {
      final PerformanceTimer perf = PerformanceTimer.create();
      synchronized (lock) {
        // Due means nextSending is before now and the event has not expired. A fresh event with
        // nextSending 0 and maxSending three days ahead qualifies at once.
        final Long now = new Date().getTime();
        cursor = database.rawQuery("select * from events where nextSending < ? AND maxSending > ?",
            new String[]{Long.toString(now), Long.toString(now)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          final Event event = cursorToEvent(cursor);
          events.add(event);
          cursor.moveToNext();
        }
      }
      perf.logElapsed("syncGetPendingEvents took ");
    } catch (Exception e) {
      EventServiceLog.warning("EventsStorage", "Error occurred during database query: " + e.getMessage());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return events;
  }


}
