/*
 * Forwards clicks on whatever view it is registered on to the banner view's own click handling.
 */
package app.core;

import android.view.View;

import com.galvidex.adlib.video.VideoExoBannerView;

public class BannerClickListener implements View.OnClickListener {

    final VideoExoBannerView bannerView;

    public BannerClickListener(VideoExoBannerView view) {
      this.bannerView = view;
    }

    @Override
    public void onClick(View v) {
      bannerView.handleClick();
    }
  }
