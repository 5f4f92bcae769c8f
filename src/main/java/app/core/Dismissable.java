package app.core;

/**
 * Ad holder that reports whether it has been dismissed.
 */
public interface Dismissable extends AdHolder {
	public boolean isDismissed();

	public boolean isReady();

	/**
	 * Takes the ad down; by default its holder is destroyed.
	 */
	public default void dismiss() {
		destroy();
	}
}
