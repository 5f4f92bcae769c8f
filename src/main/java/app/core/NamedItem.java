package app.core;

/**
 * Something ordered by its name.
 */
public interface NamedItem {
    String getName();
}
