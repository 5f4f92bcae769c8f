package app.core;

final class SegmentPool
{
    /**
     * Singly-linked list of segments.
     */
    static Segment head;

    /**
     * Total bytes in this pool.
     */
    static long byteCount;

    private SegmentPool()
    {
    }

    static Segment take()
    {
        synchronized (SegmentPool.class)
        {
            if (head != null)
            {
                Segment result = head;
                head = result.next;
                result.next = null;
                // Every pooled segment is counted as 2048 bytes.
                byteCount -= 2048L;
                return result;
            }
        }
        // Allocation happens outside the lock.
        return new Segment(); // Pool is empty.
    }

    static void recycle(Segment segment)
    {
        // Only segments unlinked from any list are accepted.
        if (segment.next != null || segment.owner != null)
        {
            throw new IllegalArgumentException();
        }
        // Shared data may still be read elsewhere, so it is never reused.
        if (segment.shared)
        {
            return; // This segment cannot be recycled.
        }
        synchronized (SegmentPool.class)
        {
            // The pool holds at most 64 KiB.
            if (byteCount + 2048L > 65536L)
            {
                return; // Pool is full.
            }
            byteCount += 2048L;
            segment.next = head;
            // Reset so a taken segment starts empty.
            segment.pos = segment.limit = 0;
            head = segment;
        }
    }
}
