/*
 * A named Logback appender with lifecycle and context hooks, whose append may throw
 * LogbackException.
 */
package app.core;

import ch.qos.logback.core.spi.ContextAware;
import ch.qos.logback.core.spi.LifeCycle;

import ch.qos.logback.core.LogbackException;

public interface LogAppender<E> extends LifeCycle, ContextAware
{
    String getName();
    
    void setName(final String p0);
    
    void append(final E p0) throws LogbackException;
}
