package app.core;

import java.nio.ByteBuffer;

/**
 * Reads a haptic file's header and answers the data layout questions the file reader asks: frame
 * and block sizes, and where a time falls in the data.
 */
public interface HapticHeaderParser {

    void parseHeader(ByteBuffer header, int length);

    int getBlockLength();

    int getBlockSize();

    int getBytesPerFrame();

    int convertPosition(int milliseconds);

    void release();
}
