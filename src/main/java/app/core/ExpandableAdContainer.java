/*
 * Places an ad inside a host ScrollView or WebView. At construction it finds the nearest such
 * host, starting from the given view and moving up through its ancestors, then builds a matching
 * content view and starts it collapsed. Once the view is created it wires touch, layout and
 * visibility listeners. Layout and scroll events then flow back through refreshLayout and
 * refreshAdVisibility, which keep the collapsed or expanded state in step and raise onReady once
 * until the next reset. The flags expandRequested, transitioning, contentLoaded and readyNotified
 * are shared by all these paths. resetAdContainer and cleanAdContainer clear them, and
 * cleanAdContainer also releases the content view.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import tv.melsadex.sdk.adContainer.activity.FullscreenActivity;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.views.AnimatedAdContentView;
import tv.melsadex.sdk.adContent.views.ScrollViewAdContentView;
import tv.melsadex.sdk.adContent.views.WebViewAdContentView;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.sdk.util.ApplicationVisibility;
import tv.melsadex.utils.MelsadexError;

public abstract class ExpandableAdContainer extends BaseAdContainer implements AdContainerEvents.Listener {

    private static String TAG = "ExpandableAdContainer";

    public ViewGroup containerGroup;
    public ViewGroup secondaryContainer;

    protected ApplicationVisibility visibilityObserver;

    /**
     * Filled by updateScrollPosition; index 1, the vertical screen position of the host, is what
     * parallax uses.
     */
    protected int[] locationOnScreen = new int[2];
    /**
     * Reused for the WebView whose height is wrap content, so no new Rect is allocated on every
     * scroll.
     */
    protected Rect visibleRect = new Rect();

    protected Bundle savedState;

    /**
     * Set only by setContainerFromParent, and it stays null when neither the given view nor any
     * ancestor is a ScrollView or WebView.
     */
    protected AdContainerType containerType;
    protected ScrollView scrollView;
    private WebView webView;
    protected View contentParent;
    protected AnimatedAdContentView adContentView;
    protected boolean viewReady;
    /**
     * Set by onViewCreated and cleared by restoreState; while it is set, setAdContent calls
     * addViewListeners again.
     */
    private boolean listenerPending;
    /**
     * Guards addViewListeners and removeViewListener, so each registers or unregisters at most
     * once per cycle.
     */
    private boolean viewListenerSet;

    /**
     * Picks the expanded branches in updateContainerState, refreshLayout and the visibility
     * checks; reset and clean set it back to false.
     */
    protected boolean expandRequested;
    /**
     * Set while a collapse animation runs; updateContainerState and refreshLayout leave the state
     * alone while it is set.
     */
    protected boolean transitioning;

    protected WebViewClient webViewClient;
    protected ViewTreeObserver.OnGlobalLayoutListener layoutListener;


    public ExpandableAdContainer(Context context, AdContainerSettings settings, ViewGroup container, MelsadexConfiguration configuration, WebViewClient webViewClient, ViewGroup primaryGroup, ViewGroup secondaryContainer) {
        super(context, settings, configuration);

        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // The default display is kept for the collapsed visibility checks.
        display = windowManager.getDefaultDisplay();

        this.containerGroup = primaryGroup;
        this.secondaryContainer = secondaryContainer;
        this.expandRequested = false;
        this.transitioning = false;
        this.webViewClient = webViewClient;

        // Must run before setCollapsed, because it is the step that creates adContentView.
        initContentView(container, configuration, containerGroup, secondaryContainer);
        adContentView.setCollapsed();

        // Created here but registered on the view tree only in addViewListeners; it forwards each
        // layout pass to refreshLayout.
        layoutListener = new ContainerLayoutListener(this);
    }

    protected void initContentView(ViewGroup containerHost, MelsadexConfiguration melsadexConfiguration, ViewGroup viewGroup, ViewGroup secondaryContainer) {
        ViewParent parent;

        // Becomes true when the given view itself is the host, which skips the walk up the
        // ancestors.
        boolean setContainerFromParent = false;

        // Retrieve the ScrollView or WebView parent if container is not a FrameLayout
        if (!(containerHost instanceof FrameLayout)) {
            if (setContainerFromParent(containerHost)) {
                setContainerFromParent = true;
            }

            // if view given to Melsadex is a ScrollView
        } else if (containerHost instanceof ScrollView) {
            // ScrollView is a FrameLayout subclass, so a ScrollView host reaches this branch,
            // while any other FrameLayout goes straight to the ancestor walk.
            if (setContainerFromParent(containerHost)) {
                setContainerFromParent = true;
            }
        }

        // The first ScrollView or WebView found walking upward wins, so the nearest enclosing host
        // is used.
        if (!setContainerFromParent) {
            parent = containerHost.getParent();
            while (parent != null) {
                if (setContainerFromParent(parent)) {
                    break;
                }
                parent = parent.getParent();
            }
        }
        // No host was found: a stack trace is printed instead of throwing, and adContentView stays
        // null.
        if (containerType == null) {
            new ClassCastException("The view given to Melsadex SDK is not compatible with the container type").printStackTrace();
        } else switch (containerType) {

            case AdContainerWebView:
                try {
                    adContentView = new WebViewAdContentView(context);
                    ((WebViewAdContentView) adContentView).initialize(webView, melsadexConfiguration, webViewClient, viewGroup, secondaryContainer);

                    // The configured position is passed as the maximum height.
                    adContentView.setMaxHeight(melsadexConfiguration.position);
                    adContentView.setViewHierarchy();

                } catch (ClassCastException e) {
                    SdkLog.errorWithException(TAG, "Unable to get WebView from the viewGroup given", e);
                }
                break;

            case AdContainerScrollView:
                try {
                    adContentView = new ScrollViewAdContentView(context);
                    ((ScrollViewAdContentView) adContentView).initialize(containerHost, scrollView);

                    adContentView.setMaxHeight(melsadexConfiguration.position);
                    adContentView.setViewHierarchy();

                    // ScrollView content counts as loaded at once, whereas WebView content waits
                    // for onViewReady.
                    contentLoaded = true;

                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                break;

            default:
                new ClassCastException("The view given to Melsadex SDK is not compatible with the container type").printStackTrace();
                break;
        }

        // The content view's parent is kept because its height decides between the expanded and
        // collapsed visibility checks.
        if (adContentView != null) {
            contentParent = (View) adContentView.getContentView().getParent();
        }
    }

    /**
     * Records the type and host and returns true on a ScrollView or WebView; for any other parent
     * it returns false and leaves both fields untouched.
     */
    protected boolean setContainerFromParent(ViewParent parent) {
        if (parent instanceof ScrollView) {
            containerType = AdContainerType.AdContainerScrollView;
            scrollView = (ScrollView) parent;

            return true;
        } else if (parent instanceof WebView) {
            containerType = AdContainerType.AdContainerWebView;
            webView = (WebView) parent;

            return true;
        }

        return false;
    }

    @Override
    public void addViewListeners() {
        if (viewListenerSet) return;

        // The state is lowered before wiring and raised to 1 at the end only when content is
        // already loaded.
        events.setState(0);

        SdkLog.debug(TAG, "setViewListener #" + adContentId);

        switch (containerType) {
            // A WebView host also needs a layout listener and active layout listening, while a
            // ScrollView host needs only the touch listener.
            case AdContainerWebView:
                adContentView.setTouchListener(webView, this);
                adContentView.setLayoutListener(this, false);
                ((WebViewAdContentView) adContentView).startLayoutListening();
                break;
            case AdContainerScrollView:
                adContentView.setTouchListener(scrollView, this);
                break;
            default:
                SdkLog.error2(TAG, "Unable to listen for view event! Error : not managed AdContainerType");
                break;
        }

        // Visibility is observed only when the settings ask for it; removeViewListener and reset
        // unregister the observer.
        if (settings.observeVisibility) {
            visibilityObserver = new ApplicationVisibility(context, new VisibilityCallback(this));
        }

        final ViewTreeObserver observer = adContentView.getViewTreeObserver();
        // Registration is skipped if the observer is no longer alive, because adding a listener to
        // a dead observer throws.
        if (observer.isAlive()) observer.addOnGlobalLayoutListener(layoutListener);

        // The flag is set only after every registration, so a second call returns at the first
        // line.
        viewListenerSet = true;

        if (contentLoaded) events.setState(1);
    }

    /**
     * Undoes addViewListeners; it has to run while adContentView is still set, because it reads
     * the view's tree observer.
     */
    protected void removeViewListener() {
        if (!viewListenerSet) return;

        SdkLog.debug(TAG, "removeViewListener");

        switch (containerType) {
            case AdContainerWebView:
                adContentView.removeListeners();
                break;
            case AdContainerScrollView:
                adContentView.removeListeners();
                break;
            default:
                break;
        }

        if (visibilityObserver != null) visibilityObserver.unregister();

        final ViewTreeObserver observer = adContentView.getViewTreeObserver();

        // removeOnGlobalLayoutListener exists from API 16; older releases only have the deprecated
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            observer.removeOnGlobalLayoutListener(layoutListener);
        } else {
            observer.removeGlobalOnLayoutListener(layoutListener);
        }

        viewListenerSet = false;
    }

    @Override
    public void setAdContent(AdContent adContent) {
        SdkLog.debug(TAG, "setAdContent");

        super.setAdContent(adContent);

        if (getAdContent() != null) {
            // A WebView content view that is not ready yet keeps the ad unplayable until
            // onViewReady sets it playable.
            if (containerType == AdContainerType.AdContainerWebView && !adContentView.isReady()) {
                getAdContent().setPlayable(false);
            }

            adContentView.setMetadata(getAdContent().getMetadata());
            adContentView.setRatio(getAdContent().getMetadata().getFormat());
        }

        // Covers the case where the view was created before the content arrived; if the listeners
        // are already set, the guard makes this call do nothing.
        if (listenerPending) addViewListeners();
    }

    @Override
    public void setAdContentView() {
        SdkLog.debug(TAG, "setAdContentView");

        if (!adContentView.isAttached()) SdkLog.warning(TAG, "View is not attached");

        // The content view is attached once; after that the state and visibility are synced from
        // the current flags.
        if (getAdContent() != null && !getAdContent().hasContentView()) {
            getAdContent().attachView(adContentView);
        }

        updateContainerState();
        refreshAdVisibility();

        if (expandRequested) {
            adContentView.setControlVisibility(View.VISIBLE);
        }
    }

    /**
     * Three outcomes: a collapsed view is collapsed again, a requested expansion expands it, and
     * anything else collapses it; the expand callback is cleared before either call outside the
     * first case.
     */
    protected void updateContainerState() {
        if (transitioning) return;

        if (adContentView.collapsed) {
            adContentView.setCollapsed();

        } else if (expandRequested) {
            adContentView.setExpandCallback(null);
            adContentView.setExpanded();

        } else {
            adContentView.setExpandCallback(null);
            adContentView.setCollapsed();
        }
    }

    @Override
    public void showAdContainer() {
        // Does nothing when expansion was requested or the view is collapsed.
        if (expandRequested || adContentView.collapsed) return;

        SdkLog.debug(TAG, "showAdContainer");

        adContentView.show(new ShowCallback(this));
    }

    @Override
    public void collapseAdContainer() {
        // An already collapsed view fires both collapse callbacks at once, so callers always get
        // the start and end pair even without an animation.
        if (adContentView.collapsed) {
            if (getAdContent() != null) getAdContent().onCollapseStart();
            if (getAdContent() != null) getAdContent().onCollapseEnd();

        } else {
            // Set before the animation starts, so layout passes during it do not force a state.
            transitioning = true;
            adContentView.collapse(new ExpandCallback(this));
        }
    }

    @Override
    public void resetAdContainer() {
        if (adContentId != null) {
            SdkLog.debug(TAG, "#" + Integer.toString(adContentId) + " resetAdContainer");
        }

        removeViewListener();
        adContentView.setOverlayVisible(false);
        adContentView.setCollapsed();

        if (getAdContent() != null) {
            getAdContent().onReset();
            clearAdContent();
        }

        // Only WebView content is marked unloaded here, because ScrollView content was marked
        // loaded once in initContentView and nothing sets it again.
        if (containerType == AdContainerType.AdContainerWebView) {
            contentLoaded = false;
        }

        // Cleared so that the next visibility refresh can raise onReady again for new content.
        readyNotified = false;
        expandRequested = false;
        transitioning = false;

        if (null != visibilityObserver) visibilityObserver.unregister();
    }

    @Override
    public void cleanAdContainer() {
        super.cleanAdContainer();

        if (adContentId != null) {
            SdkLog.debug(TAG, "#" + Integer.toString(adContentId) + " cleanAdContainer");
        } else {
            SdkLog.debug(TAG, "# null adContentId");
        }

        // Runs before adContentView is nulled, because it reads the view; afterwards
        // refreshLayout, computeVisibility and refreshAdVisibility return early.
        removeViewListener();
        adContentView.release();
        adContentView = null;
        readyNotified = false;
        contentLoaded = false;

        expandRequested = false;
        transitioning = false;
        scrollView = null;
        webView = null;
        
        if (visibilityObserver != null) {
            visibilityObserver.unregister();
        }

        if (getAdContent() != null) {
            getAdContent().onClean();
            clearAdContent();
        }
    }

    /**
     * Runs on every global layout pass through ContainerLayoutListener.
     */
    public void refreshLayout() {
        if (adContentView == null) return;

        // The layout is recomputed when the view is collapsed, expanded or off screen.
        if (adContentView.collapsed || expandRequested || !adContentView.isOnScreen()) {
            adContentView.updateLayout();
        }

        // A view that is on screen with no expansion requested is left as it is.
        if (!expandRequested && adContentView.isOnScreen()) return;

        if (adContentView.collapsed) {
            adContentView.setCollapsed();

            // while transitioning the height display will already be incoherent : we can't check if we have the proper state
        } else if (transitioning) {

        } else if (getAdContent() != null) {
            if (expandRequested) {
                adContentView.setExpanded();
                refreshAdVisibility();
            } else {
                adContentView.setCollapsed();
            }
        }
    }

    @Override
    public void startFullscreenActivity() {
        Intent intent = new Intent(context, FullscreenActivity.class);
        intent.putExtra(FullscreenActivity.EXTRA_ACTION, 3);
        intent.putExtra("adcontent_id", adContentId);
        // Without FLAG_ACTIVITY_NEW_TASK, startActivity fails when the context is not an Activity;
        // the content id lets the activity find the ad.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    @Override
    public void onSurfaceChanged(boolean ready) {
        SdkLog.debug(TAG, "onPlayerChange surfaceAvailable: " + ready);

        // A lost surface only clears the flag; a surface that becomes available triggers a
        // visibility refresh, which decides what to show.
        if (!ready) {
            surfaceAvailable = false;
        } else {
            refreshAdVisibility();
        }
    }

    protected boolean isContainerVisible() {
        // A threshold of 1 means a single visible pixel counts. The expanded checks apply only
        // when the parent is taller than 1 px, and the collapsed checks also need the display.
        if (expandRequested && contentParent.getHeight() > 1) {
            if (containerType == AdContainerType.AdContainerWebView)
                return AdVisibilityChecker.isVisibleInWebView(adContentView, 1);
            else
                return AdVisibilityChecker.isVisibleBasicWithOffset(adContentView, 1, 0);
        } else {
            if (containerType == AdContainerType.AdContainerWebView)
                return AdVisibilityChecker.isVisibleCollapsedWebView(display, adContentView, 1);
            else
                return AdVisibilityChecker.isVisibleCollapsedWithOffset(display, adContentView, 1, 0);
        }
    }

    public boolean isAdVisible() {
        return computeVisibility(0, false);
    }

    /**
     * isFinal is the readiness test used by refreshAdVisibility; otherwise the checks run in
     * order: collapsed, missing content or view, transitioning, unloaded WebView, then the
     * expanded or collapsed test against the ad's height.
     */
    public boolean computeVisibility(int scrollY, boolean isFinal) {
        if (adContentView == null) return false;

        if (adContentView.collapsed) {
            return false;

        } else if (isFinal) {

            if (adWidth == 0 && getAdContent() == null) {
                // With no content and no width yet, the width is divided by 16/9, so 1080 px gives
                // 607.
                adWidth = (int) ((adContentView.getWidth()) / (16f / 9f));

            } else if (getAdContent() != null && getAdContent().getMetadata().getFormat() != null) {
                adWidth = adContentView.getContentWidth();
            }

            // A height of 50 is used when no content has been set.
            int height = getAdContent() == null ? 50 : getAdContent().getMetadata().getDimensions().getHeight();

            if (containerType == AdContainerType.AdContainerWebView)
                return AdVisibilityChecker.isVisibleCollapsedWebViewInternal(display, adContentView, height, adWidth, adWidth);
            else
                return AdVisibilityChecker.isVisibleCollapsedInternal(display, adContentView, height, scrollY, adWidth, adWidth);
        } else if (getAdContent() == null || adContentView.getContentView() == null || transitioning) {
            return false;

        } else if (adContentView instanceof WebViewAdContentView && !((WebViewAdContentView) adContentView).isWebViewLoaded()) {
            return false;

        } else if (expandRequested && contentParent.getHeight() > 1) {
            if (containerType == AdContainerType.AdContainerWebView)
                return AdVisibilityChecker.isVisibleInWebView(adContentView, getAdContent().getMetadata().getDimensions().getHeight());
            else
                return AdVisibilityChecker.isVisibleBasicWithOffset(adContentView, getAdContent().getMetadata().getDimensions().getHeight(), scrollY);

        } else {
            if (containerType == AdContainerType.AdContainerWebView)
                return AdVisibilityChecker.isVisibleCollapsedWebView(display, adContentView, getAdContent().getMetadata().getDimensions().getHeight());
            else
                return AdVisibilityChecker.isVisibleCollapsedWithOffset(display, adContentView, getAdContent().getMetadata().getDimensions().getHeight(), scrollY);
        }
    }

    protected void refreshAdVisibility() {
        if (adContentView == null) return;


        // Only display content that is currently visible gets its scroll position updated, which
        // feeds parallax.
        if (getAdContent() != null && getAdContent() instanceof DisplayAdContent && isContainerVisible()) {
            updateScrollPosition();
        }

        // onReady fires at most once until readyNotified is cleared by reset or clean.
        if (computeVisibility(0, true) && !readyNotified) {
            readyNotified = true;
            events.onReady();
        }

        // Visibility is animated only for content without an attached view and while no collapse
        // is running.
        if (getAdContent() != null && !transitioning && !getAdContent().hasContentView())
            animateVisibility(isAdVisible(), false);
    }

    @Override
    public void onClick() {
        SdkLog.info(TAG, "onClick");
    }

    @Override
    public void onScrollChanged() {
        refreshAdVisibility();
    }

    @Override
    public void onViewAttached() {
        if (containerType == AdContainerType.AdContainerWebView) {
            // WebView hosts wait 50 ms on a handler tied to the calling thread's looper before
            // handling the attached view.
            new Handler().postDelayed(new DelayedViewRunnable(this), 50);
        }
    }

    @Override
    public void onStateRefresh() {
        if (containerType == AdContainerType.AdContainerWebView) {
            updateContainerState();
        }
    }

    @Override
    public void onError(MelsadexError error) {
        // A missing slot lowers the state whether or not content exists; any other error is
        // forwarded only when content is set, and dropped otherwise.
        if (error.equals(MelsadexError.NoSlotAvailable)) {
            events.setState(-1);
        } else if (getAdContent() != null) {
            events.onError(error);
        }
    }

    @Override
    public void onViewCreated(@SuppressWarnings("unused") View view) {
        // Marked pending first, so that if content arrives later, setAdContent registers the
        // listeners.
        listenerPending = true;
        addViewListeners();
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        listenerPending = false;
        savedState = savedInstanceState;

        // The listeners are detached first, so no layout or scroll callback reaches the view while
        // it is being restored.
        removeViewListener();

        if (getAdContent() != null) {
            getAdContent().onRestore();
        }

        // Content with no attached view and no running collapse is either kept detached, when
        // persistentDetach is set, or finished collapsing and reset.
        if (getAdContent() != null && !getAdContent().hasContentView() && !transitioning) {
            if (settings.persistentDetach) {
                SdkLog.debug(TAG, "persisentDetached");
                transitioning = false;
                if (visibilityObserver != null) visibilityObserver.unregister();

            } else {
                getAdContent().onCollapseEnd();
                resetAdContainer();
            }

        } else {
            if (visibilityObserver != null) visibilityObserver.unregister();
        }
    }

    @Override
    public void onViewPaused() {
    }

    @Override
    public void onViewReady() {
        SdkLog.debug(TAG, "viewReady");

        viewReady = true;

        // When content and loading are both done, the ad becomes playable and a WebView host
        // attaches the view if it has none.
        if (getAdContent() != null && contentLoaded) {
            getAdContent().setPlayable(true);
            switch (containerType) {
                case AdContainerWebView:
                    if (getAdContent().getContentView() == null) {
                        SdkLog.debug(TAG, "viewReady setAdContentView");
                        setAdContentView();
                    }
                    break;
                default:

                    break;
            }
        } else {
            // The first ready signal from a WebView marks the content loaded and raises the state,
            // then attaches any waiting content.
            if (containerType == AdContainerType.AdContainerWebView && !contentLoaded) {
                contentLoaded = true;
                events.setState(1);
                if (getAdContent() != null) {
                    getAdContent().setPlayable(true);
                    if (getAdContent().getContentView() == null) setAdContentView();
                }
            }
        }
    }

    protected void updateScrollPosition() {
        if (scrollView != null) scrollView.getLocationOnScreen(locationOnScreen);

        if (webView != null) {
            // -2 is LayoutParams.WRAP_CONTENT; for such a WebView the top of its visible part is
            // used instead of the view's own origin.
            if (webView.getLayoutParams().height != -2) { //WRAP CONTENT for WebVIEW
                webView.getLocationOnScreen(locationOnScreen);
            } else {
                webView.getGlobalVisibleRect(visibleRect);
                locationOnScreen[1] = visibleRect.top;
            }
        }

        // Parallax is updated only when the format type is exactly "parallax", using the vertical
        // position stored above.
        if (adContentView != null && getAdContent() != null && getAdContent().getMetadata().getFormat().type.equals("parallax")) {
            adContentView.updateParallax(locationOnScreen[1]);
        }
    }
}
