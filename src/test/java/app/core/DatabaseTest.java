/*
 * Exercises the counted database wrappers and the merged cursor. The first two tests pair acquire
 * and release calls on a store built over a one-table helper, and check that the store closes only
 * after the release matching its last acquire. The first test also checks that runInTransaction
 * rolls back and rethrows when its body throws. The last test merges two MatrixCursors and a null
 * slot into one MultiCursor and checks the order the rows come out in.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The stores' shared database handle and the merged cursor of the conversation lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseTest {

  @Test
  public void databaseStaysOpenForEachClientAndRollsBackFailedWork() {
    SQLiteOpenHelper helper = oneTableHelper("t.db");
    final ManagedDatabase<?> store = new ManagedDatabase<ManagedDatabase<?>>("t.db", helper) {};
    store.acquire();
    store.acquire();
    // After two acquires and one release the count is one, so the database is still usable for the
    // transactions below.
    store.release();
    try {
      // The body inserts 1 and then throws; the exception must reach the caller, or fail() runs,
      // and the insert must not be kept.
      store.runInTransaction(() -> {
        store.database.execSQL("INSERT INTO t VALUES (1)");
        throw new IllegalStateException();
      });
      fail();
    } catch (IllegalStateException expected) {
    }
    // A body that returns normally commits, so the table ends with a single row holding 2.
    store.runInTransaction(() -> {
      store.database.execSQL("INSERT INTO t VALUES (2)");
      return null;
    });
    Cursor rows = store.database.rawQuery("SELECT v FROM t", null);
    assertTrue(rows.moveToFirst());
    assertEquals(2, rows.getInt(0));
    assertEquals(1, rows.getCount());
    rows.close();
    // This release matches the second acquire and closes the database.
    store.release();
    assertFalse(store.isOpen());
  }

  @Test
  public void cursorClosedTwiceLeavesTheDatabaseOpenForOtherClients() {
    SQLiteOpenHelper helper = oneTableHelper("c.db");
    final BaseDatabase<?> store = new BaseDatabase("c.db", helper) {};
    store.acquire();
    // The wrapper is built over a raw query on the store's db; after it is closed twice the store
    // is still open, and the single release matching the one acquire then closes it.
    Cursor rows = new LoggingCursorWrapper(store, store.db.rawQuery("SELECT v FROM t", null));
    rows.close();
    rows.close();
    assertTrue(store.isOpen());
    store.release();
    assertFalse(store.isOpen());
  }

  private static SQLiteOpenHelper oneTableHelper(String name) {
    // The helper is at version 1 and its onCreate makes the single-column table t; onUpgrade does
    // nothing because the version never changes in these tests.
    return new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), name, null, 1) {
      @Override
      public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE t (v INTEGER)");
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }
    };
  }


  @Test
  public void multiCursorMergesNewestFirst() {
    MatrixCursor a = new MatrixCursor(new String[] {"_id", "timestamp"});
    a.addRow(new Object[] {1, 300});
    a.addRow(new Object[] {2, 100});
    MatrixCursor b = new MatrixCursor(new String[] {"_id", "timestamp"});
    b.addRow(new Object[] {3, 200});
    // Cursor a holds timestamps 300 and 100 and cursor b holds 200, so reading column 1 gives 300,
    // 200, 100, which is descending order across both inputs; the null slot adds no rows, so the
    // count is 3.
    Cursor merged = new MultiCursor(new Cursor[] {a, null, b}, new int[] {1, 0, 1});
    assertEquals(3, merged.getCount());
    StringBuilder order = new StringBuilder();
    while (merged.moveToNext()) {
      order.append(merged.getLong(1));
    }
    assertEquals("300200100", order.toString());
  }
}
