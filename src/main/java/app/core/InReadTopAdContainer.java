/*
 * Manages an in-read ad view that starts collapsed, expands through an animation when shown and
 * collapses through another when closed. setAdContent binds content to the view. Once the view
 * reports itself attached, onAdStarted registers LayoutChangeListener on the view tree and, when
 * settings ask, an ApplicationVisibility observer. Each layout pass then runs onLayoutChanged to
 * resize and reapply the expanded or collapsed state. The animation and visibility listeners share
 * the package-private fields expanded, isAnimating, visibilityObserver and fullscreenOpened with
 * this class. isAnimating blocks state and visibility updates while an animation runs, and
 * refreshVisibility reports the result through updateVisibility.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import tv.melsadex.sdk.adContainer.activity.FullscreenActivity;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.views.AnimatedAdContentView;
import tv.melsadex.sdk.adContent.views.BaseInReadTopAdView;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.sdk.util.ApplicationVisibility;
import tv.melsadex.utils.MelsadexError;

public class InReadTopAdContainer extends AbstractAdContainer implements AdViewLifecycle.Listener {

    public static final String logTag = InReadTopAdContainer.class.getSimpleName();

    protected AnimatedAdContentView adContentView;
    /**
     * One listener instance is kept for the container's lifetime, so unregisterListeners removes
     * exactly the object that onAdStarted added.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    boolean isAnimating; // Animation is in progress
    boolean expanded; // View is currently expanded

    /**
     * Guards registration: onAdStarted returns when this is true and unregisterListeners returns
     * when it is false, so repeated calls never add or remove listeners twice.
     */
    private boolean listening;

    /**
     * Set by onViewAttached and cleared by onRestoreState; setAdContent reads it to start
     * listening at once when content arrives after the view was attached.
     */
    private boolean viewAttached;

    /**
     * Keep track of application visibility to detect background state
     */
    ApplicationVisibility visibilityObserver;

    /**
     * Passed to the next visibility update, then cleared
     */
    boolean fullscreenOpened;

    private Parcelable savedState;

    /**
     * Caches the default display for the collapsed visibility checks, forces the view collapsed
     * and sets adReady, so a later onAdStarted moves events straight to state 1.
     */
    public InReadTopAdContainer(final Context context, final AdContainerSettings settings, final BaseInReadTopAdView newAdView, final MelsadexConfiguration windowConfiguration) {
        super(context, settings, windowConfiguration);
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation") Display d = windowManager.getDefaultDisplay();
        this.display = d;
        this.adContentView = newAdView;
        this.adContentView.setCollapsed();
        this.adReady = true;

        this.layoutListener = new LayoutChangeListener(this);
    }

    @Override
    public void setAdContent(final AdContent adContent) {
        // Replacing content while expanded first resets, which unregisters listeners and collapses
        // the view; because listening is then false, the onAdStarted call below registers them
        // again for the new content.
        if (expanded) {
            resetAdContainer();
        }
        super.setAdContent(adContent);
        if (viewAttached) {
            onAdStarted();
        }

        // This block reads getMetadata().getRatio() without a null check, so content given here
        // must carry metadata.
        if (getAdContent() != null) {
            adContentView.setMetadata(getAdContent().getMetadata());
            adContentView.setMaxHeight(settings.maxHeight);
            adContentView.setRatio(getAdContent().getMetadata().getRatio());
            getAdContent().setPlayable(true);
        }
        setAdContentView();

        // Registers this container as the view's listener once the content is bound.
        adContentView.setLayoutListener(this, true);

        // Reports visible once, with fullscreenOpened false, without running computeVisibility.
        updateVisibility(true, false);
    }

    /**
     * Starts listening. It resets events to state 0, optionally creates the application visibility
     * observer and adds the layout listener. When adReady is set, it moves to state 1 and applies
     * layout at once instead of waiting for the next layout pass.
     */
    @Override
    public void onAdStarted() {
        if (listening) {
            return;
        }
        events.setState(0);
        SdkLog.debug(logTag, "setContainerListener #" + adContentId);

        if (settings.observeApplicationVisibility) {
            visibilityObserver = new ApplicationVisibility(context, new VisibilityListener(this));
        }

        ViewTreeObserver treeObserver = adContentView.getViewTreeObserver();
        // Adding a listener to a ViewTreeObserver that is no longer alive throws
        // IllegalStateException, so a dead observer is skipped.
        if (treeObserver.isAlive()) {
            treeObserver.addOnGlobalLayoutListener(layoutListener);
        }
        listening = true;
        if (adReady) {
            events.setState(1);
            onLayoutChanged();
        }
    }

    /**
     * Stops listening to layout and application visibility changes
     */
    protected void unregisterListeners() {
        // Nothing was registered while listening is false, so the method returns without touching
        // the view or the observer.
        if (!listening) {
            return;
        }
        SdkLog.debug(logTag, "removeViewListener");
        adContentView.removeListeners();
        if (visibilityObserver != null) {
            visibilityObserver.unregister();
        }
        ViewTreeObserver treeObserver = adContentView.getViewTreeObserver();
        // removeOnGlobalLayoutListener exists from API 16; older releases only offer the
        // deprecated removeGlobalOnLayoutListener.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            treeObserver.removeOnGlobalLayoutListener(layoutListener);
        } else {
            treeObserver.removeGlobalOnLayoutListener(layoutListener);
        }
        listening = false;
    }

    @Override
    public void onCloseClicked() {
        // isAnimating is set before the collapse starts, so onLayoutChanged, applyViewState and
        // refreshVisibility leave the view alone until CollapseAnimationListener clears it and
        // sets expanded false.
        this.isAnimating = true;
        adContentView.collapse(new CollapseAnimationListener(this));
    }

    /**
     * Snaps the view to the state held in expanded, clearing the expand callback first; it does
     * nothing mid-animation so a running expand or collapse is not cut short.
     */
    protected void applyViewState() {
        if (!isAnimating) {
            if (expanded) {
                adContentView.setExpandCallback(null);
                adContentView.setExpanded();
            } else {
                adContentView.setExpandCallback(null);
                adContentView.setCollapsed();
            }
        }
    }

    @Override
    public void showAdContainer() {
        // An expanded container has nothing to show; otherwise ContainerShowAnimationListener sets
        // isAnimating at animation start and expanded at its end.
        if (expanded) {
            return;
        }
        SdkLog.debug(logTag, "showAdContainer");
        adContentView.expand(new ContainerShowAnimationListener(this));
    }

    @Override
    public void setAdContentView() {
        SdkLog.debug(logTag, "setView");
        if (!adContentView.isAttached()) {
                SdkLog.info(logTag, "View is not attached");
        }
        if (getAdContent() != null) getAdContent().attachView(adContentView);

        // Applies the current state and refreshes visibility; controls are made visible here only
        // when expanded, since otherwise the end of the show animation does it.
        applyViewState();
        refreshVisibility();

        if (expanded) {
            adContentView.setControlVisibility(View.VISIBLE);
        }
    }

    @Override
    public void resetAdContainer() {
        // Listeners are removed first so layout callbacks cannot reapply state mid-reset. The
        // observer is unregistered again at the end because unregisterListeners skips it when
        // listening was already false.
        unregisterListeners();
        adContentView.setDisplayImageVisible(false);
        adContentView.setCollapsed();
        if (getAdContent() != null) {
            getAdContent().onReset();
            onContentReset();
        }
        expanded = false;
        isAnimating = false;
        if (visibilityObserver != null) {
            visibilityObserver.unregister();
        }
    }

    public void onLayoutChanged() {
        // A collapsed container returns early when adContentView.isOnScreen() is true; an expanded one
        // always continues.
        if (!expanded && adContentView.isOnScreen()) {
            return;
        }
        adContentView.recomputeSize();
        // After adContentView.recomputeSize(), a set noWidth flag forces collapse whatever expanded says.
        if (adContentView.noWidth) {
            adContentView.setCollapsed();
            return;
        } else if (isAnimating) {
            return;
        }
        // Without content there is no state to apply; with content, an expanded view also
        // refreshes visibility after resizing.
        if (getAdContent() != null) {
            if (expanded) {
                adContentView.setExpanded();
                refreshVisibility();
            } else {
                adContentView.setCollapsed();
            }
        }
    }

    @Override
    public void setSurfaceAvailable(boolean available) {
        SdkLog.debug(logTag, "onPlayerChange surfaceAvailable: " + available);
        if (!available) {
            surfaceAvailable = false;
            return;
        }
        refreshVisibility();
    }

    /**
     * Runs the metadata-based check with no offset and no width estimate.
     */
    public boolean isViewable() {
        return computeVisibility(0, false);
    }

    /**
     * @param offset
     * @param useLimit
     * @return boolean if ad is displayable
     */
    public boolean computeVisibility(int offset, boolean useLimit) {
        // Width-estimate path: when width is still 0 and no content exists, it is derived from the
        // view width, e.g. 1280 / 1.777777777 gives 720; content with a ratio replaces it with
        // getContentWidth(). The same value fills both trailing arguments.
        if (useLimit) {
            if (width == 0 && getAdContent() == null) {
                width = (int) (adContentView.getWidth() / 1.777777777f);
            } else if (getAdContent() != null && getAdContent().getMetadata() != null && getAdContent().getMetadata().getRatio() != null) {
                width = adContentView.getContentWidth();
            }
            // duration starts at 50 and is replaced by the metadata visibility percent when
            // present, then passed to isVisibleCollapsedInternal.
            int duration = 50;
            if (getAdContent() != null && getAdContent().getMetadata() != null && getAdContent().getMetadata().getVisibility() != null) {
                duration = getAdContent().getMetadata().getVisibility().getPercent();
            }
            return AdVisibilityChecker.isVisibleCollapsedInternal(display, adContentView, duration, offset, width, width);
        } else {
            // Strict path: missing content, metadata, visibility rules or content view, or a
            // running animation, all count as not visible; otherwise the check used depends on
            // expanded.
            if (getAdContent() == null || getAdContent().getMetadata() == null || getAdContent().getMetadata().getVisibility() == null || adContentView.getContentView() == null || isAnimating) {
                return false;
            }
            if (!expanded) {
                return AdVisibilityChecker.isVisibleCollapsedWithOffset(display, adContentView, getAdContent().getMetadata().getVisibility().getPercent(), offset);
            } else {
                return AdVisibilityChecker.isVisibleBasicWithOffset(adContentView, getAdContent().getMetadata().getVisibility().getPercent(), offset);
            }

        }
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting the activity from a context that is not an Activity.
     * fullscreenOpened is then set so the next refreshVisibility passes true once.
     */
    @Override
    public void openFullscreen() {
        final Intent ie = new Intent(context, FullscreenActivity.class);
        ie.putExtra("adcontent_id", adContentId);
        ie.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(ie);
        fullscreenOpened = true;
    }


    @Override
    public void onAdContainerShown() {
    }

    @Override
    public void onAdContainerHidden() {
    }
    /**
     * Skipped when the view is null, content is missing, an animation runs or getAdContent().ˊˊ()
     * is true. fullscreenOpened is consumed by the first report that goes through: true once after
     * openFullscreen, then false.
     */
    protected void refreshVisibility() {
        if (this.adContentView == null) {
            return;
        }
        if (getAdContent() != null && !isAnimating && !getAdContent().ˊˊ()) {
            updateVisibility(isViewable(), fullscreenOpened);
            if (fullscreenOpened) {
                fullscreenOpened = false;
            }
        }
    }

    @Override
    public void onVisibilityCheckRequested() {
        SdkLog.debug(logTag, "shouldCheckVisibility");
    }

    @Override
    public void onAdContainerDestroyed() {
    }

    @Override
    public void onError(MelsadexError error) {
        // NoSlotAvailable sets events to state -1 even without content; other errors are reported
        // only when content exists.
        if (error.equals(MelsadexError.NoSlotAvailable)) {
            events.setState(-1);
        } else {
            if (getAdContent() != null) {
                events.reportError(error);
            }
        }
    }

    @Override
    public void onViewAttached(View view) {
        // onAdStarted returns early when already listening, so repeated attach calls add no second
        // listener.
        viewAttached = true;
        onAdStarted();
    }

    @Override
    public void onRestoreState(Bundle savedState) {
        // Stops listening and hides content. With no content, ˊˊ() true or an animation running,
        // only the visibility observer is dropped. Persistent settings keep the current state;
        // otherwise content gets onCollapseEnd and the container resets to collapsed.
        viewAttached = false;
        this.savedState = savedState;
        unregisterListeners();
        if (getAdContent() != null) {
            getAdContent().onHidden();
        }
        if (getAdContent() == null || getAdContent().ˊˊ() || isAnimating) {
            if (visibilityObserver != null) {
                visibilityObserver.unregister();
            }
            return;
        } else {
            if (settings.persistent) {
                SdkLog.debug(logTag, "persisentDetached");
                isAnimating = false;
                if (visibilityObserver != null) {
                    visibilityObserver.unregister();
                }
            } else {
                getAdContent().onCollapseEnd();
                resetAdContainer();
            }
        }
    }

    @Override
    public void onViewReady() {
        SdkLog.debug(logTag, "viewReady");
        // Playback is enabled only once content exists and adReady is set.
        if (getAdContent() == null || !adReady) {
            return;
        }
        getAdContent().setPlayable(true);
    }

    @Override
    public void onSaveState() {
        // persistState is inherited; fullscreenOpened is set so the next visibility report carries
        // true once.
        SdkLog.debug(logTag, "onSaveInstanceState");
        persistState();
        fullscreenOpened = true;
    }
}
