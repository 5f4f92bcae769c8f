/*
 * Contract for writing log events to an OutputStream: init binds the stream, encode writes each
 * event, and writeFooter ends the output.
 */
package app.core;

import ch.qos.logback.core.spi.ContextAware;
import ch.qos.logback.core.spi.LifeCycle;

import java.io.IOException;
import java.io.OutputStream;

public interface Encoder<E> extends ContextAware, LifeCycle {
	
	void encode(E gEvent) throws IOException;
	
	void init(OutputStream os) throws IOException;
	void writeFooter() throws IOException ;
	
}
