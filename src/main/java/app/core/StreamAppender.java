/*
 * Logback output-stream appender that writes to the console target, System.out unless a subclass
 * changes target before start.
 */
package app.core;

import ch.qos.logback.core.joran.spi.ConsoleTarget;

@Deprecated
public class StreamAppender<E> extends ch.qos.logback.core.OutputStreamAppender<E> {

    protected ConsoleTarget target = ConsoleTarget.SystemOut;

    @Override
    public void start() {
        setOutputStream(target.getStream());
        super.start();
    }
}
