// Stand-in for Immersion's com.immersion.content.HapticHeaderUtils: reads the format fields of a haptic file header.
package com.immersion.content;

import java.nio.ByteBuffer;

import app.core.HapticHeaderParser;

public class HapticHeaderUtils implements HapticHeaderParser {
    /** Duration of one block of haptic data, in milliseconds. */
    private static final int BLOCK_MS = 80;

    private int sampleRate;
    private int channelCount;
    private int bitsPerSample;

    /**
     * Reads from the buffer's position: major, minor and encoding bytes, one reserved byte, the
     * sample rate, the format code, the channel count, one layout byte per channel and the bits per
     * sample.
     */
    @Override
    public void parseHeader(ByteBuffer header, int length) {
        header.get();
        header.get();
        header.get();
        header.get();
        sampleRate = header.getInt();
        header.getShort();
        channelCount = header.get();
        header.position(header.position() + channelCount);
        bitsPerSample = header.get();
    }

    /** Bytes of one frame (one sample on every channel), partial bytes rounded up. */
    @Override
    public int getBytesPerFrame() {
        return (channelCount * bitsPerSample + 7) / 8;
    }

    /** Bytes of one block. */
    @Override
    public int getBlockLength() {
        if (sampleRate <= 0) {
            return 0;
        }
        return sampleRate * BLOCK_MS / 1000 * getBytesPerFrame();
    }

    /** Milliseconds of one block. */
    @Override
    public int getBlockSize() {
        return BLOCK_MS;
    }

    /** Byte offset in the haptic data of a time in milliseconds. */
    @Override
    public int convertPosition(int milliseconds) {
        return (int) ((long) milliseconds * sampleRate / 1000) * getBytesPerFrame();
    }

    @Override
    public void release() {
        sampleRate = 0;
        channelCount = 0;
        bitsPerSample = 0;
    }
}
