package com.galvidex.ppa.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galvidex.adlib.ui.AdView;
import com.galvidex.adlib.ui.BannerAdView;
import com.galvidex.adlib.ui.RectAdView;
import com.galvidex.ppa.R;
import com.galvidex.ppa.activities.base.TFAdActivity;
import com.galvidex.ppa.ui.ConversationEditText;
import com.galvidex.ppa.ui.SmartListView;

import java.util.Set;
import java.util.logging.Level;

import unnamed.AdInfo;
import unnamed.AdManager;
import unnamed.AppContext;
import unnamed.CloseListener;
import unnamed.RectAdListener;

/**
 * This class has common functionality to the screens that show rect ads and/or banners.
 */
public abstract class PPLRectAdActivity extends TFAdActivity implements View.OnClickListener, RectAdListener {

  /** True if the on-screen keyboard is visible */
  protected boolean keyboardShown;

  /** Flag that indicates that the rect ad will be shown once the keyboard visibility changes */
  protected boolean rectAdPending;

  /** Handles the closing of rect ads */
  View.OnClickListener closeListener = new CloseListener(this);

  /** The smart list view for the screen */
  public SmartListView smartListView;
  
  public ConversationEditText messageEditText;

  /**
   * Shows a banner ad in the specified activity.
   * 
   * @param activity
   *          the activity in which the ad will be displayed
   * @param reason
   *          the reason why the ad is displayed
   */
  public static void displayAd(PPLRectAdActivity activity, AdView.ShowReason reason) {
    activity.showBanner(reason);
  }

  /** {@inheritDoc} */
  @Override
  protected void onStop() {
    // Only a rect ad in the first slot is removed. A banner stays attached across stop.
    super.onStop();

    // reset edit field to banner ad
    if (adContainer != null && adContainer.getChildCount() > 0 && adContainer.getChildAt(0) instanceof RectAdView) {
      adContainer.removeView(rectAd);
    }
  }

  /** {@inheritDoc} */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Switch back to the banner when rotating to landscape while a rect ad is shown and the keyboard is hidden.
    if (hasAdViews() && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        && adContainer.getChildAt(0) instanceof RectAdView && !keyboardShown) {
      showBanner(AdView.ShowReason.LANDSCAPE);
    }
  }

  /** {@inheritDoc} */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // If a rect ad is shown, collapse it when the user touches the list.
    if (hasAdViews() && forceInitAdView() && ev.getY() > smartListView.getTop()
        && ev.getY() < smartListView.getBottom()) {
      // collapse a kau rect ad
      showBanner(AdView.ShowReason.CLICKED_HIDE_KAU_ZONE);
    }

    // The event is always passed on, so the list still receives the touch that collapsed the ad.
    return super.dispatchTouchEvent(ev);
  }

  /** {@inheritDoc} */
  @Override
  public void onBackPressed() {
    // While a rect ad is visible, back is consumed and the activity stays open.
    if (hasAdViews() && forceInitAdView()) {
      // switch from the rect ad back to the banner
      showBanner(AdView.ShowReason.BACK_PRESSED_KAU);
    } else {
      // otherwise, proceed with the default behavior
      super.onBackPressed();
    }
  }

  /** {@inheritDoc} */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ib_picture:
        if (hasAdViews()) {
          if (forceInitAdView()) {
            rectAd.setActive(false);
            rectAd.setContentsView(false);

            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
          }
        }
        break;
      case R.id.button_send:
        requestRectAd();
        break;
    }
  }

  /** {@inheritDoc} */
  @Override
  public void onKeyboardVisibilityChanged(boolean keyboardShown) {
    // The listener reports the keyboard as shown, so the flag is inverted into isHidden. The
    // parameter shadows the keyboardShown field, so the field is assigned through this.
    this.keyboardShown = keyboardShown;
    updateAdForKeyboard(!keyboardShown);
  }

  /** {@inheritDoc} */
  @Override
  public void onSendMessage(boolean swipeToSend) {
    rectAd.setCloseButtonListener(closeListener);

    // In portrait with the keyboard up and no swipe, the rect ad waits for the keyboard to close.
    // rectAdPending stays true unless a rect ad is already visible, and updateAdForKeyboard
    // attaches the ad on the next visibility change. Otherwise the banner shows and any pending
    // rect ad is dropped.
    if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) && keyboardShown
        && !swipeToSend) {
      ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
          messageEditText.getWindowToken(), 0);

      // don't show the ad until the keyboard has finished closing
      rectAdPending = !forceInitAdView();
      rectAd.display(AdView.ShowReason.SEND_MESSAGE);
    } else {
      rectAdPending = false;
      banner.display(AdView.ShowReason.SEND_MESSAGE);
    }
  }

  /**
   * Checks whether a rect ad is attached and currently shown.
   * 
   * @return true if the first child of the ad container is a rect ad that is shown
   */
  protected boolean forceInitAdView() {
    // An empty container gives false, because getChildAt returns null and instanceof null is
    // false.
    return adContainer.getChildAt(0) instanceof RectAdView && adContainer.getChildAt(0).isShown();
  }

  /**
   * Requests showing of a rect ad.
   */
  private void requestRectAd() {
    if (hasAdViews()) {
      AdManager.getInstance().showAd(this, AdView.AdFormat.RECT.getValue());
    }
  }

  /**
   * When the keyboard's visibility changes, we update the visibility of the banner/rectAd.
   * 
   * @param isHidden
   *          if the keyboard is hidden
   */
  private void updateAdForKeyboard(boolean isHidden) {
    // The cases are checked in order. First, a pending rect ad in portrait replaces the banner.
    // Second, a banner in front (while not paused) is active and refreshing only while the
    // keyboard is hidden. Third, a rect ad collapses to the banner when the keyboard hides and is
    // deactivated when it shows. rectAdPending is cleared in every case, so a pending ad is
    // attached at most once.
    if (canShowAds()) {
      if (rectAdPending && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        // stop requesting banner
        cancelRefresh();

        adContainer.removeView(banner);

        // expand loaded rectAd
        rectAd.setActive(true);
        attachAd(rectAd);
        // Without a pending reason, the rect ad is attached but display is not called.
        if (rectAd.getPendingReason() != null) {
          rectAd.display(rectAd.getPendingReason());
        }
      } else if (adContainer.getChildAt(0) instanceof BannerAdView && !paused) {
        banner.setActive(isHidden);
        banner.setContentsView(isHidden);

        if (isHidden) {
          banner.display(AdView.ShowReason.HIDE_SOFT_KEYBOARD);
          // refresh only when we hide the keyboard
          startAdRequest();
          AppContext.getInstance().log(Level.INFO, "Keyboard down start get ad request");
        } else {
          AppContext.getInstance().log(Level.INFO, "Keyboard up stop get ad request");
          // stop showing new ads
          stopAdRequest();
        }
      } else if (adContainer.getChildAt(0) instanceof RectAdView) {
        // collapse kau
        if (isHidden) {
          showBanner(AdView.ShowReason.HIDE_SOFT_KEYBOARD);
        } else {
          rectAd.setActive(isHidden);
          rectAd.setContentsView(isHidden);
          // Hold on showing ad when keyboard is up
          stopAdRequest();
        }
      }

      rectAdPending = false;
    }
  }

  private void showBanner(AdView.ShowReason reason) {
    // removeView ignores a view that is not a child, so this also works while the banner is
    // already shown. Refresh is cancelled before the swap.
    cancelRefresh();

    adContainer.removeView(rectAd);
    attachAd(banner, true);
    // show the banner.
    banner.display(reason);
  }

  @Override
  public void onAdResult(boolean canceled, AdInfo adInfo) {
    // nothing to do
  }

  /** {@inheritDoc} */
  @Override
  public void onContactsUpdated(Set<String> updatedKeys) {
    // do nothing
  }

}
