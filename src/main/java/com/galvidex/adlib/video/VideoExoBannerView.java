package com.galvidex.adlib.video;

import android.app.Activity;

import app.core.AdRequest;
import app.core.BannerClickListener;

/**
 * The video player of a banner video ad. A tap on the banner is a click-through rather than a
 * switch to full screen, and the mute button and progress label show only while the banner is
 * expanded.
 */
public class VideoExoBannerView extends VideoExoView {

  public VideoExoBannerView(Activity root, AdRequest adInfo, VideoView.VideoListener listener) {
    super(root, adInfo, listener);
  }

  @Override
  protected void initViews() {
    super.initViews();
    videoView.setOnClickListener(new BannerClickListener(this));
  }

  @Override
  protected boolean canShowMuteButton(final boolean expanded) {
    return expanded;
  }

  @Override
  protected boolean canShowProgressLabel(final boolean expanded) {
    return expanded;
  }
}
