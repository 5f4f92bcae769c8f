/*
 * Adapts a Millennial interstitial to the video-ad base. onLoad queues MillennialCreateTask,
 * loadAd queues MillennialLoadTask, and show queues MillennialShowTask. The inner listener reports
 * results. The tasks and the listener share this adapter's metadata and interstitialAd fields.
 * When no interstitial exists, loadAd releases the semaphore itself, so a failed creation ends the
 * wait at once instead of waiting for a callback.
 */
package app.core;

import com.millennialmedia.InterstitialAd;

/**
 * Flow: onLoad creates the ad, loadAd loads it, and only the load callbacks release the
 * semaphore.
 */
public class MillennialFullscreenAdapter extends AbstractVideoAd {
  public MillennialFullscreenAdapter() {
  }

  /**
   * Holds keywords; set by MillennialCreateTask and passed to load by MillennialLoadTask.
   */
  InterstitialAd.InterstitialAdMetadata metadata;
  /**
   * Stays null until MillennialCreateTask creates it; loadAd and isReady both check for that.
   */
  InterstitialAd interstitialAd;

  @Override
  protected void onLoad(AdLoadContext loadContext, AdPreferences preferences, AdPlacementBase placement) {
    AdUtils.execute(new MillennialCreateTask(this, placement));
  }

  @Override
  protected void loadAd() {
    if (interstitialAd != null)
      AdUtils.execute(new MillennialLoadTask(this));
    else
      semaphore.release();
  }

  @Override
  public boolean isReady() {
    // False before creation; true only once the SDK reports the created instance ready.
    return interstitialAd != null && interstitialAd.isReady();
  }

  @Override
  public void show() {
    AdUtils.execute(new MillennialShowTask(this));
  }

  /**
   * Only the two load callbacks touch the semaphore; show, click and close events just log, apart
   * from onClosed stopping timing.
   */
  class MillennialInterstitialListener implements InterstitialAd.InterstitialListener {
    @Override
    public void onLoaded(InterstitialAd millennialAd) {
      AdlibLogger.getInstance().debug(AdType.FULL_SCREEN, "[MillennialFullscreenSdkImplementor] Millennial fullscreen ad loaded");
      // A successful load releases the semaphore without setting errorMessage.
      semaphore.release();
    }

    @Override
    public void onLoadFailed(InterstitialAd millennialAd, InterstitialAd.InterstitialErrorStatus errorStatus) {
      AdlibLogger.getInstance().debug(AdType.FULL_SCREEN, "[MillennialFullscreenSdkImplementor] Millennial fullscreen ad load failed");
      // errorMessage is filled with the SDK's error code and description before the release, so it
      // is already set when the waiter resumes.
      errorMessage = "[MillennialFullscreenSdkImplementor] Millennial ad failed to load [errorCode=" + errorStatus.getErrorCode() +
          "] [description=" + errorStatus.getDescription() + "]";

      semaphore.release();
    }

    @Override
    public void onShown(InterstitialAd millennialAd) {
      AdlibLogger.getInstance().debug(AdType.FULL_SCREEN, "[MillennialFullscreenSdkImplementor] Millennial fullscreen ad shown");
    }

    @Override
    public void onShowFailed(InterstitialAd millennialAd, InterstitialAd.InterstitialErrorStatus errorStatus) {
      AdlibLogger.getInstance().debug(AdType.FULL_SCREEN, "[MillennialFullscreenSdkImplementor] Millennial fullscreen ad show failed");
    }

    @Override
    public void onClosed(InterstitialAd millennialAd) {
      AdlibLogger.getInstance().debug(AdType.FULL_SCREEN, "[MillennialFullscreenSdkImplementor] Millennial fullscreen ad closed");
      // Closing the ad ends impression timing for the full-screen type.
      ImpressionReportManager.stopTiming(AdType.FULL_SCREEN);
    }

    @Override
    public void onClicked(InterstitialAd millennialAd) {
      AdlibLogger.getInstance().debug(AdType.FULL_SCREEN, "[MillennialFullscreenSdkImplementor] Millennial fullscreen ad clicked");
    }

    @Override
    public void onAdLeftApplication(InterstitialAd millennialAd) {
      AdlibLogger.getInstance().debug(AdType.FULL_SCREEN, "[MillennialFullscreenSdkImplementor] Millennial fullscreen ad left application");
    }

    @Override
    public void onExpired(InterstitialAd millennialAd) {
      AdlibLogger.getInstance().debug(AdType.FULL_SCREEN, "[MillennialFullscreenSdkImplementor] Millennial fullscreen ad expired");
    }
  }
}
