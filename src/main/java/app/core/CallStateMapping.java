/*
 * Package-private class with no members of its own.
 */
package app.core;

class CallStateMapping {
}
