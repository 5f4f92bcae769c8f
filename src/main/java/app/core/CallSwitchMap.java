/*
 * Each table maps an enum ordinal to a case number: 1 or 2 for the listed constants and 0 for
 * every other constant. Each assignment has its own try, so a constant missing at run time
 * (NoSuchFieldError) is skipped while the others still get their numbers.
 */
package app.core;

import com.galvidex.voice.CallDisposition;
import com.galvidex.voice.CallState;

// Ordinal lookup tables used by switch statements over the call enums.
public class CallSwitchMap
{
	public static final int[] $SwitchMap$com$pinger$voice$CallState = new int[CallState.values().length];
	public static final int[] $SwitchMap$com$pinger$voice$CallDisposition;

	static
	{
		try
		{
			$SwitchMap$com$pinger$voice$CallState[CallState.TERMINATED.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$pinger$voice$CallState[CallState.ESTABLISHED.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		$SwitchMap$com$pinger$voice$CallDisposition = new int[CallDisposition.values().length];
		try
		{
			$SwitchMap$com$pinger$voice$CallDisposition[CallDisposition.TERMINATED_SERVER_ERROR.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$pinger$voice$CallDisposition[CallDisposition.TERMINATED_BY_NO_BALANCE.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
