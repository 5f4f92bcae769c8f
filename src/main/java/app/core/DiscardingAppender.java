package app.core;

/**
 * The DiscardingAppender discards all gEvents.
 */
public final class DiscardingAppender<E> extends ContactRecord<E> {
	
	/**
	 * This method does nothing.
	 */
	@Override
    protected void append(E gEvent) {
	}
}
