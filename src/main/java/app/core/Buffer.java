package app.core;

/**
 * Bytes held in a circular list of segments taken from the SegmentPool; head is the first
 * segment and size the number of unread bytes.
 */
final class Buffer {
    Segment head;
    long size;

    /**
     * Returns the tail segment, adding a new one when the tail has less than minimumCapacity bytes
     * free or is shared.
     */
    Segment writableSegment(int minimumCapacity) {
        if (minimumCapacity < 1 || minimumCapacity > 2048) throw new IllegalArgumentException();

        if (head == null) {
            head = SegmentPool.take();
            head.next = head;
            head.owner = head;
            return head;
        }

        Segment tail = head.owner;
        if (tail.limit + minimumCapacity > 2048 || tail.shared) {
            Segment segment = SegmentPool.take();
            segment.owner = tail;
            segment.next = tail.next;
            tail.next.owner = segment;
            tail.next = segment;
            tail = segment;
        }
        return tail;
    }
}
