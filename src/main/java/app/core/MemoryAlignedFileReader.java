/*
 * Serves haptic data from a file by memory-mapping its data section in overlapping windows. seek
 * opens the file when needed, through the cache opener if one is given, and reads the
 * little-endian header to learn where the data starts and ends and how large reads are. It then
 * maps a current window and the window after it. readBytes copies windowSize bytes from the
 * current window, moving forward half a window per call, and hands over to the next window when
 * too few bytes remain. Mapping fails until setAvailableBytes reports enough bytes.
 */
package app.core;

import com.immersion.content.HapticHeaderUtils;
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

public class MemoryAlignedFileReader implements HapticDataSource {
  /**
   * Both sizes come from this reader's own header.
   */
  private int blockSize = 80;
  /**
   * Zero until readHeader sets it to twice the parser's block length; each read returns this many
   * bytes and advances by half of it.
   */
  private int windowSize = 0;
  /**
   * Count of data-section bytes already present; mapWindow throws rather than map a window that
   * ends beyond it, and this stays zero until setAvailableBytes is called.
   */
  private int availableBytes;
  /**
   * Window that readBytes copies from; nextWindow starts 1024 - windowSize/2 bytes after it and
   * takes over in shiftWindows.
   */
  private MappedWindow currentWindow;
  private HapticFileInformation fileInfo;
  private FileChannel channel;
  private File file;
  /**
   * 2, or 3 and above, select the divisor in getSampleCount; other values give a sample count of
   * zero.
   */
  private int mode = 0;
  private MappedWindow nextWindow;
  private HapticHeaderParser headerParser;
  private String filePath = null;
  private HapticFileCache fileOpener = null;
  /**
   * File position where the data section starts: the 28 fixed header bytes plus the variable
   * header length.
   */
  private int dataOffset;
  /**
   * End of the data section, measured from dataOffset like all window offsets.
   */
  private int dataEnd;
  /**
   * Copy of the variable header bytes, null until a header has been read.
   */
  private byte[] header = null;
  private final ElapsedTimer windowCache = new ElapsedTimer();

  public MemoryAlignedFileReader(String file,HapticFileCache fileOpener,int mode) {
    this.filePath = file;
    this.fileOpener = fileOpener;
    this.headerParser = new HapticHeaderUtils();
    this.mode = mode;
  }

  /**
   * The new next window is mapped before either field changes, so if mapping throws both windows
   * stay as they were; nothing happens once nextWindow is null, as it is past the end of the data.
   */
  private void shiftWindows() throws NotEnoughHapticBytesAvailableException, IOException {
    
    if (this.nextWindow == null) {
      return;
    }

    
    int offset = this.nextWindow.offset + 1024;
    MappedWindow window = mapWindow(offset - windowSize / 2);
    this.currentWindow = this.nextWindow;
    this.nextWindow = window;
  }

  /**
   * Reads the variable header length from byte 16, then the fixed part plus that header, and fills
   * dataOffset, dataEnd, header, windowSize and blockSize; returns false on a short read, a length
   * that doesn't fit the file, or a non-positive size from the parser.
   */
  private boolean readHeader() {
    try {

      ByteBuffer smallBuffer = ByteBuffer.allocate(4);
      smallBuffer.order(ByteOrder.LITTLE_ENDIAN);
      smallBuffer.position(0);

      // Read data length
      if (this.channel.read(smallBuffer, 16) != 4) {
        return false;
      }
      smallBuffer.flip();
      
      int dataLength = smallBuffer.getInt();
      // The long sum keeps the fit check from overflowing int for large lengths.
      if (dataLength < 0 || 28L + dataLength > this.channel.size()) {
        return false;
      }
      ByteBuffer headerBuffer = ByteBuffer.allocate(28 + dataLength);
      headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
      if (channel.read(headerBuffer, 0) != 28 + dataLength) {
        return false;
      }

      headerBuffer.position(4);
      // The int at byte 4 plus 8 is taken as the file's total length, so subtracting the header
      // size leaves the data length; e.g. dataLength 12 and a value of 1032 give dataOffset 40 and
      // dataEnd 1040 - 40 = 1000.
      this.dataEnd = headerBuffer.getInt() + 8 - (28 + dataLength);      
      this.dataOffset=28+dataLength;
      headerBuffer.position(20);
      this.header = new byte[dataLength];
      // A duplicate has its own position, so copying the header leaves headerBuffer at byte 20 for
      // the parser.
      ByteBuffer tmpBuffer=headerBuffer.duplicate();
      tmpBuffer.get(this.header, 0, dataLength);

      
      this.headerParser.parseHeader(headerBuffer, dataLength);

      
      int blockLength = this.headerParser.getBlockLength();
      if (blockLength > 0) {
        windowSize = 2 * blockLength;
      } else {
        return false;
      }
      
      
      int extraData = this.headerParser.getBlockSize();
      if (0 < extraData) {
        blockSize = extraData;
      } else {
        return false;
      }
      
      return true;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return false;
  }

  private static boolean isOutsideWindow(MappedWindow mappedWindow, int index) {
    return isBeforeWindow(mappedWindow, index) || isAfterWindow(mappedWindow, index);
  }

  /**
   * Smallest multiple of 16 that makes 1024 plus it a multiple of windowSize/2; e.g. windowSize
   * 160 gives 1024 % 80 = 64, so 16 brings it to 1040 = 13 * 80. mapWindow adds it to 1024 to size
   * each window.
   */
  private int computeStep() {
    int offset = 0;
    while (0 < (offset + 1024) % (windowSize / 2)) {
      offset += 16;
    }

    return offset;
  }

  private int convertPosition(int index) {
    
    if (this.headerParser != null) {
      return this.headerParser.convertPosition(index);
    }

    return 0;
  }

  /**
   * Position inside the window's buffer for a data-section index, wrapped by the buffer's
   * capacity.
   */
  private int windowOffset(MappedWindow mappedWindow, int index) {
    return (index - mappedWindow.offset) % mappedWindow.buffer.capacity();
  }

  /**
   * Reuses a File and channel already set, so later calls only re-read the header; the file comes
   * from the cache opener when one exists, else from filePath, and without either the call returns
   * false.
   */
  private boolean openFile() {
    RandomAccessFile randomAccessFile = null;
    try {
      
      // Already opened the file
      if (this.fileInfo != null) {
        return true;
      }
      
      // Try to open the file
      if (null == this.file) {
        // If we have a file opener, use it 
        if (this.fileOpener != null) {
          this.file=this.fileOpener.getCacheFile(this.filePath);
        }
        else {
          if (this.filePath != null) {
           this.file=new File(this.filePath); 
          }
          else {
            return false;
          }
        }
      }

      // Open the file channel
      if (null == this.channel) {
      randomAccessFile=new RandomAccessFile(this.file,"r");
      this.channel=randomAccessFile.getChannel();
      }
      
      if (this.channel == null) {
        return false;
      }

      // Read the file header
      return readHeader();
    } catch (FileNotFoundException e) {
      // On a missing file, the partly opened file and channel are closed through the opener when
      // there is one.
      HapticLog.error("MemoryAlignedFileReader","FileNotFoundException");
      if (this.fileOpener != null) {
        this.fileOpener.closeQuietly(randomAccessFile);
        this.fileOpener.closeQuietly(this.channel);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  private static boolean isBeforeWindow(MappedWindow mappedWindow, int index) {
    return index < mappedWindow.offset;
  }

  private static boolean isAfterWindow(MappedWindow mappedWindow, int index) {
    return index >= mappedWindow.offset + mappedWindow.buffer.capacity();
  }

  /**
   * True when a full windowSize read starting at index would run past the window's end.
   */
  private boolean isBeyondWindow(MappedWindow mappedWindow,int index) {
  	return isAfterWindow(mappedWindow, windowSize + index);
  }
  
  /**
   * Returns null for an index at or past dataEnd. Otherwise it maps 1024 + computeStep() bytes
   * from file position dataOffset + index, cut short at the end of the data, and the window keeps
   * the data-section index as its offset.
   */
  private MappedWindow mapWindow(int index) throws IOException, NotEnoughHapticBytesAvailableException {
    MappedWindow mappedWindow = null;

    this.windowCache.markStop();

    // If we are still in the bounds of the file
    if (index < this.dataEnd) {

      // Calculate the global index (considering the offset of our data into the file)
      int dataIndex = this.dataOffset + index;        
      int step = computeStep();
      
      // If our size for the read window will be greater than the end of the data
      int totalMapSize;
      if (index + 1024 + step <= this.dataEnd) {
        totalMapSize = step + 1024;
      } else {        
        totalMapSize=this.dataEnd - index;
      }
      
      // Throw if we don't have enough bytes available
      if (index + totalMapSize > this.availableBytes) {
        throw new NotEnoughHapticBytesAvailableException("Not enough bytes available yet.");
      }
      
      // Get a mappedBuffer for the file data
      MappedByteBuffer mapedBuffer=this.channel.map(FileChannel.MapMode.READ_ONLY, dataIndex, totalMapSize);
      
      if (null != mapedBuffer) {

        // Set the byte order for the bytes
        mapedBuffer.order(ByteOrder.BIG_ENDIAN);

        // Create the mapped window object
        mappedWindow = new MappedWindow();
        mappedWindow.buffer = mapedBuffer;

        // Index in the data section, not file
        mappedWindow.offset = index;
        
      }
      
    }

    return mappedWindow;
  }

  private int getBytesPerFrame() {
    if (this.headerParser != null) {
      return this.headerParser.getBytesPerFrame();
    }
    return 0;


  }

  /**
   * Returns windowSize bytes from the converted position, or null before seek has mapped a window,
   * too near the end of the data, or on an I/O error; bytes the window cannot supply stay zero.
   */
  @Override
  public byte[] readBytes(int index) throws NotEnoughHapticBytesAvailableException {
    if (this.currentWindow == null) {
      return null;
    }

    
    int offset = convertPosition(index);
    // A full window must remain before dataEnd.
    if (offset >= dataEnd - windowSize) {
      return null;
    }
    
    try {
      byte[] buffer = new byte[windowSize];

      // Shift the windows pointers
      if (this.currentWindow.buffer.remaining() < windowSize) {
        shiftWindows();
      }

      // Make sure the current window is set to read from the correct index
      int ready = this.currentWindow.offset + this.currentWindow.buffer.position();
      // Moves the buffer so its absolute position equals offset, clamped to the buffer; e.g.
      // window offset 1000 at position 40 with offset 1100 moves to position 140.
      if (ready < offset || ready > offset) {
        int position = currentWindow.buffer.position() + (offset - ready);
        if (0 > position) {
          position = 0;
        } else {
          if (this.currentWindow.buffer.limit() < position) {
            position = this.currentWindow.buffer.limit() - 1;
          }
        }

        this.currentWindow.buffer.position(position);
      }
      
      int bytesRead=this.currentWindow.buffer.remaining();
      this.currentWindow.buffer.get(buffer, 0, bytesRead < windowSize ? bytesRead : windowSize);      
      // Stepping back by half a window makes the net advance windowSize/2, so successive reads
      // overlap by half.
      this.currentWindow.buffer.position(this.currentWindow.buffer.position() - windowSize / 2);
      
      return buffer;
      
    } catch (NotEnoughHapticBytesAvailableException e) {
      throw e;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Scales the position within a block to 16 parts: blockSize 80 and timestamp 250 give 250 % 80 =
   * 10, then 160 / 80 = 2, in 0 to 15 for non-negative timestamps.
   */
  @Override
  public long toFrameOffset(long timestamp) {
    return (16 * (timestamp % blockSize)) / blockSize;

  }

  @Override
  public void close() {
    this.fileOpener.closeQuietly(this.channel);
    this.headerParser.release();
  }

  /**
   * Returns false if the file can't be opened, the converted offset is at or past dataEnd, or a
   * window can't be mapped yet.
   */
  @Override
  public boolean seek(int index) {

    if (!openFile()) {
      return false;
    }

    int offset = convertPosition(index);

    // If the offset is larger than the data section
    if (offset >= dataEnd) {
      return false;
    }

    // If the current window is NULL, or if we are outside of the current window
    if (null == this.currentWindow || isOutsideWindow(this.currentWindow, offset)) {

      try {
        // If the next window is NULL, or we are either outside or beyond it
        if (this.nextWindow == null || isOutsideWindow(this.nextWindow, offset) || isBeyondWindow(this.nextWindow, offset)) {

          // Set the current window based on the offset
          if (this.currentWindow == null || this.currentWindow.offset != offset) {
            this.currentWindow = mapWindow(offset);
          }

          // Set the next window based on the shifted offset
          if (this.nextWindow == null || this.nextWindow.offset != offset + 1024 - windowSize / 2) {
            this.nextWindow = mapWindow(offset + 1024 - windowSize / 2);
          }
          // A fresh window starts at position 0, which already matches offset.
          return true;
        }

        // Shift the windows, will set the current window
        shiftWindows();
      } 
      catch (NotEnoughHapticBytesAvailableException e) {
        return false;
      } 
      catch (IOException e) {
        return false;
      }
    }

    // Shift the window so the current window offset is = to the current index
    if (this.currentWindow != null) {
      // Reached when offset lies in the current window, directly or after shifting, so only the
      // position changes.
      this.currentWindow.buffer.position(windowOffset(currentWindow, offset));
    }


    return true;
  }

  @Override
  public int getBlockSize() {
    return blockSize;
  }
  
  /**
   * A count of zero or less also opens the file and reads its header.
   */
  @Override
  public void setAvailableBytes(int bytes) {
    this.availableBytes = bytes;
    if (this.availableBytes <= 0) {
      this.availableBytes=bytes;
      openFile();
    }

  }
  
  /**
   * Mode 2 counts 16 bytes per sample and modes 3 and up 16 * bytesPerFrame; e.g. a converted
   * index of 320 gives 20 in mode 2 and 10 in mode 3 with 2 bytes per frame.
   */
  @Override
  public int getSampleCount(long timestamp) {
    int index= convertPosition((int)timestamp);
    if (this.mode == 2) {
      return index / 16;
    }
    
    if (this.mode >=3) {
      return index / (16 * getBytesPerFrame());
    }
    return 0;
  }

  @Override
  public  byte[] getHeader() {
    return this.header;
  }
  
  /**
   * A mapped part of the data section; offset is its first byte's index in the data section, not
   * the file.
   */
  private static class MappedWindow {
    public MappedByteBuffer buffer;
    public int offset;
  }
}
