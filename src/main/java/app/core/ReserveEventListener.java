/*
 * Callbacks ReserveNumberTimer fires for reservation outcomes, expiry, and each one-second
 * countdown tick.
 */
package app.core;

public interface ReserveEventListener
{
	public abstract void onExpired();

	public abstract void onDefaultError();

	public abstract void onNumberTaken();

	public abstract void onReservationCleared();

	public abstract void onLimitReached();

	public abstract void onReserved();
}
