/*
 * Predicate contract: matches reports whether a value passes the filter.
 */
package app.core;

public abstract interface Filter2<T> {
    public abstract boolean matches(T value);
}
