package app.core;

import java.io.Closeable;
import java.io.IOException;

/**
 * Reads bytes into a Buffer; read returns the count read, or -1 at the end.
 */
interface Source extends Closeable {
    long read(Buffer sink, long byteCount) throws IOException;

    Timeout timeout();
}
