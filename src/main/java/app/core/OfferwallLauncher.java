/*
 * Opens a Tapjoy offerwall behind a progress dialog. showOfferwall shows the dialog, then asks the
 * lifecycle handler to set up the Tapjoy network with an OfferwallCallback that requests the
 * placement. OfferwallProgressListener dismisses the dialog and shows the content once it is
 * ready, or dismisses the dialog if the request fails. Cancelling the dialog does not stop the
 * request; it only keeps the content from being shown.
 */
package app.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

public class OfferwallLauncher
{
	public static void showOfferwall(Activity activity)
	{
		String placementId = AdlibManager.getInstance().getAdPolicyParams().getNetworkParams().getPlacementId();

		ProgressDialog dialog = new ProgressDialog(activity);
		// Each launch gets its own listener, so the cancelled flag starts out false every time.
		OfferwallProgressListener listener = new OfferwallProgressListener(dialog);
		dialog.setIndeterminate(true);
		dialog.setMessage(activity.getString(ResourceIds.InterfaceStrings.requesting_offers));
		dialog.setOnCancelListener(listener);
		dialog.show();
		AdlibManager.getInstance().getLifecycleHandler().registerNetwork(AdNetwork.TapJoy, new OfferwallCallback(activity, placementId, listener, dialog));
	}

	static class OfferwallProgressListener implements TJPlacementListener, DialogInterface.OnCancelListener
	{
		/**
		 * Set only by onCancel and never reset; it is checked when content arrives.
		 */
		private boolean cancelled;
		private ProgressDialog dialog;

		private OfferwallProgressListener(ProgressDialog dialog)
		{
			this.dialog = dialog;
		}

		@Override
		public void onRequestFailure(TJPlacement tjPlacement, TJError tjError)
		{
			AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "[TapjoyOfferwall] Request failed");
			dialog.dismiss();
		}

		@Override
		public void onRequestSuccess(TJPlacement tjPlacement)
		{
			// Nothing to do here.
		}

		@Override
		public void onContentReady(TJPlacement tjPlacement)
		{
			// Content that arrives after the user cancelled is not shown.
			if (!cancelled)
			{
				dialog.dismiss();
				tjPlacement.showContent();
				AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "[TapjoyOfferwall] Content ready - displaying offerwall");
			}
			else
			{
				AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "[TapjoyOfferwall] Content ready - not displaying offerwall since user cancelled the action");
			}
		}

		@Override
		public void onContentShow(TJPlacement tjPlacement)
		{
			// Nothing to do here.
		}

		@Override
		public void onContentDismiss(TJPlacement tjPlacement)
		{
			// Nothing to do here.
		}

		@Override
		public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s)
		{
			// Nothing to do here.
		}

		@Override
		public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i)
		{
			// Nothing to do here.
		}

		@Override
		public void onCancel(DialogInterface dialog)
		{
			AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "[TapjoyOfferwall] User cancelled the progress dialog");
			cancelled = true;
		}
	}
}
