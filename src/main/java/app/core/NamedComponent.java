package app.core;

import ch.qos.logback.core.boolex.EventEvaluator;
import ch.qos.logback.core.spi.ContextAwareBase;

public abstract class NamedComponent<E>
		extends ContextAwareBase implements EventEvaluator<E> {

	/**
	 * The name of this component.
	 */
	String name;

	/**
	 * Is this component started?
	 */
	boolean started;

	/**
	 * Sets the name of this component. The name can only be set once.
	 */
	public void setName(String s) {
		// The name is write-once, so a second call throws even with the same name. Setting null
		// leaves the name settable again.
		if (name != null) {
			throw new IllegalStateException(
					"name has been already set");
		}
		name = s;
	}

	/**
	 * Is this component in a started state?
	 */
	@Override
	public boolean isStarted() {
		return started;
	}

	/**
	 * Start this component.
	 */
	@Override
	public void start() {
		// Start and stop only flip the flag and touch no other state.
		started = true;
	}

	/**
	 * Stop this component.
	 */
	@Override
	public void stop() {
		started = false;
	}

	/**
	 * Get the name of this component.
	 */
	@Override
	public String getName() {
		return name;
	}
}
