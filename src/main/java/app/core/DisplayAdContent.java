package app.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.views.AdContentView;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;

/**
 * Base class of the Image AdContent
 */
public class DisplayAdContent extends AdContent implements View.OnClickListener, ImageOverlay.ImageOverlayListener, ProgressTicker.TickListener {

    /**
     * Unused in the code shown.
     */
    private static final String LOG_TAG = DisplayAdContent.class.getSimpleName();

    protected ExternalAdResponse ad;
    protected ImageOverlay imageOverlay;
    protected boolean visible = false;
    protected boolean pendingAutoPlay = false;
    private ProgressTicker timer;

    /**
     * Default constructor
     */
    public DisplayAdContent(Activity activity, MelsadexConfiguration config) {
        super(activity, config);
        // The period 200L is repeated in startTimer, which recreates the ticker after release() has
        // dropped it.
        this.timer = new ProgressTicker(this, 200L);
    }

    /**
     * Stores the loaded ad.
     *
     * @param newAd {@link AdInstance} object, containing assets to be rendered
     */
    @Override
    public void setAd(AdInstance newAd) {
        super.setAd(newAd);
        this.ad = (ExternalAdResponse) newAd;
    }

    /**
     * Starts loading the image overlay of the given ad.
     */
    @Override
    public void prepareAd(AdInstance ad, boolean displayAdContent) {
        super.prepareAd(ad, displayAdContent);
        // Building the overlay starts the bitmap download right away, so the overlay exists only
        // when both appContext and the ad are set.
        if (appContext != null && ad != null) {
            this.imageOverlay = new ImageOverlay(appContext, ad.getMediaFile().url, this);
        }
    }

    /**
     * Attach the ad content to the provided {@link ViewGroup}.
     *
     * @param publisherView {@link ViewGroup} object, to attach the ad to
     */
    @Override
    public void attachView(ViewGroup publisherView) {
        super.attachView(publisherView);

        if (publisherView instanceof AdContentView) {
            AdContentView melsadexContentView = (AdContentView) publisherView;
            if (melsadexContentView.getCloseButton() != null) {
                melsadexContentView.getCloseButton().setOnClickListener(this);
            }
        }
        // If onReady already asked for autoplay before the view existed, the pending show runs
        // now.
        if (publisherView instanceof AdContentView) {
            if (pendingAutoPlay) {
                show();
            }
            // The overlay is attached even before its bitmap arrives; the layout is then added
            // once the download completes.
            if (imageOverlay != null) {
                imageOverlay.attachTo(publisherView);
            }
        }
    }

    /**
     * Call this method when the AdContent is not needed anymore.
     */
    @Override
    public void release() {
        // Stops the timer before dropping it, then clears both flags so a later show() tracks a
        // new impression.
        super.release();
        stopTimer();
        if (imageOverlay != null) {
            imageOverlay.release();
        }
        visible = false;
        pendingAutoPlay = false;
        // startTimer creates a fresh ticker when this is null.
        timer = null;
    }

    /**
     * The listener is ignored, so AdActionListener callbacks never come from this class.
     */
    @Override
    public void setAdActionListener(AdActionListener listener) {

    }

    @Override
    public boolean ˊˊ() {
        return false;
    }

    /**
     * Closes the ad content and reports it.
     */
    @Override
    public void onCloseClicked() {
        super.onCloseClicked();
        if (contentListener != null) {
            contentListener.onContentClosing();
        }

        if (contentView != null) {
            contentView.removeDisplayImageLayout();
        }

        ad.trackClose(appContext);
        ad.trackEnd(appContext);

        if (stoppable != null) {
            stoppable.stop();
        }
        if (contentListener != null) {
            contentListener.onContentClosed();
        }
    }

    @Override
    public void ˋॱ() {
        if (contentListener != null) {
            contentListener.onContentClosed();
        }
    }

    @Override
    public void onCollapseEnd() {
        // The ticker state is read before release() nulls the timer; it is 0 when there is no timer.
        int state = timer != null ? timer.getState() : 0;
        release();
        contentListener.onContentCollapsed(state);
        displaying = false;
    }

    @Override
    public void registerSkipTextView(TextView txtView, CountdownCallback countdownCallback) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onTouchStateChanged(boolean touched) {
        // The timer runs only while the image is touched; show() does nothing after the first
        // call.
        if (touched) {
            show();
            startTimer();
        } else {
            stopTimer();
        }
    }

    /**
     * Recreates the ticker if release() dropped it, so touches after a reset still tick.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new ProgressTicker(this, 200L);
        }
        timer.start();
    }

    private void stopTimer() {
        if (timer != null) {
            timer.stop();
        }
    }

    public void show() {
        // The visible flag keeps the impression tracked once until release() clears it.
        if (visible) {
            return;
        }
        visible = true;

        if (firstShownTime == null) {
            recordFirstDisplay();
        }

        contentListener.onContentStarted();

        this.ad.trackImpression(appContext);
    }

    /**
     * Start mode must equal "auto" exactly; pendingAutoPlay lets a later attach show the ad when
     * contentView is still null now.
     */
    private void playIfAuto() {
        if (ad == null) {
            return;
        }

        if (ad.getSettings().getStartMode().equals("auto")) {
            pendingAutoPlay = true;
            if (contentView != null) {
                show();
            }
        }
    }

    /**
     * Opens the given url; on a deferred view the matching events are also reported.
     *
     * @param url               url to be opened
     * @param eventClick        true for reporting a click event
     * @param eventDeferredView true for reporting a deferred view event
     */
    @Override
    protected void openUrl(String url, boolean eventClick, boolean eventDeferredView) {
        super.openUrl(url, eventClick, eventDeferredView);
        // A deferred view is always reported together with a click.
        if (eventDeferredView) {
            this.ad.trackDeferredView(appContext);
            this.ad.trackClick(appContext);
        }
    }

    /**
     * Stops the timer.
     */
    @Override
    public void pause() {
        super.pause();
        stopTimer();
    }

    /**
     * Called by the image overlay when a tap on the image ends.
     *
     * @param overlayExists
     */
    @Override
    public void onTouchEnd(boolean overlayExists) {
        // Opens the click url of the ad
        if (ad != null && ad.getClickUrl() != null) {
            openUrl(ad.getClickUrl(), overlayExists, true);
        }
    }

    @Override
    public void onReady() {
        if (contentListener != null) {
            contentListener.onContentReady();
        }

        // Runs after contentListener is notified, so autoplay may show the ad in the same callback.
        playIfAuto();
    }

    /**
     * Called when the image overlay failed; the error is propagated to the listener.
     *
     * @param e the cause of the failure
     */
    @Override
    public void onFailure(Exception e) {
        // Error code 405 is reported only for VAST creatives; every failure still reaches contentListener.
        if (ad != null && ad.getCreativeType() != null && ad.getCreativeType().equals(AdInstance.CreativeType.CreativeDataVast)) {
            ad.trackError(appContext, 405);
        }
        if (contentListener != null) {
            contentListener.onContentFailed(e);
        }
    }

    /**
     * Reports the given progress.
     *
     * @param progress
     */
    @Override
    public void onProgress(int progress) {
        this.ad.trackProgress(appContext, progress);
    }

    @Override
    public void onClick(View v) {

        // Clicks are ignored until both contentView and appContext are set; only the close button acts.
        if (contentView == null || appContext == null) {
            return;
        }

        if (v.getId() == ResourceUtils.getResourceId(appContext, "id", "melsadex_close_button")) {
            onCloseClicked();
        }
    }

}
