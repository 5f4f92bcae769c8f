/*
 * Handles the outcome of Tapjoy SDK initialization for a TapjoyContentAdapter. On success it does
 * nothing if the semaphore wait has already timed out. Otherwise it takes the placement name from
 * the ad policy, logs it as the track id, creates the placement with the adapter as listener and
 * requests content. On failure it releases the adapter's semaphore.
 */
package app.core;

import com.tapjoy.TJPlacement;

import java.util.HashMap;
import java.util.Map;

class TapjoySdkCallback implements TapjoySdk.SdkInitListener {
  TapjoySdkCallback(TapjoySdkRequestTask task) {
    this.task = task;
  }

  final TapjoySdkRequestTask task;

  @Override
  public void onSuccess() {
    if (task.adapter.isSemaphoreTimedOut()) {
    } else {
      String tapjoyPlacementName = AdlibManager.getInstance().getAdPolicyParams().getTapjoyConfig().getPlacementName();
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
