/*
 * Lock-guarded list shared with subclasses. add and remove return the size after the change;
 * duplicates are allowed, and remove drops only the first equal item.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public class ObjectPool<T> {
  
  protected List<T> items = new ArrayList<T>();
  protected Object lock = new Object();
  
  public int add(T item) {
    synchronized(lock) {
      items.add(item);
      return items.size();
    }
  }
  
  public int remove(T item) {
    synchronized (lock) {
      items.remove(item);
      return items.size();
    }
  }
  
}
