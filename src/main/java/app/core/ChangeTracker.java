/*
 * Records pending inserts and deletes in memory instead of writing to a database, and serves as
 * the table CachedStore hands out while a transaction is open. Its table name, columns, helper,
 * where clause, binding and cursor hooks all return null or do nothing.
 */
package app.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

class ChangeTracker<E extends Validatable<E>> extends SqliteTable<E> {
  private List<E> inserted = new ArrayList<E>();
  private List<E> updated = new ArrayList<E>();
  private List<E> deleted = new ArrayList<E>();
  
  /**
   * Doing nothing here keeps the base constructor, which calls buildSql, from reaching getColumns
   * or getHelper, both null in this class.
   */
  @Override
  protected void buildSql() {
    // NOT IMPLEMENTED
  }
  
  @Override
  protected String getTableName() { return null; }
  @Override
  protected TaggedList[] getColumns() { return null; }
  @Override
  protected SQLiteOpenHelper getHelper() { return null; }

  @Override
  protected String getWhereClause(E value) { return null; }
  @Override
  protected void bindValues(E value, SQLiteStatement stmt) {}
  
  @Override
  protected E fromCursor(Cursor cursor) { return null; }

  @Override
  public void save(E value) {
    // If value is in deleted, remove it
    if(deleted.contains(value))  deleted.remove(value);
    
    if(inserted.contains(value))
      throw new IllegalArgumentException("Attempting to call insert twice for: " + value);
    else if(updated.contains(value))
      throw new IllegalArgumentException("Attempting to call update before insert for: " + value);
    else
      inserted.add(value);
  }
  
  @Override
  public void saveAll(List<E> values) {
    for(E value : values) { save(value); }
  }
  
  @Override
  public void delete(E value) {
    // The delete is recorded even for an item only inserted here, and it clears that item from the
    // insert and update lists.
    deleted.add(value);
    if(inserted.contains(value))  inserted.remove(value);
    if(updated.contains(value))   updated.remove(value);
  }
}
