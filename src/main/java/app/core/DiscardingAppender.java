package app.core;

import ch.qos.logback.core.AppenderBase;

/**
 * The DiscardingAppender discards all gEvents.
 */
public final class DiscardingAppender<E> extends AppenderBase<E> {
	
	/**
	 * This method does nothing.
	 */
	@Override
    protected void append(E gEvent) {
	}
}
