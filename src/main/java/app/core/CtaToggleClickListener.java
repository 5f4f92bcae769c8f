/*
 * Click listener that switches the call-to-action view between two colour schemes each time the
 * container is clicked.
 */
package app.core;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

class CtaToggleClickListener implements View.OnClickListener {
  final FacebookVideoNativeAd adView;
  final TextView ctaView;

  CtaToggleClickListener(FacebookVideoNativeAd adView, TextView ctaView) {
    this.adView = adView;
    this.ctaView = ctaView;
  }

  @Override
  public void onClick(View view) {
    int purple = Color.parseColor("#5F60D2");
    // The current text colour decides the state: #5F60D2 text turns into white text on a #5F60D2
    // background, and any other colour switches back.
    if (purple == ctaView.getCurrentTextColor()) {
      ctaView.setTextColor(Color.parseColor("#FFFFFF"));
      ctaView.setBackgroundColor(Color.parseColor("#5F60D2"));
    }
    else {
      ctaView.setTextColor(Color.parseColor("#5F60D2"));
      ctaView.setBackgroundColor(Color.parseColor("#FFFFFF"));
      // This drawable replaces the plain white background set on the line before, so the final
      // look comes from the drawable.
      ctaView.setBackgroundResource(AdResources.DrawableIds.facebook_button_banner);
    }
  }
}
