package app.core;

import ch.qos.logback.core.spi.ContextAwareBase;
import ch.qos.logback.core.spi.LifeCycle;
import ch.qos.logback.core.spi.FilterReply;

/**
 * This class provides a skeleton implementation for many filters.
 * 
 */
public abstract class StartableFilter<E> extends ContextAwareBase implements LifeCycle {
	
	/**
	 * Is this filter started?
	 */
	boolean started = false;

	/**
	 * Start and stop only flip this flag. Nothing in this class checks it before decideResult is
	 * called.
	 */
	@Override
	public boolean isStarted() {
		return started;
	}
	/**
	 * Start this filter.
	 */
	@Override
	public void start() {
		started = true;
	}

	/**
	 * Stop this filter.
	 */
	@Override
	public void stop() {
		started = false;
	}

	/**
	 * Filters need to implement their filtering logic in this method.
	 */
	public abstract FilterReply decideResult(E event);
}
