package app.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

// This class represents an association between a SqliteOpenHelper and a POJO
// that mirrors a portion of data in the database.  It cuts down on the
// amount of code necessary to set up a data access layer.
public abstract class SqliteTable<E extends Validatable<E>> {
  // SQL strings, generated in buildSql
  protected String createSql, deleteSql, insertSql, updateSql, selectSql;
  
  /**
   * Runs from the constructor before subclass fields are set, so getColumns, getTableName and
   * getHelper must not rely on them.
   */
  protected SqliteTable() {
    buildSql();
  }
  
  protected void buildSql() {
    String defs = "", insertCols = "", bindes = "", updates = "", selectCols = "";
    char bindVal = '?';

    for(int i = 0; i < getColumns().length; i++) {
      // No separator after the last column: columns a and b give "a, b".
      String seperator = (i == (getColumns().length - 1)) ? "" : ", ";
      TaggedList col = getColumns()[i];
      defs += col.getName() + " " + col.getType() + " " + col.join() + seperator;
      selectCols += col.getName() + seperator;
      
      // If auto increment column, don't insert the value
      if(!col.contains("AUTOINCREMENT")) {
        // Autoincrement columns are left out of INSERT, so bindValues binds only the other
        // columns, in getColumns order.
        insertCols += (insertCols.isEmpty() ? "" : ", ") + col.getName();
        bindes += (bindes.isEmpty() ? "" : ", ") + bindVal;
        updates += (updates.isEmpty() ? "" : ", ") + col.getName() + " = " + bindVal;
      }
    }
    
    createSql = "CREATE TABLE IF NOT EXISTS " + getTableName() + "(" +
        defs + ")";
    insertSql = "INSERT INTO " + getTableName() +
        "(" + insertCols + ") VALUES(" + bindes + ")";
    updateSql = "UPDATE " + getTableName() + " SET " + updates;
    selectSql = "SELECT " + selectCols + " FROM " + getTableName();
    deleteSql = "DELETE FROM " + getTableName();
    
    // Every table construction opens the writable database and runs CREATE TABLE IF NOT EXISTS.
    SQLiteDatabase writer = getHelper().getWritableDatabase();
    // Create the table if it does not exist yet.
    
    if( !(writer instanceof SQLiteDatabase)){
      writer.execSQL(getCreateSql());
    }else{
      SQLiteInstrumentation.execSQL(writer,(getCreateSql()));
    }
  }
  
  // RETURN METHODS
  
  protected String getCreateSql() { return createSql; }
  protected String getInsertSql() { return insertSql; }
  protected String getDeleteSql() { return deleteSql; }
  protected String getSelectSql() { return selectSql; }
  
  // Returns the name of the table in the database.
  protected abstract String getTableName();
  
  // Returns the column definitions for the table.  This information is used
  // to construct the CREATE TABLE, INSERT, UPDATE and SELECT statements.
  protected abstract TaggedList[] getColumns();
  
  // Returns a WHERE clause that can be used to select this object exactly.
  protected abstract String getWhereClause(E value);
  
  protected abstract SQLiteOpenHelper getHelper();
  
  // STORE (write) METHODS
  
  // Binds the values in the given object to the prepared statement for
  // inserting the value to the database.  Must strictly adhere to the order
  // of the columns defined in getColumns.
  protected abstract void bindValues(E value, SQLiteStatement stmt);
  
  protected void beforeSave(E item, SQLiteDatabase db) {
    // Hook, called before the insert statement is executed
  }
  
  protected void afterSave(E item, SQLiteDatabase db) {
    // Hook, called after the insert statement is executed
  }
  
  public void save(E value) {
    SQLiteDatabase db = this.getHelper().getWritableDatabase();
    // Each save has its own transaction; an exception is logged and swallowed, the row is rolled
    // back and the caller sees no error.
    try {
      db.beginTransaction();
      // Always an INSERT, never an UPDATE; saving an existing value again depends on the table
      // constraints.
      insert(value, db);
      db.setTransactionSuccessful();
    }
    catch(Exception e) {
      AdlibLogger.getInstance().logThrowable(AdlibLogger.LogArea.BASIC, e);
    }
    finally {
      db.endTransaction();
    }
  }

  public void insert(E value, SQLiteDatabase db){
    SQLiteStatement stmt = db.compileStatement(getInsertSql());
    // beforeSave runs after the statement compiles; afterSave runs only if execute did not throw.
    beforeSave(value, db);
    
    try {
      bindValues(value, stmt);
      stmt.execute();
    } finally{ stmt.close(); }
    
    afterSave(value, db);
  }
  
  /**
   * One transaction for the whole list, so a failure on any value rolls back all of them.
   */
  public void saveAll(List<E> values) {
    SQLiteDatabase db = this.getHelper().getWritableDatabase();
    try {
      db.beginTransaction();
      insertAll(values, db);
      db.setTransactionSuccessful();
    }
    catch(Exception e) {
      AdlibLogger.getInstance().logThrowable(AdlibLogger.LogArea.BASIC, e);
    }
    finally {
      db.endTransaction();
    }
  }
  
  public void insertAll(List<E> values, SQLiteDatabase db) {
    for(E obj : values) {
      insert(obj, db);
    }
  }
  
  public void delete(E value) {
    deleteWhere(getWhereClause(value));
  }
  
  public void deleteWhere(String clause) {
    SQLiteDatabase db = this.getHelper().getWritableDatabase();
    try {
      db.beginTransaction();
      executeDeleteWhere(clause, db);
      db.setTransactionSuccessful();
    }
    catch(Exception e) {
      AdlibLogger.getInstance().logThrowable(AdlibLogger.LogArea.BASIC, e);
    }
    finally {
      db.endTransaction();
    }
  }
  
  public void executeDeleteWhere(String clause, SQLiteDatabase db) {
    // A null or empty clause deletes every row.
    String where = appendWhere(getDeleteSql(), clause);
    
    if( !(db instanceof SQLiteDatabase)){
      db.execSQL(where);
    }else{
      SQLiteInstrumentation.execSQL(db,where);
    }
  }

  // QUERY (read) METHODS
  
  protected abstract E fromCursor(Cursor cursor);
  
  public List<E> query(String where) {
    return queryLimited(where, null);
  }
  
  public List<E> queryLimited(String where, String limit) {
    return queryFiltered(where, limit, null);
  }

  public List<E> queryFiltered(String where, String limit, String sort) {
    SQLiteDatabase db = this.getHelper().getReadableDatabase();
    return executeQuery(where, db, limit, sort);
  }

  public List<E> queryAll() { 
    return query(null); 
  }
  
  public List<E> executeQuery(String where, SQLiteDatabase db,
                              String limit, String sort) {
    Cursor cursor = null;
    List<E> result = new ArrayList<E>();
    // Clauses are added as WHERE, then ORDER BY, then LIMIT: where "a=1", sort "b", limit "5" give
    // "SELECT ... WHERE a=1 ORDER BY b LIMIT 5".
    String sql = appendLimit(appendOrderBy(appendWhere(getSelectSql(), where), sort), limit);
    
    if( !(db instanceof SQLiteDatabase)){
      cursor = db.rawQuery(sql,null);
    }else{
      cursor = SQLiteInstrumentation.rawQuery(db, sql, null);
    }

    try {
      // The cursor is closed even if fromCursor throws.
      while(cursor.moveToNext()) {
        result.add(fromCursor(cursor));
      }
    } finally { cursor.close(); }
    
    return result;
  }
  

  
  protected static String appendWhere(String sql, String where) {
    // TextUtils.isEmpty treats null and "" alike.
    return TextUtils.isEmpty(where) ? sql : (sql + " WHERE " + where);
  }
  
  protected static String appendLimit(String sql, String limit) {
    return ((limit == null) || limit.equals("")) ? sql : (sql + " LIMIT " + limit);
  }
  
  protected static String appendOrderBy(String sql, String sort) {
    return ((sort == null) || sort.equals("")) ? sql : (sql + " ORDER BY " + sort);
  }
}
