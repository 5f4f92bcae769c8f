package app.core;

import android.os.Message;

import java.util.List;

// Includes inserting and updating items in the store, and querying for
// items.
public abstract class RecordStore<E extends Validatable<E>> {
  protected ChangeTracker<E> pending;
  protected RequestDispatcher handler;
  
  protected RecordStore(RequestDispatcher handler) {
    this.handler = handler;
  }
  
  protected RecordStore() {
    this(RequestDispatcher.getInstance());
  }
  
  // Returns the pending store if one is open, otherwise the SqliteTable
  // for this store
  public SqliteTable<E> getStore() {
    // While a ChangeTracker is open, writes go to it and stay in memory; otherwise they go
    // straight to the table.
    if(pending == null)  return createStore();
    else  return pending;
  }

  // Inserts, or updates an item in the store.
  public void save(E value) {
    saveAndNotify(value, true);
  }
  
  // Permits saving without notifying listeners
  public void saveAndNotify(E value, boolean notify) {
    // The hook runs before the write, so a subclass can adjust the value before it is stored.
    onSave(value);
    getStore().save(value);
    if(notify) {
      StoreAction<E> action = new StoreAction<E>(this);
      action.setItem(value);
      Message message = Message.obtain();
      // Same code CachedStore sends after an add; listeners get a StoreAction holding this store
      // and the one saved item.
      message.what = 1002;
      message.obj = action;
      handler.sendMessage(message);
    }
  }
  
  protected void onSave(E value) {
    // To be overridden as needed
  }
  
  ///// QUERY METHODS
  // Allows constructing arbitrary queries, but does not permit modification.
  
  public List<E> query(String where) {
    return queryLimited(where, null);
  }
  
  public List<E> queryLimited(String where, String limit) {
    return queryFiltered(where, limit, null);
  }
  
  // Queries the underlying table with the given where, limit and sort
  public List<E> queryFiltered(String where, String limit, String sort) {
    // Reads always go to the real table, so changes held in an open tracker are not visible here.
    return createStore().queryFiltered(where, limit, sort);
  }
  
  
  public abstract SqliteTable<E> createStore();
}
