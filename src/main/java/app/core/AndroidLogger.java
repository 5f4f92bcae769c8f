/*
 * Writes to Android's Log only when a message's priority reaches a configured minimum, using Log's
 * priority numbers 2 (verbose) to 6 (error); each two-argument method passes a null Throwable to
 * its three-argument form.
 */
package app.core;

import android.util.Log;

public class AndroidLogger
		implements Logger
{

	private int level;

	public AndroidLogger(int i)
	{
		level = i;
	}

	public AndroidLogger()
	{
		// Default 4 keeps info, warn and error and drops debug and verbose.
		level = 4;
	}

	@Override
	public boolean isLoggable(String s, int i)
	{
		// The tag does not affect the result; level 4 with priority 3 gives false.
		return level <= i;
	}

	@Override
	public void debug(String s, String s1, Throwable throwable)
	{
		if (isLoggable(s, 3))
		{
			Log.d(s, s1, throwable);
		}
	}

	public void verbose(String s, String s1, Throwable throwable)
	{
		if (isLoggable(s, 2))
		{
			Log.v(s, s1, throwable);
		}
	}

	public void info(String s, String s1, Throwable throwable)
	{
		if (isLoggable(s, 4))
		{
			Log.i(s, s1, throwable);
		}
	}

	@Override
	public void warn(String s, String s1, Throwable throwable)
	{
		if (isLoggable(s, 5))
		{
			Log.w(s, s1, throwable);
		}
	}

	@Override
	public void error(String s, String s1, Throwable throwable)
	{
		if (isLoggable(s, 6))
		{
			Log.e(s, s1, throwable);
		}
	}

	@Override
	public void debug(String s, String s1)
	{
		debug(s, s1, null);
	}

	@Override
	public void verbose(String s, String s1)
	{
		verbose(s, s1, null);
	}

	@Override
	public void info(String s, String s1)
	{
		info(s, s1, null);
	}

	@Override
	public void warn(String s, String s1)
	{
		warn(s, s1, null);
	}

	@Override
	public void error(String s, String s1)
	{
		error(s, s1, null);
	}

	@Override
	public void log(int i, String s, String s1)
	{
		println(i, s, s1, false);
	}

	@Override
	public void println(int i, String s, String s1, boolean flag)
	{
		// A true flag writes regardless of level; log passes false.
		if (flag || isLoggable(s, i))
		{
			Log.println(i, s, s1);
		}
	}
}
