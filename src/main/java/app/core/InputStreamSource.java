/*
 * Adapts an InputStream to the Source interface by reading straight into the Buffer's tail
 * segment. Each read checks the timeout first and returns -1 at the end of the stream.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

final class InputStreamSource implements Source
{
	final InputStream in;
	final Timeout timeout;

	InputStreamSource(Timeout timeout, InputStream in)
	{
		this.timeout = timeout;
		this.in = in;
	}

	@Override
	public long read(Buffer sink, long byteCount) throws IOException
	{
		if (byteCount < 0) throw new IllegalArgumentException("byteCount < 0: " + byteCount);
		if (byteCount == 0) return 0;

		timeout.throwIfReached();

		Segment tail = sink.writableSegment(1);
		// One read fills at most the rest of a 2048-byte segment: byteCount 5000 with tail.limit
		// 1500 copies at most 548 bytes, and the stream may return fewer.
		int maxToCopy = (int) Math.min(byteCount, 2048 - tail.limit);
		int bytesRead = in.read(tail.data, tail.limit, maxToCopy);
		if (bytesRead == -1) return -1;
		tail.limit += bytesRead;
		sink.size += bytesRead;
		return bytesRead;
	}

	@Override
	public void close() throws IOException
	{
		in.close();
	}

	@Override
	public Timeout timeout()
	{
		return timeout;
	}

	@Override
	public String toString()
	{
		return "source(" + in + ")";
	}
}
