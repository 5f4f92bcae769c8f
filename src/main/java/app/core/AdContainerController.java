/*
 * Shows an activity's banner and rect ad views in a container from AdContainerProvider and decides
 * which of them sits at child 0 of that container, the only child most checks read. Host lifecycle
 * calls (create, resume, pause, back, configuration, touch, focus) and RequestDispatcher messages
 * routed to onActivityMessage all pass through shared flags: isPaused, isHidden, isSuppressed and
 * isKeyboardShown gate canShowAds and shouldShowBanner. An idle timer task is rescheduled on
 * attach and interaction. A resize moves the shown ad into an overlay placed above the container,
 * and restoreAdView reports a click and moves it back. onActivityCreate must run first to register
 * the handlers, views exist only after initAdViews succeeds, and release unregisters and drops the
 * activity.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galvidex.adlib.activities.AdExpandActivity;
import com.galvidex.adlib.ui.AdView;
import com.galvidex.adlib.ui.BannerAdView;
import com.galvidex.adlib.ui.RectAdView;

import java.util.List;

/**
 * Controls the banner and rect ad views of an activity and handles the ad messages
 * dispatched by {@link RequestDispatcher}.
 */
public class AdContainerController extends ActivityHandlerController {

  /**
   * Set through setSuppressed; together with isKeyboardShown and isHidden it decides
   * shouldShowBanner.
   */
  protected boolean isSuppressed;
  /**
   * Starts from the constructor argument, is carried across recreation by saveState and
   * restoreState, and blocks both canShowAds and shouldShowBanner.
   */
  protected boolean isHidden;
  /**
   * True between pauseAds and resumeAds; only canShowAds reads it, so a paused controller can
   * still report shouldShowBanner as true.
   */
  protected boolean isPaused;
  /**
   * Mirrors the rect input focus reported to onRectFocusChanged; while true the banner is hidden
   * and a rotation to landscape keeps the rect in place.
   */
  protected boolean isKeyboardShown;

  // Whether the host window has focus
  protected boolean hasWindowFocus;

  /**
   * Queried only in initAdViews; a null container from it leaves the controller without views.
   */
  private AdContainerProvider adContainerProvider;
  /**
   * Created in initAdViews and cleared by message 2062; most banner paths go through
   * canLoadBanner, which requires it to be non-null.
   */
  protected BannerAdView bannerAdView;
  /**
   * Created only when a rect ad exists and isLrecType is false, or later by a store action whose
   * first item has the lrec placement; while null, hasBannerAndRect is false.
   */
  protected RectAdView rectAdView;
  /**
   * Child 0 is the ad view in use; isRectShowing, isBannerAttached, disableAds and message 2058
   * read only that child.
   */
  protected ViewGroup adContainer;
  /**
   * Non-null only while an ad is resized: a RelativeLayout added to adContainer's parent, tagged
   * with the AdType of the moved ad and holding that ad view plus a transparent button with id
   * 15151.
   */
  protected ViewGroup expandedContainer;
  /**
   * Initially the library's current ad tracker; scheduleIdleTask cancels it and replaces it with a
   * renewed one.
   */
  private IdleTimerTask idleTask;
  /**
   * Orientation recorded when a resize is laid out and reset to -1 by restoreAdView;
   * handleConfigurationChange closes the resized ad when the new orientation differs.
   */
  private int lastOrientation = -1;

  // Time of the last configuration change; rect ads are not requested shortly after it
  protected long lastConfigurationTime;
  /**
   * Set when a resize first builds the overlay, for banners as well as rects; restoreAdView
   * reports the time elapsed since then as the close latency.
   */
  protected long rectCreatedTime;

  /**
   * Set by case 1 of message 2080; onKeyboardVisibilityChanged then swaps the rect in for the
   * banner in portrait, and clears the flag whenever the banner can load.
   */
  protected boolean isRectDetached;

  private InputDismissListener inputDismissListener;
  private DismissAreaListener dismissAreaListener;

  /**
   * Told which view was at child 0 each time disableAds stops it.
   */
  private AdRemovalListener removalListener;

  /**
   * Told about each view once attachAdView has set its idle, visibility and refresh state.
   */
  private AdAttachListener attachListener;

  /**
   * Given to the rect as its close button listener each time message 2080 is handled; a click
   * switches from the rect back to the banner.
   */
  private View.OnClickListener closeClickListener = new CloseButtonListener(this);
  /**
   * Set on the transparent button that the resize handler creates for the overlay.
   */
  private View.OnClickListener expandClickListener = new AdClickListener(this);


  /**
   * Ads start not hidden by the user.
   */
  public AdContainerController(Activity activity, AdContainerProvider provider) {
    this(activity, provider, false);
  }

  /**
   * @param activity       hosting activity
   * @param provider       provider of the ad container
   * @param isHiddenByUser whether the ads start hidden
   */
  public AdContainerController(Activity activity, AdContainerProvider provider, boolean isHiddenByUser) {
    super(activity);

    DebugChecksBase.checkArgument(BuildFlags.DEBUG && provider != null, "Missing AdContainerProvider");

    adContainerProvider = provider;
    // Only the starting value; restoreState overwrites it when a saved Bundle is present.
    isHidden = isHiddenByUser;
  }


  /**
   * Called when the hosting activity is created.
   *
   * @param savedState
   */
  public final void onActivityCreate(Bundle savedState) {
    // Handlers are registered only here, so messages dispatched before this call do not reach this
    // controller.
    registerMessageHandlers();
  }

  protected void registerMessageHandlers() {

    // Every code registered here has a case in onActivityMessage; the third argument is 0 for most
    // codes and -1 for 2033 and 2062. Code 2080 is not registered; requestRectAdOrDismissInput
    // posts it itself with sendMessage.
    RequestDispatcher.getInstance().addListenerWithPriority(1002, this, 0);
    RequestDispatcher.getInstance().addListenerWithPriority(2033, this, -1);
    RequestDispatcher.getInstance().addListenerWithPriority(2062, this, -1);
    RequestDispatcher.getInstance().addListenerWithPriority(2058, this, 0);
    RequestDispatcher.getInstance().addListenerWithPriority(2036, this, 0);
    RequestDispatcher.getInstance().addListenerWithPriority(2065, this, 0);
    RequestDispatcher.getInstance().addListenerWithPriority(2037, this, 0);
    RequestDispatcher.getInstance().addListenerWithPriority(2072, this, 0);
    RequestDispatcher.getInstance().addListenerWithPriority(2071, this, 0);

  }


  /**
   * A no-op once the container exists; it still leaves the container null when initAdViews bails
   * out.
   */
  public final void ensureBannerAttached() {
    if (!hasAdContainer()) initAdViews(activity);
  }

  public final void resumeAds() {

    // Cleared first so that canShowAds below can pass unless the ads are hidden.
    isPaused = false;

    if (!hasAdContainer()) initAdViews(activity);

    if (canLoadBanner() && canShowAds()) {
      // Rebinds the banner to this activity before it is reattached and refreshed with the
      // screen-switch reason.
      bannerAdView.bindActivity(activity);
      attachBannerView(bannerAdView);
      if (shouldShowBanner()) {
        bannerAdView.resumeCurrentAd();
        bannerAdView.refreshAd(AdView.RefreshMessage.SWITCH_SCREEN);
      }

      if (isKeyboardShown) bannerAdView.setAdVisibility(false);

      // Runs after the attach so findWebView can find the web view of the view now in use.
      bindWebView();
    }
    // Load the ad formats that were flagged for refresh
    if (AdPreferences.getInstance().getAdServerConnectParams() != null) {
      // Each format flagged for refresh is loaded once and its flag cleared, so the next resume
      // does not reload it; an unflagged NATIVE_AD format notifies the activity instead.
      for (AdFormat format : AdFormat.values()) {
        if (AdPreferences.getInstance().shouldRefreshAd(format)) {
          AdLoader.loadAd(format);
          AdPreferences.getInstance().setShouldRefreshAd(format, false);
        } else if (format == AdFormat.NATIVE_AD) {
          NativeAdNotifier.notifyActivity(activity);
        }
      }
    }

    // Timing restarts only for ads visible now, while pauseAds stops both types unconditionally.
    if (shouldShowBanner()) ImpressionReportManager.startTiming(AdType.BANNER);

    if (isRectShowing()) ImpressionReportManager.startTiming(AdType.RECT);

  }

  public final void pauseAds() {
    isPaused = true;

    // A soft disable keeps the views in the container but stops their requests and refresh, and
    // restores any resized ad without reattaching it.
    disableAdsSoft();

    ImpressionReportManager.stopTiming(AdType.BANNER);
    ImpressionReportManager.stopTiming(AdType.RECT);
    if (canLoadBanner()) {
      if (shouldShowBanner()) bannerAdView.pauseCurrentAd();
    }
  }

  public final void releaseRectAd() {
    removeRectAd();
  }

  public final void release() {
    RequestDispatcher.getInstance().unregisterListener(this);
    // After this, isActivityFinished reports true.
    this.activity = null;
  }

  /**
   * Called when the user interacts with the app
   */
  public final void handleUserInteraction() {

    // Acts only when child 0 is actually on screen; each interaction restarts the idle timer, and
    // a view marked idle (message 2058 does that) is woken and refreshed.
    if (canLoadBanner() && adContainer.getChildCount() > 0 && adContainer.getChildAt(0).isShown()) {

      scheduleIdleTask();

      if (((AdView) adContainer.getChildAt(0)).isIdle()) {
        AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BANNER,
            "User interaction detected.Application exits idle state.Get Ads shall be triggered.");
        if (canLoadBanner()) {
          AdView view = (AdView) adContainer.getChildAt(0);
          view.setRefreshEnabled(true);
          view.setIdle(false);
          view.refreshAd(AdView.RefreshMessage.IDLE);
        }
      }
    }
  }

  /**
   * Handles the back key of the host activity.
   *
   * @return true if activity shouldn't continue propagating message
   */
  public final boolean handleBackPressed() {
    // Back first closes a showing rect, then a resized ad; returning false lets the activity
    // handle back itself.
    if (hasBannerAndRect() && isRectShowing()) {
      switchFromRectToBanner(AdView.RefreshMessage.BACK_PRESSED_KAU);
      return true;
    } else {
      if (expandedContainer != null) {
        closeExpandedAd((AdType) expandedContainer.getTag());
        return true;
      }
    }
    return false;
  }


  /**
   * Handles a configuration change of the host activity.
   *
   * @param newConfig Provided by host activity
   */
  public final void handleConfigurationChange(Configuration newConfig) {
    if (hasBannerAndRect()) {
      // Rotating to landscape swaps a rect back to the banner unless the keyboard is up.
      if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
          && adContainer.getChildAt(0) instanceof RectAdView
          && !isKeyboardShown
          ) {
          switchFromRectToBanner(AdView.RefreshMessage.LANDSCAPE);
      }

      if (canShowAds()) bindWebView();
    }
    if (expandedContainer != null) {
      // lastOrientation is -1 when no resize was laid out; a rotation while resized closes the ad
      // and reattaches it.
      if (lastOrientation != newConfig.orientation) {
        DebugChecksBase.checkArgument(BuildFlags.DEBUG && lastOrientation != -1, "No value set for orientation");
        closeExpandedAd((AdType) expandedContainer.getTag());
      }
    }
    // Recorded after handling, so onRectFocusChanged ignores focus gains within 300 ms of this
    // time.
    lastConfigurationTime = System.currentTimeMillis();
  }

  /**
   * Switches from the rect ad to the banner when the touch falls in the dismiss area.
   * To be called by delegating component
   *
   * @param ev {@link MotionEvent}
   * @return true if the event was consumed
   */
  @SuppressWarnings({"ConstantConditions", "RedundantIfStatement"})
  public boolean handleTouchEvent(MotionEvent ev) {

    // Without a dismiss area listener no touch is consumed; otherwise only touches inside its area
    // while the rect shows.
    if (hasBannerAndRect() && isRectShowing()
        && dismissAreaListener != null
        && dismissAreaListener.isDismissArea(ev.getX(), ev.getY())) {
      switchFromRectToBanner(AdView.RefreshMessage.CLICKED_HIDE_KAU_ZONE);
      return true;
    }
    return false;
  }


  /**
   * Notifies controller that rec input fields received/lost focus
   *
   * @param hasFocus boolean signaling focus change
   */
  public final void onRectFocusChanged(boolean hasFocus) {

    isKeyboardShown = hasFocus;

    if (hasFocus) {
      if (hasBannerAndRect() && !isRectShowing()) {
        // E.g. a configuration change at 1000 ms and focus at 1200 ms give 200, which is not over
        // 300, so no rect is requested.
        if (System.currentTimeMillis() - lastConfigurationTime > 300) {
          AdRequestManager.getInstance().requestAd(this, AdType.RECT.getValue(), Integer.valueOf(2));
        }
      }
    }

    // A resized ad is closed on any focus change instead of updating the banner's visibility.
    if (expandedContainer != null) {
      closeExpandedAd((AdType) expandedContainer.getTag());
    } else {
      onKeyboardVisibilityChanged(shouldShowBanner());
    }
  }


  public final void setWindowFocused(boolean hasWindowFocus) {
    this.hasWindowFocus = hasWindowFocus;
  }


  public final void setSuppressed(boolean isHiddenByControl, boolean updateView) {
    isSuppressed = isHiddenByControl;
    // Passes the recomputed shouldShowBanner through the same path as keyboard changes.
    if (updateView) {
      onKeyboardVisibilityChanged(shouldShowBanner());
    }
  }

  public void saveState(Bundle outState) {
    // Only isHidden is persisted; the other flags start over after recreation.
    outState.putBoolean("key_is_hidden", isHidden);
  }

  public void restoreState(Bundle savedState) {
    if (savedState != null) {
      isHidden = savedState.getBoolean("key_is_hidden", false);
    }
  }

  @Override protected boolean isActivityFinished() {
    // A released controller counts as finished.
    if (activity == null) return true;
    return activity.isFinishing();
  }

  /**
   * Order matters: the soft disable stops child 0's refresh, removeRectAd takes the rect out, and
   * only then can attachAdView add the banner as the new child 0 and refresh it with the given
   * reason.
   */
  void switchFromRectToBanner(final AdView.RefreshMessage msg) {

    AdlibLogger.getInstance().debugAll(new AdlibLogger.LogArea[]{AdlibLogger.LogArea.BANNER, AdlibLogger.LogArea.LREC},
        "Switch from Lrec to Banner: " + msg);

    disableAdsSoft();

    removeRectAd();

    attachBannerView(bannerAdView);

    bannerAdView.refreshAd(msg);
  }

  private boolean canShowAds() {
    // Unlike shouldShowBanner, this ignores keyboard and suppression state and includes the pause
    // flag.
    return !isPaused && !isHidden;
  }

  public boolean shouldShowBanner() {
    return !isKeyboardShown && !isSuppressed & !isHidden;
  }


  public boolean isBannerShowing() {
    // Taken from the banner view's isVideoPlayable; requestRectAdOrDismissInput treats true as a
    // reason not to show the rect.
    return bannerAdView != null && bannerAdView.isVideoPlayable();
  }

  private boolean isRectShowing() {
    // View.isShown also requires every ancestor to be visible, so a rect inside a hidden container
    // counts as not showing.
    return adContainer != null && adContainer.getChildAt(0) instanceof RectAdView
        && adContainer.getChildAt(0).isShown();
  }

  public boolean isRectLoaded() {
    return rectAdView != null && rectAdView.isVideoPlayable();
  }

  public boolean isPortrait() {
    // Read from the library config's context, not from the host activity.
    return AdlibManager.getInstance().getConfig().getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
  }


  /**
   * Requests a rect ad, or shows the loaded one, when the rect can be shown;
   * otherwise dismisses the input fields while the keyboard is shown.
   */
  public void requestRectAdOrDismissInput() {

    // Nothing is done while a rect already shows; without a rect view or with isBannerShowing
    // true, the input fields are dismissed only while the keyboard is up and a banner exists.
    if (!hasBannerAndRect() || isRectShowing() || isBannerShowing()) {

      if ((!hasBannerAndRect() || isBannerShowing()) && isKeyboardShown && bannerAdView != null) {
        inputDismissListener.dismissInputFields();
      }
    } else {
      // A rect not yet loaded is requested; a loaded one is shown by posting message 2080 with no
      // input focus and mode 1, which case 1 of that message handles.
      if (!isRectLoaded()) {
        AdRequestManager.getInstance().requestAd(this, AdType.RECT.getValue(), Integer.valueOf(1));
      } else {
        Message msg = Message.obtain();
        msg.what = 2080;
        msg.obj = new Pair<>(false, 1);
        sendMessage(msg);
      }
    }

  }


  /**
   * Shows / hides the ad based on whether the user is currently focused on phone input.
   */
  protected void onKeyboardVisibilityChanged(boolean isVisible) {

    if (canLoadBanner()) {
      // A pending detached rect in portrait replaces the banner: a hard disable empties the
      // container, then the rect is attached visible whatever isVisible says.
      if (isRectDetached && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        disableAds(true);

        adContainer.removeView(bannerAdView);
        rectAdView.setAdVisibility(true);
        bannerAdView.setAdVisibility(false);
        attachAdView(rectAdView, AdType.RECT);
      } else if (adContainer.getChildAt(0) instanceof BannerAdView && canShowAds()) {
        bannerAdView.setAdVisibility(isVisible);
        bannerAdView.setRefreshEnabled(isVisible);
        if (isVisible) {
          bannerAdView.refreshAd(AdView.RefreshMessage.HIDE_SOFT_KEYBOARD);
          scheduleIdleTask();
          AdlibLogger.getInstance().info(AdlibLogger.LogArea.BANNER, "Keyboard down start get ad request");
        } else {
          AdlibLogger.getInstance().info(AdlibLogger.LogArea.BANNER, "Keyboard up stop get ad request");
          cancelIdleTask();
        }
      } else if (adContainer.getChildAt(0) instanceof RectAdView) {
        if (isVisible) {
          switchFromRectToBanner(AdView.RefreshMessage.HIDE_SOFT_KEYBOARD);
        } else {
          rectAdView.setAdVisibility(isVisible);
          rectAdView.setRefreshEnabled(isVisible);
          cancelIdleTask();
        }
      }
      isRectDetached = false;
    }
  }

  protected void disableAdsSoft() {
    disableAds(false);
  }


  protected void disableAds(boolean shutdown) {

    // A resized ad takes priority and is only restored, not reattached; otherwise child 0 is
    // hidden (always when shutdown is true), its scheduled request and refresh are stopped, and a
    // shutdown also removes every child.
    if (expandedContainer != null) {
      restoreAdView((AdType) expandedContainer.getTag(), false);
    } else if (canLoadBanner()) {
      if (adContainer.getChildCount() > 0) {
        AdlibLogger.getInstance().info(AdlibLogger.LogArea.BANNER, "disable ads");
        AdView view = (AdView) adContainer.getChildAt(0);
        view.setAdVisibility(!shutdown && shouldShowBanner());
        view.unscheduleAdRequest();
        view.setRefreshEnabled(false);
        if (shutdown) adContainer.removeAllViews();

        cancelIdleTask();

        if (removalListener != null) removalListener.onAdViewRemoved(view);
      }
    }
  }

  protected void removeRectAd() {

    // Only a rect that is both present and showing is removed; the banner stays where it is.
    if (hasBannerAndRect()) {
      if (isRectShowing()) {
        AdlibLogger.getInstance().info(AdlibLogger.LogArea.LREC, "remove rect ad");
        adContainer.removeView(rectAdView);
        rectAdView.setAdVisibility(isRectShowing());
      }
    }
  }

  // Helpers

  protected boolean hasAdContainer() {
    return adContainer != null;
  }

  protected boolean canLoadBanner() {
    // Both conditions are required: a banner view and the library's global permission to show ads.
    return bannerAdView != null && AdlibManager.getInstance().shouldShowAds();
  }

  protected boolean hasBannerAndRect() {
    return bannerAdView != null && rectAdView != null;
  }

  public boolean isBannerAttached() {
    // True only when child 0 is the banner, which attachAdView uses to avoid adding a view again.
    return hasAdContainer() && canLoadBanner() && adContainer.getChildCount() > 0
        && adContainer.getChildAt(0) instanceof BannerAdView;
  }


  protected void attachBannerView(AdView view) {
    attachAdView(view, AdType.BANNER);
  }

  protected void attachAdView(AdView view, AdType type) {

    AdlibLogger.getInstance().debugForType(type, "Attach ad: " + this.getClass() + " " + view);

    // Rect attaches are always enabled; banners follow shouldShowBanner.
    boolean enabled = type == AdType.BANNER ? shouldShowBanner() : true;
    if (enabled) {
      scheduleIdleTask();
    }

    // When a banner is already child 0, attachToParent is skipped for whichever view is passed in.
    if (!isBannerAttached()) {
      view.attachToParent(adContainer, enabled);
    }

    view.setIdle(false);
    view.setAdVisibility(enabled);
    view.setRefreshEnabled(enabled);

    if (attachListener != null) {
      attachListener.onAdViewAttached(view);
    }
  }

  /**
   * Creates the ad views when the ad server is enabled and a banner ad is available.
   *
   * @param activity
   */
  protected void initAdViews(Activity activity) {
    // Bails out unless the ad server state equals 1 and a banner ad exists; the provider may still
    // return a null container afterwards, which also stops here.
    if (AdlibManager.getInstance().getAdServerState() != 1
        || AdlibManager.getInstance().getAdForType(AdType.BANNER) == null) return;

    // Taking the current tracker lets cancelIdleTask stop it before anything has been scheduled.
    idleTask = AdlibManager.getInstance().getAdTracker();

    adContainer = adContainerProvider.getAdContainer();

    if (adContainer == null) return;

    adContainer.setVisibility(View.VISIBLE);

    bannerAdView = BannerAdView.create(activity);

    // A rect view is created only when a rect ad exists and isLrecType is false, so
    // hasBannerAndRect can stay false.
    if ((AdlibManager.getInstance().getAdForType(AdType.RECT) == null
        || AdlibManager.getInstance().isLrecType())) return;

    rectAdView = RectAdView.create(activity);
  }

  private void cancelIdleTask() {
    if (idleTask != null) {
      idleTask.cancel();
      AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "Idle task unscheduled");
    }
  }

  private void scheduleIdleTask() {

    // Cancelling first keeps this controller from leaving an earlier task of its own pending; a
    // new task starts only when the banner can load, using the tracker's own timeout.
    cancelIdleTask();

    if (canLoadBanner()) {
      idleTask = AdlibManager.getInstance().renewAdTracker();
      TimerHolder.getTimer().schedule(idleTask, idleTask.getTimeoutMillis());
      AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "scheduleIdleTask, timeOut: " + idleTask.getTimeoutMillis());
    }
  }

  /**
   * This method forces the ads to be initialized if they were not for some reason.
   * The banner is attached only when it may be shown and the activity is the current one.
   *
   * @param activity
   */
  private void forceInitAdView(Activity activity) {
    AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "Forcing init ad view!" + this.getClass());
    // ad view is recreated
    initAdViews(activity);

    // Attaches only for the activity the library treats as current, so a background controller
    // creates views without showing them.
    if (canLoadBanner() && shouldShowBanner() && AdlibManager.getInstance().getConfig().getCurrentActivity() == activity) {
      attachBannerView(bannerAdView);
    }
  }

  /**
   * Sets up the current ad's webview for resize support
   */
  private void bindWebView() {
    // The view is chosen the same way as in findWebView; nothing happens when no web view is
    // found.
    AdView adView = isRectShowing() ? rectAdView : bannerAdView;

    WebView webView = findWebView();

    if (webView != null) {
      adView.configureMraidResize(webView);
    }
  }


  /**
   * Finds the webview of the ad currently shown, or null.
   */
  private WebView findWebView() {
    AdView adView = isRectShowing() ? rectAdView : bannerAdView;

    // A rect nests its web view inside a RelativeLayout at child 0, while a banner holds it
    // directly at child 0.
    if (adView == null || adView.getChildCount() == 0) return null;

    View adWebView = (isRectShowing()
        ? ((RelativeLayout) adView.getChildAt(0)).getChildAt(0)
        : adView.getChildAt(0));

    return adWebView instanceof WebView ? (WebView) adWebView : null;
  }


  /**
   * Layouts the top level resized element
   *
   * @param expandedContainer - ad wrapper
   * @param button            - size, position and close zone offset of the resized ad
   */
  private void layoutExpandedAd(ViewGroup expandedContainer, CloseButtonLayout button) {

    // All sizes and offsets from the CloseButtonLayout pass through AdUtils.toPixels; the button
    // becomes a 50 by 50 square at the close offsets inside the overlay, and any exception is
    // logged and leaves the layout as it was.
    try {

      expandedContainer.bringToFront();

      RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
          AdUtils.toPixels(50), AdUtils.toPixels(50));

      closeParams.setMargins(
          AdUtils.toPixels(button.getOffsetCloseX()),
          AdUtils.toPixels(button.getOffsetCloseY()),
          0, 0);

      // set Layout
      ViewGroup adSection = (ViewGroup) expandedContainer.getChildAt(0);
      ((WebView) adSection.getChildAt(0)).setLayoutParams(new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      adSection.setLayoutParams(new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


      // The overlay takes the requested width and height, placed at the requested screen position,
      // while the ad section and its web view fill it.
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
          AdUtils.toPixels(button.getWidth()), AdUtils.toPixels(button.getHeight()));

      layoutParams.setMargins(AdUtils.toPixels(button.getScreenX()),
          AdUtils.toPixels(button.getScreenY()), 0, 0);

      expandedContainer.setLayoutParams(layoutParams);
      // 15151 is the id the resize handler gives the button it adds to the overlay.
      expandedContainer.findViewById(15151).setLayoutParams(closeParams);
    } catch (Exception ex) {
      AdlibLogger.getInstance().logThrowable(AdlibLogger.LogArea.BASIC, ex);
    }
  }

  void closeExpandedAd(final AdType adtype) {
    // A user close restores the ad and attaches it again.
    restoreAdView(adtype, true);
  }

  private void restoreAdView(AdType adtype, boolean enabled) {
    AdView view = adtype == AdType.RECT ? rectAdView : bannerAdView;

    // This requires the ad's webview to be tagged with an AdHolder.
    View adWebView = adtype == AdType.RECT
        ? ((RelativeLayout) view.getChildAt(0)).getChildAt(0)
        : view.getChildAt(0);
    AdHolder holder = (AdHolder) adWebView.getTag();

    Pair<Location, AdlibLocationManager.LocationSource> source = AdlibManager.getInstance().resolveLocation();

    ClickReportRequest request = new ClickReportRequest(holder.getRequest().getNetwork().getType(),
        adtype,
        holder.getRequest().getGuid(),
        holder.getRequest().getRequestId());
    // rectCreatedTime is set for banner resizes too, so the latency applies to either type.
    request.setCloseLatency(System.currentTimeMillis() - rectCreatedTime);
    request.setServerLocation(source.first, source.second);

    request.enqueue();

    // The restored view resumes its ad before it is given WRAP_CONTENT params and the overlay is
    // dropped.
    view.resumeCurrentAd();

    view.setLayoutParams(new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    ((ViewGroup) expandedContainer.getParent()).removeView(expandedContainer);

    // When called from disableAds this is false, and the view is not attached again.
    if (enabled) attachAdView(view, adtype);

    // Cleared only after the overlay has been removed above; later checks treat null as no resize
    // in progress.
    expandedContainer = null;
    lastOrientation = -1;
  }

  /**
   * Handles the ad messages dispatched to this controller.
   *
   * @param msg Message instance handled by messaging framework
   * @return <b>true</b> if no other handlers will be called afterwards,<b>false</b> otherwise.
   */
  @SuppressWarnings({"unchecked", "ConstantConditions"})
  @Override
  public boolean onActivityMessage(final Message msg) {

    // A case that returns true stops other handlers; one that breaks falls through to the
    // superclass handler at the end.
    switch (msg.what) {
      case 1002: {

        StoreAction action = (StoreAction) msg.obj;

        // Only banner store results are handled, and only while ads are allowed; the first item's
        // placement picks the view to create, and the message is consumed even when the list is
        // empty.
        if (action.getStore() instanceof BannerRequestResultHelper
            && AdlibManager.getInstance().shouldShowAds()) {

          List<AdResponseItem> items = (List<AdResponseItem>) action.getItems();

          if (items.size() > 0) {
            if (items.get(0).getPlacement().equals("banner")) {
              if (bannerAdView == null) {
                forceInitAdView(activity);
              }
            } else if (items.get(0).getPlacement().equals("lrec")) {
              if (rectAdView == null) {
                Activity currentActivity = AdlibManager.getInstance().getConfig().getCurrentActivity();
                // Prefers the library's current activity over the stored one.
                rectAdView = RectAdView.create(currentActivity != null ? currentActivity : activity);
              }
            }
          }
          return true;
        }
        break;
      }

      case 2033: {

        if (AdlibManager.getInstance().shouldShowAds()) {
          if (!hasAdContainer()) {
            // The message is consumed whether or not anything was created.
            forceInitAdView(activity);
          }
        }
        return true;
      }

      // expand (2036) or resize (2065) of the ad currently shown
      case 2036:
      case 2065: {

        @SuppressWarnings("unchecked") Pair<Integer, Object> pair = (Pair) msg.obj;
        // Type and view are both chosen by whether the rect shows right now, before anything
        // changes.
        AdType adtype = isRectShowing() ? AdType.RECT : AdType.BANNER;

        AdView adView = isRectShowing() ? rectAdView : bannerAdView;

        WebView localWebView = findWebView();

        if (localWebView == null) return true;

        // Acts only when the chosen view can be used, has exactly one child, its web view's id
        // equals the pair's first value, and this controller's activity is the current one;
        // otherwise the message is still consumed.
        if (((isRectShowing() && hasBannerAndRect()) || (!isRectShowing() && canLoadBanner())) &&
            (adView.getChildCount() == 1) &&
            (localWebView.getId() == pair.first) && (AdlibManager.getInstance().getConfig().getCurrentActivity() == activity)) {

          // For a rect, the inner layout's child at index 2 is removed before expanding or
          // resizing.
          if (adtype == AdType.RECT) ((RelativeLayout) adView.getChildAt(0)).removeViewAt(2);

          switch (msg.what) {
            case 2036: {

              RequestSettings settings = (RequestSettings) pair.second;

              Intent i = new Intent(activity, AdExpandActivity.class);
              i.putExtra("url", settings.getName());
              i.putExtra("use_custom_close", settings.isCacheable());

              i.putExtra("ad_type", adtype);

              i.setFlags(1);

              activity.startActivity(i);
              break;
            }
            case 2065: {

              CloseButtonLayout setting = (CloseButtonLayout) pair.second;

              // A missing setting reports an error to the web view and stops.
              if (setting == null) {
                MraidCommands.getInstance().treatSdkCallbacks(localWebView, "error");
                return true;
              }

              Rect rect = AdUtils.getVisibleRect(activity);

              Rect newRect = new Rect(setting.getScreenX(),
                  setting.getScreenY(),
                  setting.getScreenX() + setting.getWidth(),
                  setting.getScreenY() + setting.getHeight());

              // A width or height under 50 is rejected, e.g. 320 by 40 fails on the height.
              if (newRect.width() < 50 || newRect.height() < 50) {

                MraidCommands.getInstance().treatSdkCallbacks(localWebView, "error");
                return true;
              }

              if (!rect.contains(newRect)) {

                // Unless off-screen placement is allowed, negative coordinates are clamped to 0
                // and the box is shifted left or up to fit, e.g. visible right edge 1080, x 900
                // and width 320 give x = 1080 - 320 = 760; a box that still does not fit fails.
                if (!setting.isAllowOffScreen()) {
                  if (setting.getScreenX() < 0) setting.setScreenX(0);
                  if (setting.getScreenY() < 0) setting.setScreenY(0);

                  newRect = new Rect(setting.getScreenX(),
                      setting.getScreenY(),
                      setting.getScreenX() + setting.getWidth(),
                      setting.getScreenY() + setting.getHeight());

                  if (newRect.right > rect.right) {
                    int screenX = rect.right - newRect.width();
                    setting.setScreenX(Math.max(screenX, 0));
                  }
                  if (newRect.bottom > rect.bottom) {
                    int screenY = rect.bottom - newRect.height();
                    setting.setScreenY(Math.max(screenY, 0));
                  }

                  if (!rect.contains(
                      new Rect(setting.getScreenX(),
                          setting.getScreenY(),
                          setting.getScreenX() + setting.getWidth(),
                          setting.getScreenY() + setting.getHeight()))) {
                    MraidCommands.getInstance().treatSdkCallbacks(localWebView, "error");
                    return true;
                  }
                }

                // Reached only when the requested box did not fit; the close point (origin plus
                // close offset) must still lie inside the visible area, even when off-screen
                // placement is allowed.
                if (!rect.contains(setting.getScreenX() +
                    setting.getOffsetCloseX(),
                    setting.getScreenY() + setting.getOffsetCloseY())) {
                  MraidCommands.getInstance().treatSdkCallbacks(localWebView, "error");
                  return true;
                }
              }

              // The first resize builds the overlay; a view already in resized state is only laid
              // out again.
              if (!adView.isResizedState()) {
                rectCreatedTime = System.currentTimeMillis();

                Button button = new Button(activity);
                button.setId(15151);
                button.setOnClickListener(expandClickListener);
                button.setBackgroundColor(0);

                expandedContainer = new RelativeLayout(activity);
                expandedContainer.setBackgroundResource(android.R.color.transparent);
                expandedContainer.setTag(adtype);

                adView.attachTo(expandedContainer);

                expandedContainer.addView(button);

                // Added as the parent's last child so the overlay draws above the container.
                ViewGroup group = (ViewGroup) adContainer.getParent();
                ((ViewGroup) adContainer.getParent()).addView(
                    expandedContainer, group.getChildCount());
                // The resized ad stops refreshing and the idle timer is stopped until
                // restoreAdView attaches it again.
                adView.setRefreshEnabled(false);

                cancelIdleTask();
              }

              // Recorded on every resize so that a later rotation closes the overlay.
              lastOrientation = activity.getResources().getConfiguration().orientation;

              MraidCommands.getInstance().setCurrentPosition(localWebView,
                  setting.getScreenX(), setting.getScreenY(),
                  setting.getWidth(),
                  setting.getHeight());

              layoutExpandedAd(expandedContainer, setting);

              adView.resizeAd();

              MraidCommands.getInstance().treatSdkCallbacks(localWebView, "sizeChange");
            }
          }

          // Runs after both expand and resize.
          AdUtils.resetAdLayout(activity, adtype);
        }
        return true;
      }
      case 2037: {

        if (expandedContainer != null) {
          closeExpandedAd((AdType) expandedContainer.getTag());
          return true;
        }
        break;
      }
      case 2058: {

        // State 0 only stops the idle timer; otherwise child 0 stops refreshing and is marked idle
        // until handleUserInteraction wakes it.
        if (AdlibManager.getInstance().getAdServerState() == 0) {
          cancelIdleTask();
        } else {
          if (canLoadBanner() || hasBannerAndRect()) {
            AdView adView = (AdView) adContainer.getChildAt(0);
            if (adView != null) {
              adView.setRefreshEnabled(false);
              adView.setIdle(true);
            }
          }
        }
        return true;
      }
      // shut down the ad views
      case 2062: {
        // The hard disable runs while the view fields are still set; afterwards canLoadBanner and
        // hasBannerAndRect stay false until initAdViews runs again.
        disableAds(true);
        bannerAdView = null;
        rectAdView = null;
        adContainer = null;
        isRectDetached = false;
        return true;
      }
      case 2071: {
        // Breaks rather than returns, so the superclass handler also gets this message.
        cancelIdleTask();
        break;
      }
      case 2072: {
        scheduleIdleTask();
        break;
      }
      case 2080: {

        @SuppressWarnings({"unchecked"})
        Pair<Boolean, Integer> message = (Pair<Boolean, Integer>) msg.obj;
        boolean hasInputFocus = message.first;

        rectAdView.setCloseButtonListener(closeClickListener);

        switch (message.second) {
          case 1: {
            // Detached only in portrait, without input focus, and with the keyboard up or the
            // window focused; e.g. portrait, no focus, keyboard down and window focused gives
            // true.
            isRectDetached = isPortrait()
                             && !hasInputFocus
                             && (isKeyboardShown || hasWindowFocus);

            if (isRectDetached) {
              rectAdView.refreshAd(AdView.RefreshMessage.SEND_MESSAGE);
            }
            // Portrait without detaching leaves the message to the superclass handler, while
            // detaching or landscape dismisses the input fields.
            if (isRectDetached || !isPortrait()) {
              inputDismissListener.dismissInputFields();
            } else {
              return super.onActivityMessage(msg);
            }
            break;
          }
          case 2: {
            // Mode 2 requests a new rect ad only while the rect still shows its default ad.
            if (rectAdView.isCurrentAdDefault()) {
              rectAdView.requestAdNow();
            }
            break;
          }
          default: {
            return super.onActivityMessage(msg);
          }
        }
      }
    }

    return super.onActivityMessage(msg);
  }


  public void setInputDismissListener(InputDismissListener listener) {
    inputDismissListener = listener;
  }

  public void setDismissAreaListener(DismissAreaListener listener) {
    dismissAreaListener = listener;
  }

  /**
   * Queried once per initAdViews call; a null result leaves the controller without views.
   */
  public interface AdContainerProvider {

    /**
     * Gets the view group that hosts the ad views
     *
     * @return {@link ViewGroup} instance
     */
    ViewGroup getAdContainer();
  }

  /**
   * Called by disableAds after it has stopped the view at child 0.
   */
  public interface AdRemovalListener {

    void onAdViewRemoved(AdView view);
  }

  public interface AdAttachListener{
      void onAdViewAttached(AdView view);
  }

  /**
   * Called when a rect is requested or shown while the keyboard is up.
   */
  public interface InputDismissListener {

    void dismissInputFields();
  }

  /**
   * Receives the touch coordinates from handleTouchEvent; true makes a showing rect switch back to
   * the banner.
   */
  public interface DismissAreaListener {

    boolean isDismissArea(float inX, float inY);
  }
}
