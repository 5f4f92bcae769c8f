/*
 * Throws ArrayIndexOutOfBoundsException when offset and byteCount fall outside a buffer of size
 * bytes.
 */
package app.core;

/**
 * Range checks for buffer transfers.
 */
final class BufferUtil {

    private BufferUtil() {
    }

    static void checkOffsetAndCount(long size, long offset, long byteCount) {
        // OR-ing catches either value being negative; size - offset avoids overflowing offset +
        // byteCount, e.g. size 10, offset 4, byteCount 7 fails.
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(
                    String.format("size=%s offset=%s byteCount=%s", size, offset, byteCount));
        }
    }
}
