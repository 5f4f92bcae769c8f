/*
 * Posted by FacebookVideoNativeAd.inflateLayout, this task inflates that ad's layout unattached
 * (null root) and stores the result as its container.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.ViewGroup;

class AdLayoutInflateTask implements Runnable {
  final FacebookVideoNativeAd adView;
  final LayoutInflater inflater;

  AdLayoutInflateTask(FacebookVideoNativeAd adView, LayoutInflater inflater) {
    this.adView = adView;
    this.inflater = inflater;
  }

  public void run() {
    adView.container = (ViewGroup) inflater.inflate(adView.getLayoutId(), null, false);
  }
}
