package tv.melsadex.sdk.adContent.views;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import app.core.AdViewLifecycle;
import app.core.TouchListener;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.views.componentView.CloseButtonView;

/**
 * An ad view that opens (expands) to show the ad and closes (collapses) around it, with an
 * animation of its height. The height follows the ad's ratio and the view's width, up to a
 * maximum height.
 */
public class AnimatedAdContentView extends AdContentView {

    private static final long ANIMATION_DURATION = 300;

    /**
     * Height of the whole view when expanded.
     */
    protected int containerOptimalHeight;
    /**
     * Height of the ad's content frame when expanded.
     */
    protected int videoContainerOptimalHeight;
    protected Float ratio;
    protected int maxHeight;
    protected AdContent.Metadata metadata;
    /**
     * Set by recomputeSize() when the view can't be sized (no width yet), so it must stay collapsed.
     */
    public boolean noWidth;

    private AdViewLifecycle.Listener lifecycleListener;
    private boolean observeState;
    private boolean readyNotified;
    private Animation.AnimationListener expandCallback;
    private TouchListener touchListener;
    private ViewGroup touchHost;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    public AnimatedAdContentView(Context context) {
        super(context);
    }

    public AnimatedAdContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedAdContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //region Size

    /**
     * Called once the view is attached, when its display can be read.
     */
    public void onDisplayReady() {
    }

    public FrameLayout getContainer() {
        return contentView instanceof FrameLayout ? (FrameLayout) contentView : this;
    }

    public Float getRatio() {
        return ratio;
    }

    public void setRatio(Float ratio) {
        this.ratio = ratio;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setMetadata(AdContent.Metadata metadata) {
        this.metadata = metadata;
        if (metadata != null && metadata.getRatio() != null) {
            this.ratio = metadata.getRatio();
        }
    }

    public int getVideoContainerOptimalHeight() {
        return videoContainerOptimalHeight;
    }

    /**
     * Computes the expanded heights from the width and the ratio (16:9 when the ad gives none).
     */
    protected void computeOptimalHeights() {
        float r = ratio != null && ratio > 0 ? ratio : 16f / 9f;
        int height = (int) (getWidth() / r);
        if (maxHeight > 0 && height > maxHeight) {
            height = maxHeight;
        }
        videoContainerOptimalHeight = height;
        containerOptimalHeight = height;
    }

    /**
     * Sizes the given view to the current width and ratio.
     */
    public void updateSize(View currentView) {
        computeOptimalHeights();
        ViewGroup.LayoutParams params = currentView.getLayoutParams();
        if (params != null) {
            params.height = videoContainerOptimalHeight;
            currentView.setLayoutParams(params);
        }
    }

    /**
     * Sets the height of the view and of its content frame.
     */
    public void setHeight(int height, int contentHeight) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            setLayoutParams(params);
        }
        if (contentView != null) {
            ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
            if (contentParams != null && contentParams.height != contentHeight) {
                contentParams.height = contentHeight;
                contentView.setLayoutParams(contentParams);
            }
        }
    }

    /**
     * Recomputes the sizes; sets noWidth when the view has no width to size the ad with.
     */
    public void recomputeSize() {
        computeOptimalHeights();
        noWidth = getWidth() == 0;
    }

    //endregion

    //region States

    public void setCollapsed() {
        setHeight(1, videoContainerOptimalHeight);
    }

    public void setExpanded() {
        computeOptimalHeights();
        setVisibility(View.VISIBLE);
        setHeight(containerOptimalHeight, videoContainerOptimalHeight);
    }

    public void onHidden() {
    }

    /**
     * Sets the callback of the next expand; null drops it.
     */
    public void setExpandCallback(Animation.AnimationListener callback) {
        this.expandCallback = callback;
    }

    /**
     * Opens the view with an animation.
     */
    public void expand(Animation.AnimationListener listener) {
        computeOptimalHeights();
        setVisibility(View.VISIBLE);
        Animation.AnimationListener callback = listener != null ? listener : expandCallback;
        expandCallback = null;
        startAnimation(new HeightAnimation(getHeight(), containerOptimalHeight, callback));
    }

    /**
     * Closes the view with an animation.
     */
    public void collapse(Animation.AnimationListener listener) {
        startAnimation(new HeightAnimation(getHeight(), 1, listener));
    }

    public void setControlVisibility(int visibility) {
        if (closeButton != null) {
            closeButton.setVisibility(visibility);
        }
    }

    /**
     * Shows or hides the ad's image.
     */
    public void setDisplayImageVisible(boolean visible) {
        if (displayImageLayout != null) {
            displayImageLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Lets the user close the ad (the countdown before it ended).
     */
    public void setClosable(boolean closable) {
        if (closeButton != null) {
            closeButton.setEnabled(closable);
            if (closable) {
                closeButton.setVisibility(View.VISIBLE);
                // The close button takes clicks only once its countdown gave way to the button.
                if (closeButton instanceof CloseButtonView) {
                    ((CloseButtonView) closeButton).showButton(true);
                }
            }
        }
    }

    /**
     * True while the view is attached to a window.
     */
    public boolean isAttached() {
        return getWindowToken() != null;
    }

    /**
     * True while part of the view is on screen.
     */
    public boolean isOnScreen() {
        return getGlobalVisibleRect(new Rect());
    }

    //endregion

    //region Listeners

    public void setLayoutListener(AdViewLifecycle.Listener listener, boolean observeState) {
        this.lifecycleListener = listener;
        this.observeState = observeState;
        this.readyNotified = false;
        if (isAttached()) {
            listener.onViewAttached(this);
        }
    }

    public void setTouchListener(ViewGroup viewGroup, final TouchListener touchListener) {
        AdViewLifecycle.Listener currentLifecycleListener = lifecycleListener;
        removeListeners();
        lifecycleListener = currentLifecycleListener;
        this.touchListener = touchListener;
        this.touchHost = viewGroup;
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                touchListener.onScrollChanged();
            }
        };
        viewGroup.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                touchListener.onClick();
            }
        });
    }

    /**
     * Removes the listeners set on the view.
     */
    public void removeListeners() {
        lifecycleListener = null;
        if (touchHost != null && scrollListener != null && touchHost.getViewTreeObserver().isAlive()) {
            touchHost.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
        if (touchListener != null) {
            setOnClickListener(null);
        }
        touchListener = null;
        touchHost = null;
        scrollListener = null;
    }

    //endregion

    //region View lifecycle

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onDisplayReady();
        if (lifecycleListener != null) {
            lifecycleListener.onViewAttached(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (lifecycleListener != null) {
            lifecycleListener.onRestoreState(null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && !readyNotified && lifecycleListener != null) {
            readyNotified = true;
            lifecycleListener.onViewReady();
        }
    }

    protected Bundle saveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putInt("currentHeight", getLayoutParams() != null ? getLayoutParams().height : 0);
        return bundle;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        if (observeState && lifecycleListener != null) {
            lifecycleListener.onSaveState();
        }
        return saveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("superState"));
            if (bundle.containsKey("currentHeight") && getLayoutParams() != null) {
                getLayoutParams().height = bundle.getInt("currentHeight");
            }
            if (observeState && lifecycleListener != null) {
                lifecycleListener.onRestoreState(bundle);
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    //endregion

    /**
     * Animates the view's height from one value to another.
     */
    private class HeightAnimation extends Animation {
        private final int from;
        private final int to;

        HeightAnimation(int from, int to, AnimationListener listener) {
            this.from = from;
            this.to = to;
            setDuration(ANIMATION_DURATION);
            setAnimationListener(listener);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int height = (int) (from + (to - from) * interpolatedTime);
            setHeight(Math.max(height, 1), videoContainerOptimalHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
