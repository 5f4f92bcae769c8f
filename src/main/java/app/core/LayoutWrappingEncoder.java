package app.core;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import ch.qos.logback.core.Layout;

/**
 * LayoutWrappingEncoder wraps a {@link Layout} resulting in a encoder.
 * 
 *
 * @param <E>
 */
public class LayoutWrappingEncoder<E> extends OutputStreamAppender<E> {

	/**
	 * The underlying layout instance wrapped by this encoder.
	 */
	protected Layout<E> layout;		
    
	private Charset charset;
	private boolean immediateFlush = true;
	
	/**
	 * Without a charset, String.getBytes() uses the platform default encoding.
	 */
	private byte[] toBytes(String s){
		if(charset == null){
			return s.getBytes();
		} else {
			try {
				return s.getBytes(charset.name());
			} catch (UnsupportedEncodingException e) {
				// I don't think this can ever happen
				throw new IllegalStateException("An existing charset cannot possibly be unsupported.");
			}
		}
	}
	
	private void appendNonNull(StringBuilder sb, String s){
		if(s != null) sb.append(s);
	}
	
	@Override public boolean isStarted() {
		return started;
	}
	
	@Override public void start() {
		started = true;
	}
	  
	/**
	 * Writes nothing unless a layout and a stream are set and getPresentationFooter or getFileFooter
	 * returns text.
	 */
	void writeFooterText() throws IOException {
		if (layout != null && outputStream != null) {
			StringBuilder sb = new StringBuilder();
			appendNonNull(sb, layout.getPresentationFooter());
			appendNonNull(sb, layout.getFileFooter());
			
			if(sb.length() > 0){
				final String encoded = sb.toString();
				outputStream.write(toBytes(encoded));
				outputStream.flush();
	      	}
	    }
	}

	@Override
	public void stop() {
		started = false;
	    // Stop flushes but never closes the stream, and flush errors are dropped.
	    if (outputStream != null) {
	    	try {
	    		outputStream.flush();
	    	} catch (IOException e) {
	    		// just ignore it
	    	}
	    }
	}

	/**
	 * Emits getPresentationFooter and getFileFooter output, flushed, with no line separator added.
	 */
	@Override 
	public void writeFooter() throws IOException {
		  writeFooterText();
	}

	@Override
	public void init(OutputStream os) throws IOException {
		super.init(os);
		// The header is written as soon as the stream is stored, so the layout must be set before
		// init for the header to appear.
		writeHeader();
	}
	
	/**
     * If true, the output stream is flushed after each encoded gEvent.
     * The option is set to "true" by default.
     * 
     * @param immediateFlush
     */
	public void setImmediateFlush(boolean immediateFlush) {
		this.immediateFlush = immediateFlush;
	}

	/**
	 * Returns the layout that this encoder is wrapping.
	 * @return the layout
	 */
	public Layout<E> getLayout() {
		return layout;
	}

	@Override
	public void encode(E gEvent) throws IOException {		
		  // Needs both layout and stream set, since neither is null-checked here.
		  final String txt = layout.doLayout(gEvent);
		  outputStream.write(toBytes(txt));
		  
		  // The flag defaults to true. With it off, bytes may stay buffered until stop flushes.
		  if (immediateFlush) {
			  outputStream.flush();
		  }
	}
	
	void writeHeader() throws IOException {		
		if (layout != null && outputStream != null) {
			StringBuilder sb = new StringBuilder();
			appendNonNull(sb, layout.getFileHeader());
			appendNonNull(sb, layout.getPresentationHeader());

			if(sb.length() > 0){
				// The line separator is added only when there is header text, so an empty header
				// writes nothing at all.
				sb.append(Constants.LINE_SEPARATOR);
				final String encoded = sb.toString();
				outputStream.write(toBytes(encoded));
				outputStream.flush();
	      	}
	    }
	}
}
