/*
 * Predicate that CachedStore filtering uses to decide which items to keep.
 */
package app.core;

public interface Filter {
  public boolean accept(Object item);
}
