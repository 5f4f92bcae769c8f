/*
 * Runnable that loads the default ringtones for kinds 2 and then 1, then normalizes the number 911
 * and discards the result.
 */
package app.core;

import com.galvidex.textfree.call.app.TFService;

public class ServiceShutdownTask
	implements Runnable
{
	final TFService service;

	public ServiceShutdownTask(TFService svc)
	{
		this.service = svc;
	}

	@Override
	public void run()
	{
		AppConfig.DefaultRingtones.load(2);
		AppConfig.DefaultRingtones.load(1);
		AppConfig.PhoneNumberFormatter.normalize("911");
	}
}
