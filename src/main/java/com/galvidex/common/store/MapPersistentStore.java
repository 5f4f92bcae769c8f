/*
 * Builds and runs SQL for one SQLite table described by the subclass's Column array, converting
 * rows to and from entities through the subclass's read and fill. The constructor creates the
 * table or adds the columns an existing table lacks, then caches the statements it derives from
 * the columns. Most public writes open a transaction on the writable database and delegate to the
 * overloads that take a database. On any exception they log through ErrorReporter and roll back
 * instead of throwing. Queries append optional WHERE, ORDER BY and LIMIT text to the cached
 * select.
 */
package com.galvidex.common.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.galvidex.common.net.ClassTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import app.core.ErrorReporter;
import app.core.StoreEntity;

/**
 * Base class for {@link SQLiteOpenHelper} based implementations.
 */
@ClassTag(value = "53Sw4gbrvOLFqZ94yEl7qJl")
public abstract class MapPersistentStore<I, E extends StoreEntity<I, E>> {

    /**
     * Built once by init from getColumns and kept for the life of the store; updateQuery has no
     * WHERE clause until update applies the entity's identity filter.
     */
    protected String createQuery;
    protected String updateQuery;
    protected String insertQuery;
    protected String deleteQuery;
    protected String alterQuery;

    protected String selectQuery;

    /**
     * init runs inside this constructor, so getSQLiteOpenHelper, getColumns and getTableName are
     * called before a subclass's field initializers and constructor body; they must return their
     * values without relying on that subclass's instance state.
     */
    public MapPersistentStore() {
        init();
    }

    protected void init() {

        String columnDefs = "";

        String cols = "";
        String parameterArray = "";
        String updateCols = "";

        String selectCols="";

        alterQuery="";

        SQLiteDatabase database = getSQLiteOpenHelper().getWritableDatabase();
        // An empty list means the table does not exist yet; otherwise it lists the columns SQLite
        // already has, used below to find the ones to add.
        List<Column> tableCols = getTableInfo(database);

        // Example: on table t, columns id INTEGER with constraint PRIMARY KEY AUTOINCREMENT and
        // then name TEXT with an empty constraint give create "CREATE TABLE IF NOT EXISTS t(id
        // INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT )", insert "INSERT INTO t(name) VALUES(?)"
        // and update "UPDATE t SET name = ?".
        for (int i = 0; i < getColumns().length; i++) {
            String comma = i == getColumns().length - 1 ? "" : ", ";
            Column currCol = getColumns()[i];
            columnDefs += currCol.getName() + " " + currCol.getType() + " " + currCol.getConstraints() + comma;
            selectCols = selectCols + currCol.getName() + comma;
            // Presence is decided by Column.equals against entries holding the existing column
            // names and upper-cased types.
            if(tableCols.size()!=0 && !tableCols.contains(currCol)) {
                String colDef = currCol.getConstraints();
                if(TextUtils.isEmpty(colDef.trim())) {
                    colDef="";
                }
                // Each missing column adds one statement ending in "; ", for example "ALTER TABLE
                // t ADD COLUMN note TEXT ; "; existing columns are never dropped or changed.
                alterQuery += "ALTER TABLE " + getTableName() + " ADD COLUMN " +
                        currCol.getName()  + " " + currCol.getType() + " " +
                        colDef + "; ";
            }

            // AUTOINCREMENT columns are left out of insert and update so SQLite assigns them; fill
            // must bind one value per remaining column in getColumns order, and that one binding
            // serves both statements.
            if (!currCol.hasConstraint("AUTOINCREMENT")) {
                cols += currCol.getName() + comma;
                updateCols += currCol.getName() + " = ?" + comma;
                parameterArray += "?" + comma;
            }

        }

        createQuery = "CREATE TABLE IF NOT EXISTS " + getTableName() + "(" + columnDefs + ")";
        insertQuery = "INSERT INTO " + getTableName() + "(" + cols + ") VALUES(" + parameterArray + ")";
        updateQuery = "UPDATE " + getTableName() + " SET " + updateCols;
        selectQuery = "SELECT " + selectCols+ " FROM " + getTableName();
        deleteQuery = "DELETE FROM " + getTableName();

        if(tableCols.size()==0) {
            database.execSQL(getCreateQuery());
        } else if(!TextUtils.isEmpty(alterQuery)) {
            // execSQL runs a single statement, so the joined text is split on ";" and the blank
            // piece after the last separator is skipped.
            for (String statement : alterQuery.split(";")) {
                if (!TextUtils.isEmpty(statement.trim())) {
                    database.execSQL(statement);
                }
            }
        }

    }

    protected abstract Column[] getColumns();

    protected String getCreateQuery() {
        return createQuery;
    }

    protected String getAlterQuery() {
        return alterQuery;
    }

    protected String getInsertQuery() {
        return insertQuery;
    }

    protected String getDeleteQuery() {
        return deleteQuery;
    }

    protected String getSelectQuery() {
        return selectQuery;
    }

    protected String getUpdateQuery() {
        return updateQuery;
    }

    protected abstract String getIdentityFilter(E entity);

    public abstract SQLiteOpenHelper getSQLiteOpenHelper();

    protected abstract String getTableName();

    protected abstract E read(final Cursor cursor);

    protected abstract void fill(final E entity, final SQLiteStatement statement);

    /**
     * The hooks get the database of the running insert, inside its transaction when reached from
     * the public overloads; afterInsert runs only if the statement executed without throwing.
     */
    protected void beforeInsert(E entity, final SQLiteDatabase database) {
    }

    protected void afterInsert(E entity, final SQLiteDatabase database) {
    }

    public void insert(final E entity) {
        SQLiteDatabase writeableDatabase = getSQLiteOpenHelper().getWritableDatabase();
        try {
            // Failures are logged, not rethrown; without setTransactionSuccessful, endTransaction
            // rolls back, so the caller sees neither an error nor a row.
            writeableDatabase.beginTransaction();
            insert(entity, writeableDatabase);
            writeableDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            ErrorReporter.getInstance().log(Level.SEVERE, e);
        } finally {
            writeableDatabase.endTransaction();
        }
    }

    public void insert(final E entity, final SQLiteDatabase database) {

        final String insertQuery = getInsertQuery();

        SQLiteStatement statement = database.compileStatement(insertQuery);
        beforeInsert(entity, database);
        try {
            fill(entity, statement);
            statement.execute();
        } catch (Exception e) {
            // The query becomes the exception message, and rethrowing lets the enclosing
            // transactional method roll back.
            throw new RuntimeException(insertQuery, e);
        } finally {
            statement.close();
        }
        afterInsert(entity, database);
    }

    public void insert(final List<E> entities) {
        SQLiteDatabase writeableDatabase = getSQLiteOpenHelper().getWritableDatabase();
        try {
            writeableDatabase.beginTransaction();
            insert(entities, writeableDatabase);
            writeableDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            ErrorReporter.getInstance().log(Level.SEVERE, e);
        } finally {
            writeableDatabase.endTransaction();
        }
    }

    public void insert(final List<E> entities, final SQLiteDatabase database) {
        for (E entity : entities) {
            // Entities whose isValid is false are skipped silently; through insert(List) one
            // failing valid entity rolls back the whole list.
            if (entity.isValid()) {
                insert(entity, database);
            }
        }
    }

    public void updateRows(List<String> sets, String filter) {
        SQLiteDatabase writeableDatabase = getSQLiteOpenHelper().getWritableDatabase();
        updateRows(sets, filter, writeableDatabase);
    }

    /**
     * Joins the assignments with ", " and runs them with no transaction or bound parameters: ["a =
     * 1", "b = 2"] with filter "id = 3" gives "UPDATE t SET a = 1, b = 2 WHERE id = 3". sets must
     * hold at least one assignment.
     */
    private void updateRows(List<String> sets, String filter, SQLiteDatabase writeableDatabase) {
        String updateQuery = "UPDATE " + getTableName() + " SET ";
        boolean first = true;
        for (String set : sets) {
            if (first) {
                first = false;
            } else {
                updateQuery += ", ";

            }
            updateQuery += set;
        }
        updateQuery = applyFilter(updateQuery, filter);
        writeableDatabase.execSQL(updateQuery);
    }

    public void update(final List<E> entities) {
        SQLiteDatabase writeableDatabase = getSQLiteOpenHelper().getWritableDatabase();
        try {
            writeableDatabase.beginTransaction();
            update(entities, writeableDatabase);
            writeableDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            ErrorReporter.getInstance().log(Level.SEVERE, e);
        } finally {
            writeableDatabase.endTransaction();
        }
    }

    public void update(final List<E> entities, final SQLiteDatabase database) {
        for (E entity : entities) {
            update(entity, database);
        }
    }

    public void update(final E entity) {
        SQLiteDatabase writeableDatabase = getSQLiteOpenHelper().getWritableDatabase();
        try {
            writeableDatabase.beginTransaction();
            update(entity, writeableDatabase);
            writeableDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            ErrorReporter.getInstance().log(Level.SEVERE, e);
        } finally {
            writeableDatabase.endTransaction();
        }
    }

    public void update(final E entity, final SQLiteDatabase database) {
        final String updateQuery = getUpdateQuery();
        // Every row matching the identity filter gets the same bound values; an empty filter adds
        // no WHERE, so every row is updated.
        String identityFilter = getIdentityFilter(entity);
        String actualQuery = applyFilter(updateQuery, identityFilter);
        SQLiteStatement statement = database.compileStatement(actualQuery);

        try {
            fill(entity, statement);
            statement.execute();
        } catch (Exception e) {
            throw new RuntimeException(actualQuery + identityFilter, e);
        } finally {
            statement.close();
        }
    }

    public void remove(final List<E> entities) {
        SQLiteDatabase writeableDatabase = getSQLiteOpenHelper().getWritableDatabase();
        try {
            writeableDatabase.beginTransaction();
            delete(entities);
            writeableDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            ErrorReporter.getInstance().log(Level.SEVERE, e);
        } finally {
            writeableDatabase.endTransaction();
        }
    }

    public void delete(final E entity) {
        // Called directly from delete(List), each entity's delete runs in its own transaction
        // through deleteByFilter.
        String identityFilter = getIdentityFilter(entity);
        deleteByFilter(identityFilter);
    }

    public void delete(final List<E> entities) {
        for (E entity : entities) {
            delete(entity);
        }
    }

    /**
     * A null or empty filter adds no WHERE clause, so every row in the table is deleted.
     */
    public void deleteByFilter(String filter) {
        SQLiteDatabase writeableDatabase = getSQLiteOpenHelper().getWritableDatabase();
        try {
            writeableDatabase.beginTransaction();
            delete(filter, writeableDatabase);
            writeableDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            ErrorReporter.getInstance().log(Level.SEVERE, e);
        } finally {
            writeableDatabase.endTransaction();
        }
    }

    public void delete(String filter, final SQLiteDatabase database) {

        final String deleteQuery = getDeleteQuery();
        String actualQuery = applyFilter(deleteQuery, filter);
        try {
            database.execSQL(actualQuery);
        } catch (Exception e) {
            throw new RuntimeException(actualQuery, e);
        }
    }

    /**
     * updates and filter are placed verbatim into the SQL, so any values in them must already be
     * written as SQL literals; no transaction is opened here.
     */
    public void update(String updates, String filter, final SQLiteDatabase database) {
        final String updateQuery = "UPDATE " + getTableName() + " SET " + updates;

        String actualQuery = applyFilter(updateQuery, filter);
        database.execSQL(actualQuery);
    }

    public List<E> listByFilter(final String selection) {
        return listByFilter(selection, null);
    }

    public List<E> listByFilter(final String selection, final String limit) {
        return listByFilter(selection, limit, null);
    }

    public List<E> listByFilter(final String selection, final String limit, final String order) {
        SQLiteDatabase readableDatabase = getSQLiteOpenHelper().getReadableDatabase();
        return list(selection, readableDatabase, limit, order);
    }

    public List<E> list() {
        return listByFilter(null);
    }

    public List<E> list(final SQLiteDatabase database) {
        return list(null, database, null, null);
    }

    /**
     * Clauses are added in the order SQL requires: filter "a = 1", order "b DESC" and limit "10"
     * give "SELECT id, name FROM t WHERE a = 1 ORDER BY b DESC LIMIT 10". read sees the cursor on
     * each row in turn, with columns in getColumns order.
     */
    public List<E> list(String filterCriteria, final SQLiteDatabase database, final String limit, final String order) {
        final List<E> result = new ArrayList<E>();
        String listQuery = getSelectQuery();

        listQuery = applyFilter(listQuery, filterCriteria);
        listQuery = applyOrder(listQuery, order);
        listQuery = applyLimit(listQuery, limit);

        Cursor cursor = database.rawQuery(listQuery, null);
        try {
            while (cursor.moveToNext()) {
                result.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    protected static String applyFilter(String query, String filterCriteria) {
        return !TextUtils.isEmpty(filterCriteria) ? query + " WHERE " + filterCriteria : query;
    }

    protected static String applyLimit(String query, String limit) {
        return limit == null || limit.equals("") ? query : query + " LIMIT " + limit;
    }

    protected static String applyOrder(String query, String order) {
        return order == null || order.equals("") ? query : query + " ORDER BY " + order;
    }

    /**
     * last_insert_rowid gives the rowid of the latest successful insert on this connection, or 0
     * if none, so call it on the same database right after the insert, for example from
     * afterInsert.
     */
    protected static long getLastInsertedId(SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("select last_insert_rowid()", null);
        try {
            cursor.moveToNext();
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    protected List<Column> getTableInfo(SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("PRAGMA table_info(" + getTableName() + ")", null);
            List<Column> result = new ArrayList<Column>();
            while (cursor.moveToNext()) {
                result.add(new Column(cursor.getString(1), cursor.getString(2).toUpperCase(Locale.getDefault())));
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private String[] readArray(final Cursor cursor) {
        String[] result = new String[cursor.getColumnCount()];
        for (int i = 0; i < result.length; i++) {
            result[i] = cursor.getString(i);
        }
        return result;
    }

}
