/*
 * Animation listener that relays start, end and repeat events to the view's
 * secondAnimationListener field, skipping each event while that field is null. It empties the
 * field after passing on the end event, which makes each assigned delegate last for a single
 * animation.
 */
package app.core;

import android.view.animation.Animation;

import tv.melsadex.sdk.adContent.views.WebViewAdContentView;

public class WebViewAnimationRelay implements Animation.AnimationListener {
    final WebViewAdContentView view;

    public WebViewAnimationRelay(WebViewAdContentView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (this.view.secondAnimationListener != null) {
            this.view.secondAnimationListener.onAnimationStart(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (this.view.secondAnimationListener != null) {
            this.view.secondAnimationListener.onAnimationEnd(animation);
        }
        // Clearing happens after the end callback, so the delegate still receives that final
        // event. Any delegate assigned during the callback is dropped.
        this.view.secondAnimationListener = null;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        if (this.view.secondAnimationListener != null) {
            this.view.secondAnimationListener.onAnimationRepeat(animation);
        }
    }
}
