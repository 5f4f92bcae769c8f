/*
 * Keeps an in-memory list of items mirrored to a SqliteTable and posts a message to a
 * RequestDispatcher after adds and removes. Each add or remove updates the list first and then
 * writes to the table from getStore: at once when forceWrite is set, otherwise through the
 * AsyncWriter queue, which targets the ChangeTracker when one is open. Invalid items, or a
 * disabled cache, skip the write. Subclasses supply the table through createStore and may hook
 * onAdd and onRemove.
 */
package app.core;

import android.os.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class CachedStore<E extends Validatable<E>> {
  protected List<E> items;  // The current state
  protected boolean cacheEnabled = true;
  protected ChangeTracker<E> pending;  // Uncommitted changes
  protected RequestDispatcher handler;
  
  protected CachedStore(RequestDispatcher handler, List<E> items) {
    this.items = items;
    this.handler = handler;
  }
  
  protected CachedStore(RequestDispatcher handler) {
    this(handler, new ArrayList<E>());
  }
  
  protected CachedStore() {
    this(RequestDispatcher.getInstance());
  }
  
  // Returns the SqliteTable for this store, if caching is enabled.  If forceWrite
  // is true, but a pending transaction exists, the actual database will be
  // returned.
  public SqliteTable<E> getStore(boolean forceWrite) {
    // A null result makes addInternal and removeInternal change only the list and skip the
    // database.
    if(cacheEnabled) {
      if((pending == null) || forceWrite)  return createStore();
      else  return pending;
    }
    else  return null;
  }
  
  protected void loadItems() {
    // Rows from queryAll are appended after any items already in the list.
    if(createStore() != null) {
      for(E item : createStore().queryAll()) {
        items.add(item);
      }
    }
  }

  public boolean add(E value) {
    return addWithNotify(value, true);
  }
  
  public boolean addWithNotify(E value, boolean notify) {
    return addInternal(value, notify, true);
  }
  
  // forceWrite indicates whether the operation should be applied immediately to
  // the database.  If false, and there is an open transaction, it will instead
  // be applied to the transactional store.
  public boolean addInternal(E value, boolean notify, boolean forceWrite) {
    // If contains check will use the equals method
    boolean result = true;
    // An item already present, by equals, changes nothing: no hook, no write and no message, and
    // false is returned.
    if(!items.contains(value)) {
      onAdd(value);
      items.add(value);
      SqliteTable<E> store = getStore(forceWrite);
      // Invalid items still enter the list and still trigger the message; they are only left
      // unpersisted.
      if(store != null && value.isValid()) {
        if(forceWrite)  store.save(value);
        else  AsyncWriter.getInstance().enqueueSave(store, value);
      }
      if(notify) {
        StoreAction<E> action = new StoreAction<E>(this);
        action.setItem(value);
        Message message = Message.obtain();
        // Adds send what 1002 and removes 1003; the StoreAction carries this store and a one-item
        // list.
        message.what = 1002;
        message.obj = action;
        handler.sendMessage(message);
      }
    }
    else
      result = false;
    
    return result;
  }
  
  protected void onAdd(E value) {
    // To be overridden as needed
  }
  
  public boolean removeInternal(E item, boolean notify, boolean forceWrite) {
    // The store delete and the message run even when the item was not in the list; only onRemove
    // and the return value depend on the removal.
    boolean result = items.remove(item);
    if(result) {
      onRemove(item);
    }

    SqliteTable<E> store = getStore(forceWrite);
    if(store != null && item.isValid()) {
      if(forceWrite)  store.delete(item);
      else  AsyncWriter.getInstance().enqueueDelete(store, item);
    }
    if(notify) {
      StoreAction<E> action = new StoreAction<E>(this);
      action.setItem(item);
      Message message = Message.obtain();
      message.what = 1003;
      message.obj = action;
      handler.sendMessage(message);
    }
    return result;
  }
  
  protected void onRemove(E value) {
    // To be overridden as needed
  }
  
  public boolean removeAll(Collection<E> values, boolean notify) {
    return removeAllInternal(values, notify, true);
  }
  
  public boolean removeAllInternal(Collection<E> values, boolean notify, boolean forceWrite) {
    List<E> removed = new ArrayList<E>();
    for(E value : values) {
      // Per-item messages are turned off so the batch sends at most one.
      if(removeInternal(value, false, forceWrite))  removed.add(value);
    }
    if(removed.size() != 0 && notify) {
      StoreAction<E> action = new StoreAction<E>(this);
      // The message carries the whole input collection, including values that were not present.
      action.setItems(values);
      Message message = Message.obtain();
      message.what = 1003;
      message.obj = action;
      handler.sendMessage(message);
    }
    return removed.size() != 0;
  }
  
  protected List<E> cloneItems() {
    // Only an ArrayList can be copied; any other list type throws.
    if(items instanceof ArrayList)  return (List<E>) ((ArrayList) items).clone();
    else  throw new IllegalArgumentException("Cannot clone items: "+items);
  }
  
  public List<E> filterItems(Filter filter, boolean propagate) {
    // With propagate the loop reads a shallow copy instead of the live list. A null filter accepts
    // every item.
    List<E> values = propagate ? cloneItems() : items;
    List<E> result = new ArrayList<E>();
    
    for(E value : values) {
      if((filter == null) || filter.accept(value))  result.add(value);
    }
    
    return result;
  }

  public List<E> filter(Filter filter) {
    return filterItems(filter, true);
  }
  
  public void clear() {
    items.clear();
    // An open tracker is discarded and logged, then every row is deleted, since a null clause
    // leaves the DELETE without a WHERE.
    if(this.pending != null) {
      this.pending = null;
      AdlibLogger.getInstance().error(AdlibLogger.LogArea.BASIC, "Store.clear called while transaction open!");
    }
    if(createStore() != null)  createStore().deleteWhere(null);
  }
  
  public abstract SqliteTable<E> createStore();
}
