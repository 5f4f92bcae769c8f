/*
 * Posted by FacebookNativeAd.inflateLayout, this task inflates that ad's layout unattached (null
 * root) and stores the result as its container.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.ViewGroup;

class NativeLayoutInflateTask implements Runnable {
  final FacebookNativeAd adView;
  final LayoutInflater inflater;

  NativeLayoutInflateTask(FacebookNativeAd adView, LayoutInflater inflater) {
    this.adView = adView;
    this.inflater = inflater;
  }

  public void run() {
    adView.container = (ViewGroup) inflater.inflate(adView.getLayoutId(), null, false);
  }
}
