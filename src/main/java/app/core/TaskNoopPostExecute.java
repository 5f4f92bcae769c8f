/*
 * Async task whose completion posts event 2155 on the event bus whatever the result; the result is
 * cast to Void.
 */
package app.core;

import com.galvidex.textfree.call.app.TFService;

public class TaskNoopPostExecute
	extends AbstractAsyncTask
{
	final TFService service;

	public TaskNoopPostExecute(TFService svc)
	{
		this.service = svc;
	}

	@Override
	protected void onPostExecute(Object results)
	{
		handleResult((Void) results);
	}

	protected void handleResult(Void result)
	{
		EventBus.getInstance().post(2155);
	}
}
