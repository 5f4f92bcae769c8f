/*
 * Plays a video ad inside an ExoMedia player view, adds a mute button and a progress label, and
 * reports playback milestones both to a VideoView.VideoListener and to the ad's tracking URLs. The
 * constructor inflates the layout and attaches the player listeners; loadVideo then sets the media
 * URI. PlayerListener.onPrepared sets the prepared flag, and most controls do nothing until it is
 * set. resume starts playback and the 250 ms ProgressTask timer, which posts a ProgressPoll to the
 * view on every tick and fires the quartile events. release stops the player and the timer, and
 * after a successful release the control methods do nothing.
 */
package com.galvidex.adlib.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.galvidex.adlib.activities.VideoActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.core.AdEventType;
import app.core.AdRequest;
import app.core.AdType;
import app.core.AdUtils;
import app.core.AdlibLogger;
import app.core.CompletionListener;
import app.core.ErrorListener;
import app.core.PreparedListener;
import app.core.ProgressPoll;
import app.core.VideoViewResources;
import app.core.ScaleType;
import app.core.VastError;
import app.core.VideoAd;
import app.core.VideoClicks;
import app.core.VideoMuteRunnable;
import app.core.VideoVolumeRunnable;

@SuppressWarnings("all")
public class VideoExoView extends VideoView {

  public EMVideoView videoView;
  private ImageButton muteButton;
  private TextView progressLabel;

  /**
   * The flags below are only ever set from true to false by collapse, setExpanded and setMuted.
   * completed, released, started and paused never go back to false.
   */
  private boolean muted;
  private boolean prepared;
  private boolean expanded;
  private boolean released;
  private boolean started;
  private boolean completed;
  private boolean paused;

  /**
   * Counts quartile checks already passed. At 0, the first tick with progress moves it to 1
   * without firing an event.
   */
  private int quartileIndex;
  private int duration;

  private Timer progressTimer;
  private AdEventType lastEvent;
  private HashMap<AdEventType, List<String>> trackingUrls;
  private VideoAd adData;

  /**
   * Static accessors that read private state through a view reference. The inner listener and task
   * classes use them.
   */
  public static TextView getProgressLabel(VideoExoView view) {
    return view.progressLabel;
  }

  public static boolean isReleased(VideoExoView view) {
    return view.released;
  }

  public static boolean isPaused(VideoExoView view) {
    return view.paused;
  }

  public VideoExoView(Activity root, AdRequest adInfo, VideoView.VideoListener listener) {
    super(root, adInfo, listener);

    AdlibLogger.getInstance().debug(adInfo.getAdType(), "Creating exoPlayer video view");
    inflate(root.getApplicationContext(), getLayoutId(), this);
    // The ad starts muted unless it is full screen. setMuted does nothing before preparation, so
    // onPrepared applies this value to the player directly.
    muted = displayMode != AdType.FULL_SCREEN;

    initViews();
    attachPlayerListeners();
  }

  protected int getLayoutId() {
    return VideoViewResources.LayoutIds.video_exo_view;
  }

  protected void initViews() {
    videoView = (EMVideoView) findViewById(VideoViewResources.ResourceIds.video_view);
    muteButton = (ImageButton) findViewById(VideoViewResources.ResourceIds.video_mute_button);
    progressLabel = (TextView) findViewById(VideoViewResources.ResourceIds.video_progress_label);

    videoView.setOnClickListener(new FullscreenClickListener());
    muteButton.setOnClickListener(new MuteClickListener());
    muteButton.setImageDrawable(getResources().getDrawable(muted ? VideoViewResources.DrawableIds.mute : VideoViewResources.DrawableIds.unmute));
    muteButton.setVisibility(GONE);
    progressLabel.setVisibility(GONE);
  }

  protected boolean canShowMuteButton(final boolean expanded) {
    return true;
  }

  protected boolean canShowProgressLabel(final boolean expanded) {
    return true;
  }

  @Override public void resume() {
    // Needs preparation and a network connection. The first successful call fires start and
    // impression tracking and starts the progress timer; every later call only tracks resume.
    if (prepared && !completed && !released && AdUtils.isConnected()) {
      videoView.start();
      if (!started) {
        trackEvent(AdEventType.start);
        AdUtils.track(displayMode, "impression", adData.getImpressions());
        startProgressTimer();
        dispatchState(AdEventType.start);
        started = true;
      } else {
        trackEvent(AdEventType.resume);
      }
    }
  }

  @Override public void pause() {
    // Mutes without sending a mute event before pausing. resume never unmutes, so the ad stays
    // muted after it resumes.
    if (prepared && !completed && !released && videoView.isPlaying()) {
      setMuted(true, false);
      videoView.pause();
      trackEvent(AdEventType.pause);
    }
  }

  @Override public void close() {
    if (prepared && !released) {
      // Once paused is set, the inline click handler goes to click-through instead of opening full
      // screen.
      paused = true;
      if (completed) {
        // Rewinds a finished video to five seconds before its end, or to 0 if it is shorter. For a
        // 30000 ms video it seeks to 25000; for 3000 ms it seeks to 0.
        int seekTime = (videoView.getDuration() - 5000);
        videoView.seekTo(seekTime > 0 ? seekTime : 0);
      }
      videoView.start();
      // Mutes the player at once without sending an event, and hands the previous mute state to a
      // VideoMuteRunnable that runs 250 ms later.
      boolean prevMute = muted;
      setMuted(true, false);
      postDelayed(new VideoMuteRunnable(this, prevMute), 250);
    }
  }

  @Override public void expand(int width, int height) {
    // Applies only to ads that are not full screen, and only once until collapse is called. The
    // mute button stays hidden after completion, but the progress label does not.
    if (displayMode != AdType.FULL_SCREEN && !expanded) {
      setLayoutSize(width, height);
      trackEvent(AdEventType.expand);

      if (canShowMuteButton(true) && prepared && !completed) {
        muteButton.setVisibility(VISIBLE);
      }

      if (canShowProgressLabel(true) && prepared) {
        progressLabel.setVisibility(VISIBLE);
      }

      expanded = true;
    }
  }

  @Override public void collapse(int width, int height) {
    if (displayMode != AdType.FULL_SCREEN && expanded) {
      setLayoutSize(width, height);
      trackEvent(AdEventType.collapse);

      // The base canShow methods return true, so nothing is hidden here unless a subclass
      // overrides them.
      if (!canShowMuteButton(false)) {
        muteButton.setVisibility(GONE);
      }

      if (!canShowProgressLabel(false)) {
        progressLabel.setVisibility(GONE);
      }
      expanded = false;
    }
  }

  @Override public void setLayoutSize(int width, int height) {
    // Replaces the layout parameters so the view is centred in its RelativeLayout parent at the
    // given size.
    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(width, height);
    rl.addRule(RelativeLayout.CENTER_IN_PARENT);
    setLayoutParams(rl);
  }

  @Override public void release() {
    try {
      // Clears the listener first so player callbacks during teardown reach no one. released is
      // set only if every step succeeds; an exception is only logged.
      listener = null;
      cancelProgressTimer();

      videoView.stopPlayback();
      videoView.release();
      released = true;
    } catch (Exception e) {
      AdlibLogger.getInstance().logThrowable(displayMode, e);
    }
  }

  public void setAdInfo(AdRequest adInfo) {
    this.adInfo = adInfo;
  }

  @Override public void setMuted(boolean muted) {
    setMuted(muted, true);
  }

  public void setMuted(boolean muted, boolean dispatch) {
    // Does nothing before preparation, after release, or when the state does not change. The
    // volume is posted so that it is applied on the UI thread.
    if (prepared && !released && this.muted != muted) {
      this.muted = muted;
      float volume = muted ? 0.0f : 1.0f;
      post(new VideoVolumeRunnable(this, volume));
      muteButton.setImageDrawable(getResources().getDrawable(muted ? VideoViewResources.DrawableIds.mute : VideoViewResources.DrawableIds.unmute));

      // Internal calls from pause and close pass false, so only user-facing calls send mute and
      // unmute tracking.
      if (dispatch) {
        trackEvent(muted ? AdEventType.mute : AdEventType.unmute);
      }
    }
  }

  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
  }

  @Override public boolean isCompleted() {
    return completed;
  }

  @Override public int getDuration() {
    return duration;
  }

  @Override public AdEventType getLastEvent() {
    return lastEvent;
  }

  /**
   * Registers one PlayerListener for completion, error and preparation.
   */
  private void attachPlayerListeners() {
    PlayerListener listener = new PlayerListener();
    videoView.setOnCompletionListener(listener);
    videoView.setOnCompletionListener(listener);
    videoView.setOnErrorListener(listener);
    videoView.setOnPreparedListener(listener);
    videoView.setScaleType(ScaleType.FIT_CENTER);

    // keep the player when the view is detached from its window
    videoView.setReleaseOnDetachFromWindow(false);
    videoView.ॱ();
  }

  @Override public void loadVideo(VideoAd adData) {
    this.adData = adData;
    AdlibLogger.getInstance().debug(displayMode, "Video media file url: " + this.adData.getVideoUrl());

    try {
      // Tracking URLs are stored before the URI is set, so events from the player are tracked. Any
      // failure here is reported as a playback error.
      trackingUrls = adData.getTrackingUrls();
      videoView.setVideoURI(Uri.parse(adData.getVideoUrl()));
    } catch (Exception e) {
      e.printStackTrace();

      if (listener != null) {
        listener.onError(this, VastError.ERROR_VIDEO_PLAYBACK);
      }
    }
  }

  private void cancelProgressTimer() {
    if (progressTimer != null) {
      progressTimer.cancel();
      progressTimer = null;
    }
  }

  private void startProgressTimer() {
    // Cancels any previous timer, so only one ProgressTask runs at a time. The task keeps the
    // duration read at this moment.
    cancelProgressTimer();
    if (completed) {
      return;
    }
    progressTimer = new Timer();
    progressTimer.scheduleAtFixedRate(new ProgressTask(videoView.getDuration()), 0, 250);
  }

  public void handleClick() {
    if (adData != null) {
      VideoClicks clicks = adData.getVideoClicks();
      // A click does nothing without a non-empty click-through URL. Otherwise it tracks the click,
      // opens the URL if a request is set, pauses, and notifies the listener.
      if (clicks != null && !TextUtils.isEmpty(clicks.getClickThrough())) {
        AdUtils.track(displayMode, "click", clicks.getClickTracking());
        if (adInfo != null) {
          AdUtils.openClickThrough(activity, adInfo, clicks.getClickThrough());
        }
        pause();

        if (listener != null) {
          listener.onClick(this);
        }
      }
    }
  }

  private void dispatchState(AdEventType state) {
    // Records the event as the last one and notifies the listener. trackEvent fires the URLs
    // instead.
    lastEvent = state;
    if (listener != null) {
      listener.onEvent(this, state);
    }
  }

  private void trackEvent(AdEventType event) {
    AdlibLogger.getInstance().debug(displayMode, "Video event: " + event.toString());
    if (trackingUrls != null) {
      AdUtils.track(displayMode, event.name(), trackingUrls.get(event));
    }
  }

  protected class FullscreenClickListener implements View.OnClickListener {
    @Override public void onClick(View view) {
      // An inline ad that is collapsed, still playing and not closed opens VideoActivity with its
      // ad type. Any other state is treated as a click-through.
      if (displayMode != AdType.FULL_SCREEN && !expanded && !completed && !isPaused(VideoExoView.this)) {
        Intent i = new Intent(activity, VideoActivity.class);
        i.putExtra("ad_type", displayMode);
        i.setFlags(0);
        activity.startActivity(i);
        trackEvent(AdEventType.fullscreen);
      } else {
        handleClick();
      }
    }
  }

  private class MuteClickListener implements View.OnClickListener {
    @Override public void onClick(View v) {
      setMuted(!muted);
    }
  }

  private class PlayerListener implements CompletionListener, PreparedListener, ErrorListener {

    @Override public void onComplete() {
      // Tracking and the complete event fire only once. The listener and timer cancellation run on
      // every completion callback.
      if (!completed) {
        completed = true;
        dispatchState(AdEventType.complete);
        muteButton.setVisibility(GONE);
        trackEvent(AdEventType.complete);
      }
      if (listener != null) {
        listener.onComplete(VideoExoView.this);
      }
      cancelProgressTimer();
    }

    @Override public boolean onError() {
      // Errors are reported only before preparation. Returning false hands the error back to the
      // player.
      if (listener != null && !prepared) {
        listener.onError(VideoExoView.this, VastError.ERROR_VIDEO_PLAYBACK);
      }
      return false;
    }

    @Override public void onPrepared() {
      // Caches the duration for getDuration. It sets the volume directly because setMuted would
      // have done nothing before prepared was true.
      duration = videoView.getDuration();
      prepared = true;
      float volume = muted ? 0.0f : 1.0f;
      videoView.setVolume(volume);

      if (canShowMuteButton(expanded)) {
        muteButton.setVisibility(VISIBLE);
      }

      if (canShowProgressLabel(expanded)) {
        getProgressLabel(VideoExoView.this).setVisibility(VISIBLE);
      }

      if (listener != null) {
        listener.onPrepared(VideoExoView.this);
      }
    }
  }

  /**
   * Runs on the Timer's background thread. Each tick that does work posts itself as a ProgressPoll
   * to the view's UI thread.
   */
  public class ProgressTask extends TimerTask {

    private int position;
    private int duration;

    public int getDuration() {
      return duration;
    }

    public int getPosition() {
      return position;
    }

    public VideoExoView getView() {
      return VideoExoView.this;
    }

    public ProgressTask(int duration) {
      this.duration = duration;
    }

    @Override public void run() {
      if (!isReleased(VideoExoView.this) && !completed && videoView.isPlaying()) {
        int progress;
        try {
          position = videoView.getCurrentPosition();
          // Ticks at position 0 are skipped before any division, so nothing is posted for them.
          if (position == 0) {
            return;
          }
          // An integer percentage: position 5000 of 20000 gives 25, which reaches quartile 1. A
          // zero duration throws here, and the catch cancels the task.
          progress = (100 * position) / duration;
        } catch (Exception e) {
          cancel();
          return;
        }
        // Each pass raises the threshold by 25. Indices 1, 2 and 3 fire the first quartile,
        // midpoint and third quartile; index 0 and index 4 and above only advance.
        if (progress >= 25 * quartileIndex) {
          if (quartileIndex == 1) {
            dispatchState(AdEventType.firstQuartile);
            trackEvent(AdEventType.firstQuartile);
          } else if (quartileIndex == 2) {
            dispatchState(AdEventType.midpoint);
            trackEvent(AdEventType.midpoint);
          } else if (quartileIndex == 3) {
            dispatchState(AdEventType.thirdQuartile);
            trackEvent(AdEventType.thirdQuartile);
          }
          quartileIndex++;
        }
        post(new ProgressPoll(this));
      }
    }
  }
}
