/*
 * Declares an empty package-private class that has no members or behavior.
 */
package app.core;

class Reserved {
}
