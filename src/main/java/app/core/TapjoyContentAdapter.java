/*
 * Adapts a Tapjoy placement to the video-ad base. onLoad queues TapjoySdkRequestTask, whose
 * callback creates the placement with this adapter as listener and requests content, so loadAd has
 * nothing left to do. The semaphore wait ends on content ready, on request failure, or on SDK init
 * failure. show calls showContent directly, so placement must be set by then, which isReady
 * checks.
 */
package app.core;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

public class TapjoyContentAdapter extends AbstractVideoAd implements TJPlacementListener {
  public TapjoyContentAdapter() {
  }

  TJPlacement placement;

  @Override
  protected void onLoad(AdLoadContext loadContext, AdPreferences preferences, AdPlacementBase adPlacement) {
    AdUtils.execute(new TapjoySdkRequestTask(this));
  }

  @Override
  protected void loadAd() {
  }

  @Override
  public boolean isReady() {
    return placement != null && placement.isContentReady();
  }

  @Override
  public void show() {
    placement.showContent();
  }

  @Override
  public void onRequestSuccess(TJPlacement placement) {
  }

  @Override
  public void onRequestFailure(TJPlacement placement, TJError tapjoyError) {
    // A null error or null message yields "No error available"; the "TJError: " prefix appears
    // only when an error object exists.
    if (tapjoyError != null)
      errorMessage = "TJError: " + ((tapjoyError.message != null) ? tapjoyError.message : "No error available");
    else
      errorMessage = "No error available";

    semaphore.release();
  }

  @Override
  public void onContentReady(TJPlacement placement) {
    // Content ready is the success signal; onRequestSuccess alone does not end the wait.
    semaphore.release();
  }

  @Override
  public void onContentShow(TJPlacement placement) {
  }

  @Override
  public void onContentDismiss(TJPlacement placement) {
    // Dismissal ends impression timing for the full-screen type.
    ImpressionReportManager.stopTiming(AdType.FULL_SCREEN);
  }

  @Override
  public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
  }

  @Override
  public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
  }
}
