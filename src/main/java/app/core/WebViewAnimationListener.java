/*
 * Animation listener that forwards each start, end and repeat event to the view's
 * animationListener field when one is set. It clears that field once an animation ends, so the
 * delegate gets no events after its end callback unless it is set again.
 */
package app.core;

import android.view.animation.Animation;

import tv.melsadex.sdk.adContent.views.WebViewAdContentView;

public class WebViewAnimationListener implements Animation.AnimationListener {
   final WebViewAdContentView view;

   public WebViewAnimationListener(WebViewAdContentView view) {
      this.view = view;
   }

   @Override
   public void onAnimationStart(Animation animation) {
      if(this.view.animationListener != null) {
         this.view.animationListener.onAnimationStart(animation);
      }

   }

   @Override
   public void onAnimationEnd(Animation animation) {
      if(this.view.animationListener != null) {
         this.view.animationListener.onAnimationEnd(animation);
      }

      // The field is cleared even when it was already null, so a new delegate must be assigned
      // before the next animation to receive its events.
      this.view.animationListener = null;
   }

   @Override
   public void onAnimationRepeat(Animation animation) {
      if(this.view.animationListener != null) {
         this.view.animationListener.onAnimationRepeat(animation);
      }

   }
}
