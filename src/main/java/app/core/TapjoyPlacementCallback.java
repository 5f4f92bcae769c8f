/*
 * Handles the outcome of Tapjoy SDK initialization for a TapjoyPlacementAdapter. On success it
 * does nothing if the adapter's semaphore wait has already timed out. Otherwise it reads the
 * placement id from the ad policy, logs the request, creates the placement with the adapter as
 * listener and requests content. On failure it releases the adapter's semaphore so the load ends
 * without content.
 */
package app.core;

import com.tapjoy.TJPlacement;

import java.util.HashMap;
import java.util.Map;

class TapjoyPlacementCallback implements TapjoySdk.SdkInitListener {
  TapjoyPlacementCallback(TapjoyPlacementRequestTask task) {
    this.task = task;
  }

  final TapjoyPlacementRequestTask task;

  @Override
  public void onSuccess() {
    if (task.adapter.isSemaphoreTimedOut()) {
    } else {
      String tapjoyPlacementName = AdlibManager.getInstance().getAdPolicyParams().getTapjoyConfig().getPlacementId();
      Map<String, String> params = new HashMap<>();
      params.put("trackId", tapjoyPlacementName);

      AdUtils.logRequest(task.adapter.request.getAdType(), task.adapter.request.getAdContext().getType(), task.adapter.request.getDeviceCountry(), params);
      task.adapter.placement = new TJPlacement(AdlibManager.getInstance().getActivityWrapper(), tapjoyPlacementName, task.adapter);
      task.adapter.placement.requestContent();
    }
  }

  @Override
  public void onFailure() {
    task.adapter.semaphore.release();
  }
}
