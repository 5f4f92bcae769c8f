/*
 * Server logger hook that records when a successful auth response arrives and forwards errors to
 * ErrorReporter.
 */
package app.core;

import com.galvidex.common.logger.ServerLogger;
import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.app.TFService;

public class ServerLoggerHook
	implements ServerLogger.ExceptionHandler
{
	final TFService service;

	public ServerLoggerHook(TFService svc)
	{
		this.service = svc;
	}

	@Override
	public void onLogResult(String logmessage, boolean failed)
	{
		// Only a non-failed result whose text exactly matches one of the two auth response
		// messages updates the timestamp.
		if (!failed
			&& ("UserAuth request response received".equals(logmessage)
				|| "SwitchDeviceAndUserAuth request response received".equals(logmessage)))
		{
			Preferences.General.setLastAuthResponseTime(System.currentTimeMillis());
		}
	}

	@Override
	public void onError(Throwable e)
	{
		ErrorReporter.log(e);
	}
}
