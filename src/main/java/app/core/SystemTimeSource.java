/*
 * TimeSource backed by the wall clock; ReserveNumberTimer uses it for expiry checks.
 */
package app.core;

class SystemTimeSource
	implements TimeSource
{
	@Override
	public long now()
	{
		return System.currentTimeMillis();
	}
}
