/*
 * Package-private class with no members; it declares nothing to use.
 */
package app.core;

class EmptyStub {
}
