/*
 * Declares a package-private class with no members and no behavior.
 */
package app.core;

class EmptyPlaceholder {
}
