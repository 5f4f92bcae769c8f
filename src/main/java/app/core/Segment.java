package app.core;

/**
 * A 2048-byte piece of a Buffer. Segments of a buffer form a circular list through next and
 * owner (the segment before); data between pos and limit is unread.
 */
final class Segment {
    final byte[] data;
    int pos;
    int limit;
    boolean shared;
    Segment next;
    Segment owner;

    Segment() {
        this.data = new byte[2048];
    }

    /**
     * Unlinks this segment and returns the one after it, or null when it was the only one.
     */
    Segment pop() {
        Segment result = next != this ? next : null;
        owner.next = next;
        next.owner = owner;
        next = null;
        owner = null;
        return result;
    }
}
