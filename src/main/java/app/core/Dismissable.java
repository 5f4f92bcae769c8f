package app.core;

/**
 * Ad holder that reports whether it has been dismissed.
 */
public interface Dismissable extends AdHolder {
	public boolean isDismissed();
}
