package app.core;

import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import tv.melsadex.sdk.adContent.AdContent;

/**
 * Presents an ad content in a container screen (an {@link AdContainerCallbacks}): shows the
 * container, fades the content's view in and follows its layout until the container is detached.
 */
public class AdContainerPresenter {

    private static final long FADE_IN_DURATION = 300;

    /**
     * The container the content is presented in; null once detached.
     */
    AdContainerCallbacks container;
    private final AdContent adContent;
    private final View contentView;
    private ViewLayoutListener layoutListener;

    public AdContainerPresenter(AdContent adContent, View contentView) {
        this.adContent = adContent;
        this.contentView = contentView;
    }

    public void attach(AdContainerCallbacks container) {
        this.container = container;
        container.attachOwner(this);
        layoutListener = new ViewLayoutListener(this);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        container.show();
        Animation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(FADE_IN_DURATION);
        fadeIn.setAnimationListener(new ContentAnimationListener(this, adContent));
        contentView.startAnimation(fadeIn);
    }

    /**
     * The content's view finished fading in: the content is shown.
     */
    void onContentAnimationEnd() {
        adContent.onShown();
    }

    /**
     * Keeps the container's player as visible as the content's view.
     */
    void onLayoutChanged() {
        if (container != null && container.isActive()) {
            container.setPlayerVisibility(contentView.getVisibility());
        }
    }

    public void detach() {
        if (layoutListener != null && contentView.getViewTreeObserver().isAlive()) {
            if (Build.VERSION.SDK_INT >= 16) {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } else {
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
        }
        layoutListener = null;
        if (container != null) {
            container.dismiss();
            container = null;
        }
    }
}
