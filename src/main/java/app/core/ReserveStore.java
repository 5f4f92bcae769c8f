/*
 * Persistence for the reserved number and its expiry time in milliseconds.
 */
package app.core;

public interface ReserveStore
{
	public abstract long getReservedExpiry();

	public abstract String getReservedNumber();

	public abstract void setReservedNumber(String number);

	public abstract void setReservedExpiry(long millis);
}
