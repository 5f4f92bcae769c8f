/*
 * Adapts an OutputStream to the Sink interface. write drains byteCount bytes from the front of the
 * Buffer one segment at a time and checks the timeout before each chunk.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;

final class OutputStreamSink implements Sink
{
	final OutputStream out;
	final Timeout timeout;

	OutputStreamSink(Timeout timeout, OutputStream out)
	{
		this.timeout = timeout;
		this.out = out;
	}

	@Override
	public void write(Buffer source, long byteCount) throws IOException
	{
		BufferUtil.checkOffsetAndCount(source.size, 0L, byteCount);
		while (byteCount > 0)
		{
			timeout.throwIfReached();

			Segment segment = source.head;
			// Copies no more than the head segment holds: with pos 100, limit 2048 and byteCount
			// 5000, 1948 bytes go out in this pass.
			int toCopy = (int) Math.min(byteCount, segment.limit - segment.pos);
			out.write(segment.data, segment.pos, toCopy);

			segment.pos += toCopy;
			byteCount -= toCopy;
			source.size -= toCopy;

			// A fully drained head segment is unlinked and returned to SegmentPool, so the next
			// pass starts on the following segment.
			if (segment.pos == segment.limit)
			{
				source.head = segment.pop();
				SegmentPool.recycle(segment);
			}
		}
	}

	@Override
	public void flush() throws IOException
	{
		out.flush();
	}

	@Override
	public void close() throws IOException
	{
		out.close();
	}

	@Override
	public Timeout timeout()
	{
		return timeout;
	}

	@Override
	public String toString()
	{
		return "sink(" + out + ")";
	}
}
