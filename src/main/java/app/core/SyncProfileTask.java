/*
 * Runnable that calls the service's syncProfileWithServer with the force flag fixed at
 * construction.
 */
package app.core;

import com.galvidex.textfree.call.app.TFService;

public class SyncProfileTask
	implements Runnable
{
	final TFService service;
	final boolean force;

	public SyncProfileTask(TFService svc, boolean z)
	{
		this.service = svc;
		this.force = z;
	}

	@Override
	public void run()
	{
		service.syncProfileWithServer(force);
	}
}
