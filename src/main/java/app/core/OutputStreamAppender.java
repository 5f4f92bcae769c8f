package app.core;

import ch.qos.logback.core.spi.ContextAwareBase;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base encoder that keeps the java.io.OutputStream to write gEvents to.
 *
 * @param <E>
 */
public abstract class OutputStreamAppender<E> extends ContextAwareBase implements Encoder<E> {
	/**
	 * Start and stop only flip this flag; they never touch the stream.
	 */
	protected boolean started;
	protected OutputStream outputStream;	
	
	@Override
	public boolean isStarted() {
		return started;
	}
	
	@Override
	public void start() {
		started = true;

	}

	@Override
	public void stop() {
		started = false;
	}

	@Override
	public void init(OutputStream os) throws IOException {
		// The stream is only stored. This class never flushes or closes it.
		outputStream = os;	
	}
}
