/*
 * Source of the current time in milliseconds, used for reservation expiry.
 */
package app.core;

public interface TimeSource
{
	public abstract long now();
}
