package app.core;

import ch.qos.logback.core.spi.ContextAware;
import ch.qos.logback.core.spi.LifeCycle;

import ch.qos.logback.core.boolex.EvaluationException;

public interface  Filter3<E> extends ContextAware, LifeCycle {

    /**
     * Decide if the logging event should be logged through an appender.
     * <p/>
     * 
     * @param event
     *            The gEvent to decided upon
     * @return The decision of the filter
     */
    boolean decide(E event) throws NullPointerException,
    		EvaluationException;

	/**
	 * Get the name of this component.
	 */
	String getName();

}
