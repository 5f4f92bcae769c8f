/*
 * Runnable that purges expired brand data and then sends unread notifications, in that order.
 */
package app.core;

import com.galvidex.textfree.call.app.TFService;

public class PrefetchAndClearTask
	implements Runnable
{
	final TFService service;

	public PrefetchAndClearTask(TFService svc)
	{
		this.service = svc;
	}

	@Override
	public void run()
	{
		BsmDao.purgeExpired();
		BsmDao.notifyUnreadAll();
	}
}
