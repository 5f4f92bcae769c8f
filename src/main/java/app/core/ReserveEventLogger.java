/*
 * Forwards each reservation callback to the shared event bus as its own fixed numeric code, doing
 * no other work, so bus subscribers see every timer event.
 */
package app.core;

public class ReserveEventLogger
	implements ReserveEventListener
{
	@Override
	public void onExpired()
	{
		EventBus.getInstance().post(4031);
	}

	@Override
	public void onDefaultError()
	{
		EventBus.getInstance().post(4029);
	}

	@Override
	public void onNumberTaken()
	{
		EventBus.getInstance().post(4028);
	}

	@Override
	public void onReservationCleared()
	{
		EventBus.getInstance().post(4032);
	}

	@Override
	public void onLimitReached()
	{
		EventBus.getInstance().post(4027);
	}

	@Override
	public void onReserved()
	{
		EventBus.getInstance().post(4030);
	}
}
