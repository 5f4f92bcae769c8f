/*
 * Reserves a number via a server request for the current user and returns an absolute expiry.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.app.reservenumber.ReserveNumberException;

public class NetworkReserveService
	implements ReserveService
{
	@Override
	public long reserveNumber(String msisdn)
		throws ReserveNumberException
	{
		String username = Preferences.UserInfo.Account.getUsername();
		Message m = (new ReserveNumberRequest(username, msisdn)).send();
		if (MessageDescriptions.isError(m))
			throw new ReserveNumberException(m.arg2);
		// m.obj is treated as seconds: a reply of 300 gives 300000 ms added to the current time.
		long expiry = 1000L * ((Long) m.obj).longValue();
		return expiry + System.currentTimeMillis();
	}
}
