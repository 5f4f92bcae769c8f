/*
 * Contract for a source of haptic bytes that can be positioned, read in blocks, mapped from
 * timestamps to offsets and counts, and closed.
 */
package app.core;

import com.immersion.hapticmediasdk.models.NotEnoughHapticBytesAvailableException;

public interface HapticDataSource {
  byte[] readBytes(int dataIndex) throws NotEnoughHapticBytesAvailableException;

  long toFrameOffset(long timestamp);

  void close();

  boolean seek(int offset);

 int getBlockSize();

 void setAvailableBytes(int nbAvailableBytes);

  int getSampleCount(long timestamp);
  
  byte[]  getHeader();
}
