package app.core;

import android.view.View;

import com.galvidex.adlib.ui.AdView;

// Switches from the rect ad back to the banner when the close button is clicked
class CloseButtonListener implements View.OnClickListener {

  final AdContainerController controller;

  CloseButtonListener(AdContainerController controller) {
    this.controller = controller;
  }

  /**
   * switchFromRectToBanner refreshes the banner without a null check, so a banner must exist.
   */
  @Override  public void onClick(View v) {
    controller.switchFromRectToBanner(AdView.RefreshMessage.ON_BUTTON_CLOSE);
  }

}
