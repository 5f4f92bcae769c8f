/*
 * Streams fixed-duration blocks of haptic data out of a cache file that may still be arriving.
 * setAvailableBytes records how much has arrived, and once enough is present ensureOpen opens the
 * file and parses its header into fileInfo and bytesPerRead. seek turns a video time into a byte
 * offset relative to the haptic data and memory-maps two adjacent 4096-byte windows, current and
 * next. readBytes then copies one block per call, spilling into the next window and sliding both
 * forward when the current one runs out. Any mapping beyond bytesAvailable is refused with
 * NotEnoughHapticBytesAvailableException.
 */
package app.core;

import com.immersion.hapticmediasdk.models.HapticFileInformation;
import com.immersion.hapticmediasdk.models.NotEnoughHapticBytesAvailableException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/*
 * Reader for one .hapt file,
 * including access to the data for each block.
 *
 */
public class MemoryMappedHapticReader implements HapticDataSource {
    /**
     * bytesPerRead comes from this reader's own header.
     */
    private static int windowMs = 40;
    /**
     * Set by readHeader to the bytes in one windowMs block; e.g. ˎ()=8000, ˋ()=1, ˏ()=8 gives 320
     * samples and 320 bytes. It stays 0 until the header is read.
     */
    private int bytesPerRead = 0;
    private final ElapsedTimer timer = new ElapsedTimer();
    private HapticFileInformation fileInfo;
    private FileChannel channel;
    /**
     * Count of file bytes present, set only by setAvailableBytes. ensureOpen compares it with 12
     * KB, and loadChunk with the end of the window it maps.
     */
    private int bytesAvailable;
    private HapticFileCache cache;
    private File file;
    /**
     * Window that reads copy from. nextChunk starts 4096 bytes after it, so a block can straddle
     * the two.
     */
    private MappedChunk currentChunk;
    private MappedChunk nextChunk;
    private String filePath;

    public MemoryMappedHapticReader(String filePath, HapticFileCache cache) {
        this.filePath = filePath;
        this.cache = cache;
    }

    /**
     * For a chunk starting at 4096 with capacity 4096, offset 5000 gives 904. Callers pass only
     * offsets inside the chunk.
     */
    private int positionInChunk(MappedChunk mappedChunk, int desiredOffset) {
        return(desiredOffset - mappedChunk.startOffset) % mappedChunk.buffer.capacity();
    }

    /**
     * Once fileInfo is set it returns true at once. Otherwise it waits for 12288 bytes and keeps
     * file and channel across calls, so a later call only retries the header. Exceptions other
     * than FileNotFoundException, such as a header shorter than its fields, also end in false.
     */
    private boolean ensureOpen() {
        RandomAccessFile randomAccessFile = null;
        try {
            if (fileInfo != null) {
                return true;
            }
            if(!hasAvailable(12*1024)) {
                return false;
            }
            if (file == null) {
                file = cache.getCacheFile(filePath);
            }

            if (channel == null) {
                randomAccessFile = new RandomAccessFile(file, "r");
                channel = randomAccessFile.getChannel();
            }
            if (channel == null) {
                return false;
            }

            return readHeader();

        } catch (FileNotFoundException fnf) {
            HapticLog.error("MemoryMappedFileReader", fnf.getMessage());
            cache.closeQuietly(randomAccessFile);
            cache.closeQuietly(channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The long cast keeps videoMs * ˎ() from overflowing int. Example: 1000 ms with ˎ()=8000 is
     * 8000 samples; ˋ()=2 and ˏ()=12 give 3 bytes each, so 24000 bytes.
     */
    private int msToBytes(int videoMs) {
        int hapticSample = (int) ((long) videoMs * fileInfo.ˎ() / 1000);
        int channelCount = fileInfo.ˋ();
        int bitsPerSample = fileInfo.ˏ();
        float bytesPerSampleFloor = channelCount * bitsPerSample / 8;
        int bytesPerSample = (int) bytesPerSampleFloor;
        // round partial bytes up
        if (channelCount * bitsPerSample / 8.0f > bytesPerSampleFloor) {
            ++bytesPerSample;
        }
        return bytesPerSample * hapticSample;
    }

    /**
     * The little-endian int at offset 16 plus 28 is the header length; e.g. 20 means the first 48
     * bytes are read. Fields are then taken from fixed offsets 4, 20 to 22 and 24, followed by a
     * variable layout list. The position after the list is stored via ʽ.
     */
    private boolean readHeader() {

        try {
            int chunkSize;
            ByteBuffer miniBuf = ByteBuffer.allocate(4);
            miniBuf.order(ByteOrder.LITTLE_ENDIAN);
            miniBuf.position(0);
            if (channel.read(miniBuf, 0x10) != 4) {
                return false;
            }
            miniBuf.flip();
            int declaredSize = miniBuf.getInt();
            // Adding in long keeps a size near Integer.MAX_VALUE from wrapping negative before the
            // bound check.
            long totalSize = (long) declaredSize + 28;
            if (declaredSize < 0 || totalSize > channel.size()) {
                return false;
            }
            chunkSize = (int) totalSize;

            ByteBuffer miscBuf = ByteBuffer.allocate(chunkSize);
            miscBuf.order(ByteOrder.LITTLE_ENDIAN);
            if (channel.read(miscBuf, 0) != chunkSize) {
                return false;
            }
            miscBuf.flip();

            HapticFileInformation.if_ builder = new HapticFileInformation.if_();
            builder.ˏ(file.getAbsolutePath());
            miscBuf.position(4);
            int fileSize = miscBuf.getInt();
            builder.ॱ(fileSize + 8);

            miscBuf.position(20);
            builder.ˋ(miscBuf.get());
            builder.ˊ(miscBuf.get());
            builder.ˏ(miscBuf.get());
            miscBuf.position(24);
            builder.ˎ(miscBuf.getInt());

            byte lo = miscBuf.get();
            byte hi = miscBuf.get();
            // Little-endian 16-bit value built from the two bytes at offsets 28 and 29.
            int formatCode = (hi << 8) | lo;
            builder.ʻ(formatCode);
            byte channelCount = miscBuf.get();
            builder.ˊॱ(channelCount);

            // The byte at offset 30 gives the entry count, so later fields shift by that many
            // bytes.
            int[] inputLayout = new int[channelCount];
            for(int i=0; i<inputLayout.length; ++i) {
                inputLayout[i] = miscBuf.get();
            }
            builder.ˋ(inputLayout);


            builder.ʼ(miscBuf.get());

            // Skips four bytes before the final int.
            miscBuf.position(miscBuf.position() + 4);
            builder.ᐝ(miscBuf.getInt());

            builder.ʽ(miscBuf.position());

            fileInfo = builder.ˏ();

            int samplesPerFrame = (windowMs * fileInfo.ˎ()) / 1000;
            int channelsPerFrame = fileInfo.ˋ();
            bytesPerRead = (samplesPerFrame * channelsPerFrame * fileInfo.ˏ())
                    / 8;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A chunk covers [startOffset, startOffset + capacity); the end itself counts as past.
     */
    private static boolean isPastChunk(MappedChunk mappedChunk, int desiredOffset) {
        return desiredOffset >= mappedChunk.startOffset + mappedChunk.buffer.capacity();
    }

    /**
     * True when a whole block starting at the offset would reach the chunk's end. With a chunk at
     * 4096 and 320-byte blocks, offset 8000 gives 8320 >= 8192.
     */
    private boolean isPastChunkAhead(MappedChunk mappedChunk, int desiredOffset) {
        desiredOffset += bytesPerRead;
        return isPastChunk(mappedChunk, desiredOffset);
    }

    private static boolean isOutsideChunk(MappedChunk mappedChunk, int desiredOffset) {
        return isBeforeChunk(mappedChunk, desiredOffset) ||
                isPastChunk(mappedChunk, desiredOffset);
    }

    private static boolean isBeforeChunk(MappedChunk mappedChunk, int desiredOffset) {
        return desiredOffset < mappedChunk.startOffset;
    }

    private boolean hasAvailable(int required) {
        return bytesAvailable >= required;
    }

    /**
     * Maps up to 4096 bytes and clips the window at ॱ(); e.g. with ॱ()=10000, offset 8192 maps
     * 1808 bytes and needs bytesAvailable >= 10000. Offsets at or past ॱ() return null.
     * startOffset stays data-relative, while the mapping adds ˊ().
     */
    private MappedChunk loadChunk(int desiredOffset) throws IOException, NotEnoughHapticBytesAvailableException {
        timer.markStop();

        MappedChunk newChunk = null;
        if (desiredOffset < fileInfo.ॱ()) {
            int absoluteOffset = fileInfo.ˊ() + desiredOffset;
            int desiredLength = 4 * 1024;
            if (desiredOffset + desiredLength > fileInfo.ॱ()) {
                desiredLength = fileInfo.ॱ() - desiredOffset;
            }
            if (desiredOffset + desiredLength > bytesAvailable) {
                throw new NotEnoughHapticBytesAvailableException("Not enough bytes available yet.");
            }
            MappedByteBuffer mappedByteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, absoluteOffset, desiredLength);
            if (mappedByteBuffer != null) {
                mappedByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                newChunk = new MappedChunk();
                newChunk.buffer = mappedByteBuffer;
                newChunk.startOffset = desiredOffset;
            }
        }
        return newChunk;
    }

    private void advanceChunk() throws NotEnoughHapticBytesAvailableException, IOException {

        if (nextChunk == null) {
            return;
        }
        // Windows are contiguous, so the new next chunk starts right after the old one; null past
        // the end of data. It is mapped first, so a throw leaves both chunks as they were.
        int nextIndex = nextChunk.startOffset + 4 * 1024;
        MappedChunk loaded = loadChunk(nextIndex);
        currentChunk = nextChunk;
        nextChunk = loaded;
    }

    /**
     * The returned array is always bytesPerRead long. It is null before seek has mapped a chunk,
     * once the read position reaches ॱ(), or on an unexpected exception.
     */
    @Override
    public byte[] readBytes(int bytesNeeded) throws NotEnoughHapticBytesAvailableException {
        if (currentChunk == null) {
            return null;
        }
        if (currentChunk.startOffset + currentChunk.buffer.position() >= fileInfo.ॱ()) {

            return null;
        }

        try {
            byte[] blockData = new byte[bytesPerRead];
            // The strict comparison sends a block that exactly empties the chunk (remaining 320,
            // block 320) to the else branch, so the windows still slide.
            if (bytesPerRead < currentChunk.buffer.remaining()) {
                currentChunk.buffer.get(blockData, 0, bytesPerRead);
            } else {
                int currentBufferRemaining = currentChunk.buffer.remaining();
                int nextBufferRead = bytesPerRead - currentBufferRemaining;
                currentChunk.buffer.get(blockData, 0, currentBufferRemaining);

                // Without a next chunk, the rest of blockData stays zero.
                if (nextBufferRead > 0 && nextChunk != null) {
                    if (nextChunk.buffer.remaining() < nextBufferRead) {
                        nextBufferRead = nextChunk.buffer.remaining();
                    }
                    nextChunk.buffer.get(blockData, currentBufferRemaining, nextBufferRead);
                }

                // The new currentChunk's position is already past the bytes just copied from it.
                // The block is whole even if the chunk after is not available yet; the next read
                // goes on from nextChunk and advances then.
                try {
                    advanceChunk();
                } catch (NotEnoughHapticBytesAvailableException e) {
                    HapticLog.warn("MemoryMappedFileReader", e.getMessage());
                }
            }

            return blockData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public long toFrameOffset(long position) {
        return 0;
    }

    @Override
    public byte[] getHeader() {
        return new byte[0];
    }

    @Override
    public int getSampleCount(long position) {
        return 0;
    }

    /**
     * Closing the channel leaves fileInfo set, so ensureOpen will not reopen the file afterwards.
     */
    @Override
    public void close() {
        cache.closeQuietly(channel);
    }

    /**
     * An offset inside currentChunk only repositions. An offset inside nextChunk with room for a
     * whole block slides the windows, then repositions. Anything else remaps at the offset and
     * offset + 4096, whose fresh position 0 is the offset. Example with chunks at 0 and 4096 and
     * 320-byte blocks: 5000 slides to position 904, while 8000 remaps at 8000 and 12096.
     */
    @Override
    public boolean seek(int videoMSeconds) {

        if (!ensureOpen()) {
            return false;
        }
        int desiredOffset = msToBytes(videoMSeconds);

        if (currentChunk == null || isOutsideChunk(currentChunk, desiredOffset)) {

            try {
                if (nextChunk == null || isOutsideChunk(nextChunk, desiredOffset) || isPastChunkAhead(nextChunk, desiredOffset)) {

                    if(currentChunk == null || currentChunk.startOffset != desiredOffset) {
                        currentChunk = loadChunk(desiredOffset);
                    }

                    if(nextChunk == null || nextChunk.startOffset != desiredOffset + 4*1024) {
                        nextChunk = loadChunk(desiredOffset + 4*1024);
                    }
                    return true;
                }
                advanceChunk();
            } catch (NotEnoughHapticBytesAvailableException e) {
                HapticLog.warn("MemoryMappedFileReader", e.getMessage());
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        if(currentChunk != null) {
            currentChunk.buffer.position(positionInChunk(currentChunk, desiredOffset));
        }

        return true;
    }

    /**
     * A duration in milliseconds, not a byte count.
     */
    @Override
    public int getBlockSize() {
        return windowMs;
    }

    @Override
    public void setAvailableBytes(int available) {
        this.bytesAvailable = available;
        // Each update retries opening; the result is dropped, and seek calls ensureOpen again.
        ensureOpen();
    }

    /**
     * buffer's capacity is the mapped length, at most 4096 and shorter only at the end of the
     * data.
     */
    private static class MappedChunk {
        public MappedByteBuffer buffer;
        public int startOffset; // offset from the start of the haptic data, not of the file.
    }
}
