/*
 * Shows an ad in a MelsadexView handed over by attachView, with no expand or collapse animation;
 * closing is left to the application. Starting needs three things: onAdStarted, a view, and
 * surfaceReady, which only onLayoutChanged sets and which attachView triggers. When onAdStarted
 * finds a view, it moves events to states 0 and 1 and calls events.startAd only if the surface is
 * ready and the fixed 50 percent check passes. Without a view, a later onLayoutChanged moves
 * events to states 0 and 1 instead. The close button's countdown calls onFinish to make the view
 * closable, and the closable field picks which visibility check applies.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import tv.melsadex.sdk.adContainer.activity.FullscreenActivity;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.views.componentView.CloseButtonView;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.sdk.publisher.MelsadexView;

public class SimpleAdContainer extends BaseAdContainer implements CountdownCallback {
    /**
     * Set by onAdStarted and cleared by initDisplay and resetAdContainer; together with adReady
     * false it tells onLayoutChanged that event states still need raising.
     */
    private boolean adStarted;
    /**
     * Only onLayoutChanged sets this; it gates startAd in onAdStarted and the strict branch of
     * computeVisibility.
     */
    private boolean surfaceReady;
    protected MelsadexView adView;

    /**
     * True selects the basic visibility check and false the collapsed one; onCloseClicked,
     * resetAdContainer and cleanAdContainer set it false.
     */
    protected boolean closable;

    public SimpleAdContainer(Context owner, AdContainerSettings newSettings, final MelsadexConfiguration sdkConfiguration) {
        super(owner, newSettings, sdkConfiguration);
        initDisplay();
    }

    /**
     * Caches the window manager and default display for the visibility checks and clears
     * surfaceReady and adStarted, so a new start has to pass through onLayoutChanged again.
     */
    public void initDisplay() {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation") Display d = windowManager.getDefaultDisplay();
        this.display = d;
        surfaceReady = false;
        adStarted = false;
    }

    @Override
    public void onAdStarted() {
        adStarted = true;
        // adReady and adDisplayed are cleared first, so without a view both stay false until
        // onLayoutChanged catches up.
        adReady = false;
        adDisplayed = false;
        if (adView != null) {
            events.setState(0);
            events.setState(1);
            adReady = true;
            // Example: with the surface ready and the view passing the 50 percent check,
            // adDisplayed becomes true and startAd runs; if either fails, events stop at state 1.
            if (surfaceReady && computeVisibility(0, true)) {
                adDisplayed = true;
                events.startAd();
            }
        }
    }

    /**
     * Content is bound to a view only by setAdContent, which needs a view, so attach the view
     * before setting content.
     */
    public void attachView(MelsadexView newAdView) {
        // onLayoutChanged runs before the same-view check, so passing the same view again still
        // marks the surface ready and catches up event states.
        onLayoutChanged();
        if (adView != null && adView == newAdView) {
            return;
        }
        SdkLog.debug("SimpleAdContainer", "setView");
        adView = newAdView;
        // A new view builds its view hierarchy only when it has none yet; passing null clears
        // adView.
        if (adView != null && !adView.hasViewHierarchy()) {
            adView.setViewHierarchy();
        }
    }

    @Override
    public void setSurfaceAvailable(boolean available) {
        // NOP
    }

    @Override
    public void onCloseClicked() {
        // Setting closable false moves visibility to the collapsed check; content receives
        // onCollapseEnd directly because nothing animates.
        SdkLog.info("SimpleAdContainer", "Closing Ad is managed in the application for this settings");
        closable = false;
        if (getAdContent() != null) {
            getAdContent().onCollapseEnd();
        }
    }

    @Override
    public void showAdContainer() {
        // Shows controls and signals show start immediately, since this container has no
        // animation.
        SdkLog.debug("SimpleAdContainer", "showAdContainer");
        if (adView != null) {
            adView.setControlVisibility(View.VISIBLE);
        }
        if (getAdContent() != null) {
            getAdContent().onShowStart();
        }
    }

    @Override
    public void setAdContent(final AdContent adContent) {
        SdkLog.debug("SimpleAdContainer", "setAdContent");
        super.setAdContent(adContent);
        // setAdContentView reads adView without a null check, so it runs only once a view is
        // attached.
        if (adView != null) {
            setAdContentView();
        }
    }

    /**
     * Requires a view and content: only the metadata step checks content for null, while the ratio
     * and attach steps read it directly.
     */
    @Override
    public void setAdContentView() {
        SdkLog.debug("SimpleAdContainer", "setAdContentView");
        if (getAdContent() != null) {
            adView.setMetadata(getAdContent().getMetadata());
        }

        // The close button id is resolved by name at runtime; a view without that button skips
        // countdown registration below.
        CloseButtonView closeButton = (CloseButtonView) adView.findViewById(ResourceUtils.getResourceId(context, "id", "melsadex_close_button"));
        adView.setRatio(getAdContent().getMetadata().getRatio());
        getAdContent().attachView(adView);

        if (closeButton != null && getAdContent() != null) {
            SdkLog.info("SimpleAdContainer", "registerSkipTextView");
            closeButton.getCountdownText().setVisibility(View.VISIBLE);
            // This container is passed as CountdownCallback, so when the countdown ends onFinish
            // makes the view closable.
            getAdContent().registerSkipTextView(closeButton.getCountdownText(), this);
        }
        // Reports the strict visibility result, which stays false until surfaceReady is set.
        updateVisibility(checkVisibility(), false);
    }

    @Override
    public void resetAdContainer() {
        // adContentId is an Integer, and Integer.toString on a null value would throw while
        // unboxing, hence the check.
        if (adContentId != null) {
            SdkLog.debug("SimpleAdContainer", "#" + Integer.toString(adContentId) + " resetAdContainer");
        }
        closable = false;
        if (adView != null) {
            adView.setDisplayImageVisible(false);
        }
        if (getAdContent() != null) {
            getAdContent().onReset();
            onContentReset();
        }
        // Clearing adStarted and adReady means the next onAdStarted or onLayoutChanged raises
        // event states again.
        adDisplayed = false;
        adStarted = false;
        adReady = false;
    }

    @Override
    public void cleanAdContainer() {
        // Unlike resetAdContainer, this leaves adStarted, adReady and adDisplayed unchanged and
        // calls onClean instead of onReset.
        super.cleanAdContainer();
        if (adContentId != null) {
            SdkLog.debug("SimpleAdContainer", "#" + Integer.toString(adContentId) + " cleanAdContainer");
        } else {
            SdkLog.debug("SimpleAdContainer", "# null adContentId");
        }
        closable = false;
        if (getAdContent() != null) {
            getAdContent().onClean();
            onContentReset();
        }
    }

    /**
     * @return boolean if ad is displayable
     */
    public boolean checkVisibility() {
        return computeVisibility(0, false);
    }

    /**
     * @param offset
     * @param useLimit
     * @return boolean if ad is displayable
     */
    public boolean computeVisibility(int offset, boolean useLimit) {
        // Width-estimate path with a view: when width is 0 it is derived once from the view width
        // (1280 / 1.777777777 gives 720) and reused afterwards; the percent is fixed at 50.
        if (useLimit && adView != null) {
            if (width == 0) {
                width = (int) (adView.getWidth() / 1.777777777f);
            }
            return AdVisibilityChecker.isVisibleCollapsedInternal(display, adView, 50, offset, width, width);
        } else {
            // Strict path: no content, ˊˊ() true or no surface yet count as not visible; this
            // branch also runs when useLimit is true but no view is attached.
            if (getAdContent() == null || getAdContent().ˊˊ() || !surfaceReady) {
                return false;
            }
            if (!closable) {
                return AdVisibilityChecker.isVisibleCollapsedWithOffset(display, adView, getAdContent().getMetadata().getVisibility().getPercent(), offset);
            } else {
                return AdVisibilityChecker.isVisibleBasicWithOffset(adView, getAdContent().getMetadata().getVisibility().getPercent(), offset);
            }
        }
    }

    @Override
    public void openFullscreen() {
        if (getAdContent() != null) {
            // Content is hidden before the fullscreen activity starts; FLAG_ACTIVITY_NEW_TASK
            // allows launching from a non-Activity context.
            getAdContent().onHidden();
        }
        final Intent ie = new Intent(context, FullscreenActivity.class);
        // Unlike InReadTopAdContainer, this also passes 3 under FullscreenActivity.EXTRA_ACTION.
        ie.putExtra(FullscreenActivity.EXTRA_ACTION, 3);
        ie.putExtra("adcontent_id", adContentId);
        ie.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(ie);
    }

    public void onLayoutChanged() {
        // Catch-up for an onAdStarted that ran without a view: adStarted true with adReady false
        // raises events to states 0 and 1, but startAd is not called here.
        if (!adReady && adStarted) {
            adReady = true;
            events.setState(0);
            events.setState(1);
        }
        surfaceReady = true;

    }

    @Override
    public void onFinish() {
        if (adView != null) {
            adView.setClosable(true);
        }
    }

    @Override
    public void onAdContainerShown() {
    }

    @Override
    public void onAdContainerHidden() {
    }
}
