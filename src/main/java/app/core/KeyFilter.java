/*
 * Accepts only KeyedItem objects whose key equals the given key; any other object, including null,
 * is rejected.
 */
package app.core;

public class KeyFilter implements Filter {
  private String key;
  
  public KeyFilter(String key) {
    this.key = key;
  }
  
  @Override
  public boolean accept(Object item) {
    boolean result = false;
    if(item instanceof KeyedItem) {
      KeyedItem ki = (KeyedItem) item;
      result = this.key.equals(ki.getKey());
    }
    return result;
  }
}
