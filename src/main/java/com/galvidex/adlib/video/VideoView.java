/*
 * Defines the abstract base that ad code uses to drive any video player view. It holds the hosting
 * activity, the ad request, its display mode and a listener for playback callbacks.
 */
package com.galvidex.adlib.video;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.core.AdEventType;
import app.core.AdRequest;
import app.core.AdType;
import app.core.VastError;
import app.core.VideoAd;

public abstract class VideoView extends RelativeLayout {

  /**
   * Only the Activity constructor fills these fields. The three layout-inflation constructors
   * leave them null.
   */
  protected AdRequest adInfo;
  protected VideoView.VideoListener listener;
  protected Activity activity;
  public AdType displayMode;

  /**
   * Receives playback callbacks. Each one passes the view that raised it.
   */
  public interface VideoListener {
    public void onPrepared(VideoView view);
    public void onError(VideoView view, VastError error);
    public void onEvent(VideoView view, AdEventType event);
    public void onComplete(VideoView view);
    public void onClick(VideoView view);
  }

  public VideoView(Context context) {
    super(context);
  }

  public VideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public VideoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public VideoView(Activity root, AdRequest ad, VideoView.VideoListener player) {
    // The view is built on the application context, but the activity is kept so that intents can
    // be launched from it. The display mode is copied from the request once, at construction.
    super(root.getApplicationContext());
    activity = root;
    adInfo = ad;
    displayMode = ad.getAdType();
    listener = player;
  }

  public abstract void loadVideo(VideoAd adData);
  public abstract void resume();
  public abstract void pause();
  public abstract void close();
  public abstract void expand(final int width, final int height);
  public abstract void collapse(final int width, final int height);
  public abstract void setLayoutSize(int width, int height);
  public abstract void setMuted(boolean muted);
  public abstract boolean isCompleted();
  public abstract int getDuration();
  public abstract void release();
  public abstract AdEventType getLastEvent();
}
