/*
 * ReserveStore that maps each getter and setter one-to-one onto the reserved-number and expiry
 * entries of Preferences.General, which is where ReserveNumberTimer loads and saves its state.
 */
package app.core;

import com.galvidex.common.store.Preferences;

public class PreferencesReserveStore
	implements ReserveStore
{
	@Override
	public String getReservedNumber()
	{
		return Preferences.General.getReservedNumber();
	}

	@Override
	public long getReservedExpiry()
	{
		return Preferences.General.getReservedNumberExpiry();
	}

	@Override
	public void setReservedNumber(String msisdn)
	{
		Preferences.General.setReservedNumber(msisdn);
	}

	@Override
	public void setReservedExpiry(long expiry)
	{
		Preferences.General.setReservedNumberExpiry(expiry);
	}
}
