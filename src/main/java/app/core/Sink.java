package app.core;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

/**
 * Takes byteCount bytes from the head of a Buffer2.
 */
interface Sink extends Closeable, Flushable {
    void write(Buffer2 source, long byteCount) throws IOException;

    Timeout timeout();
}
