package app.core;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Checked by sources and sinks before each read or write: an interrupted thread stops the
 * transfer.
 */
class Timeout {

    void throwIfReached() throws IOException {
        if (Thread.interrupted()) {
            throw new InterruptedIOException("interrupted");
        }
    }
}
