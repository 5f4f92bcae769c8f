/*
 * Reserves a number and returns its expiry as epoch milliseconds, or throws.
 */
package app.core;

import com.galvidex.textfree.call.app.reservenumber.ReserveNumberException;

public interface ReserveService
{
	public abstract long reserveNumber(String msisdn)
		throws ReserveNumberException;
}
