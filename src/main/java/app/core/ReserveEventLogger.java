package app.core;

/**
 * Maps each reservation event to a fixed dispatcher event id, from 4027 to 4032.
 */
public class ReserveEventLogger
	implements ReserveEventListener
{
	@Override
	public void onExpired()
	{
		EventDispatcher.getInstance().post(4031);
	}

	@Override
	public void onDefaultError()
	{
		EventDispatcher.getInstance().post(4029);
	}

	@Override
	public void onNumberTaken()
	{
		EventDispatcher.getInstance().post(4028);
	}

	@Override
	public void onReservationCleared()
	{
		EventDispatcher.getInstance().post(4032);
	}

	@Override
	public void onLimitReached()
	{
		EventDispatcher.getInstance().post(4027);
	}

	@Override
	public void onReserved()
	{
		EventDispatcher.getInstance().post(4030);
	}
}
