/*
 * Continues an offerwall launch after Tapjoy SDK setup. On success it requests the placement's
 * content and leaves display and dialog dismissal to the listener. On failure it logs and
 * dismisses the progress dialog.
 */
package app.core;

import android.app.Activity;
import android.app.ProgressDialog;

import com.tapjoy.TJPlacement;

final class OfferwallCallback implements TapjoySdk.SdkInitListener
{
	final Activity activity;
	final String placementId;
	final OfferwallLauncher.OfferwallProgressListener listener;
	final ProgressDialog dialog;

	OfferwallCallback(Activity activity, String placementId, OfferwallLauncher.OfferwallProgressListener listener, ProgressDialog dialog)
	{
		this.activity = activity;
		this.placementId = placementId;
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onSuccess()
	{
		// The listener receives all placement callbacks, including onContentReady, which shows the
		// content.
		TJPlacement tjPlacement = new TJPlacement(activity, placementId, listener);
		tjPlacement.requestContent();
		AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "[TapjoyOfferwall] Loading offerwall [placementId:" + placementId + "]");
	}

	@Override
	public void onFailure()
	{
		AdlibLogger.getInstance().error(AdlibLogger.LogArea.BASIC, "[TapjoyOfferwall] Can't show offerwall - SDK not initialized");
		dialog.dismiss();
	}
}
