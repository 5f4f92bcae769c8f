/*
 * Looks up a string by integer id, so callers can resolve text without depending on a concrete
 * source.
 */
package app.core;

public interface StringResolver {
    String getString(int id);
}
