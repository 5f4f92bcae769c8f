/*
 * Payload sent with store change messages, pairing the source store with the affected items.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collection;

public class StoreAction<E> {
  private Object store;
  private Collection<E> items;
  
  public StoreAction(Object store) {
    this.store = store;
  }
  
  public Object getStore() {
    return store;
  }
  
  /**
   * Replaces any earlier items with a new one-element list.
   */
  public void setItem(E item) {
    items = new ArrayList<E>();
    items.add(item);
  }

  public void setItems(Collection<E> items) {
    this.items = items;
  }

  public Collection<E> getItems() {
    return items;
  }
  
  @Override
  public String toString() {
    String s = "Store Action: store = " + store;
    s += "\titems = " + items;
    return s;
  }
}
