/*
 * When run, removes dialog 1003 from the owning task's activity and shows that activity's network
 * error alert with the task's error code.
 */
package app.core;

import com.galvidex.textfree.call.activities.base.TFActivity;

public class NetworkErrorRunnable implements Runnable

{
	final TFActivity.NetworkRequestTask owner;


	public NetworkErrorRunnable(TFActivity.NetworkRequestTask uiruntask) {
		owner = uiruntask;
	}

	@Override
	public void run()
	{
		owner.activity.removeDialog(1003);
		owner.activity.showNetworkErrorAlert(TFActivity.NetworkRequestTask.getErrorCode(owner));
	}
}
