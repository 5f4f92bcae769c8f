package tv.melsadex.sdk.adContent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.AdActionListener;
import app.core.AdInstance;
import app.core.CountdownCallback;
import tv.melsadex.sdk.adContainer.activity.BrowserActivity;
import tv.melsadex.sdk.adContent.views.AdContentView;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;

/**
 * The content of one ad: it takes the ad given by the ad server, is shown in an
 * {@link AdContentView} by its container, opens the ad's links and reports to its container
 * through a {@link ContentListener}.
 */
public abstract class AdContent {

    /**
     * Placement types sent to the ad server.
     */
    public enum PlacementAdType {
        PlacementAdTypeNativeVideo
    }

    /**
     * What the content reports to its container.
     */
    public interface ContentListener {
        /**
         * The ad is closing.
         */
        void onContentClosing();

        /**
         * The ad closed.
         */
        void onContentClosed();

        /**
         * The ad started showing.
         */
        void onContentStarted();

        /**
         * The ad is ready to show.
         */
        void onContentReady();

        /**
         * The ad failed to show.
         */
        void onContentFailed(Exception e);

        /**
         * The ad was collapsed after being shown for the given time in milliseconds.
         */
        void onContentCollapsed(int playbackTime);
    }

    /**
     * Something of the content that stops when the ad is closed.
     */
    public interface Stoppable {
        void stop();
    }

    /**
     * What the ad says about its own display: ratio and the part that must be on screen.
     */
    public static class Metadata {
        private final Float ratio;
        private final Visibility visibility;

        public Metadata(Float ratio, Visibility visibility) {
            this.ratio = ratio;
            this.visibility = visibility;
        }

        /**
         * Width over height of the creative, null when the ad does not say.
         */
        public Float getRatio() {
            return ratio;
        }

        public Visibility getVisibility() {
            return visibility;
        }
    }

    public static class Visibility {
        private final int percent;

        public Visibility(int percent) {
            this.percent = percent;
        }

        /**
         * Percent of the ad that must be on screen for it to count as visible.
         */
        public int getPercent() {
            return percent;
        }
    }

    /**
     * The activity the ad was created for.
     */
    protected Activity activity;
    /**
     * The application context.
     */
    protected Context appContext;
    protected MelsadexConfiguration configuration;
    /**
     * Id under which the container registered this content, passed to the activities it starts.
     */
    protected Integer contentId;
    protected AdInstance adInstance;
    protected ContentListener contentListener;
    protected AdContentView contentView;
    protected Stoppable stoppable;
    /**
     * Time the ad was first shown, null until then.
     */
    protected Long firstShownTime;
    /**
     * True while the container shows the ad.
     */
    protected boolean displaying;
    protected boolean playable;
    protected boolean muted;

    public AdContent(Activity activity, MelsadexConfiguration config) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.configuration = config;
    }

    public void setContentListener(ContentListener listener) {
        this.contentListener = listener;
    }

    public void setContentId(Integer id) {
        this.contentId = id;
    }

    //region Ad

    public void setAd(AdInstance ad) {
        this.adInstance = ad;
    }

    /**
     * Takes the ad and starts getting it ready.
     *
     * @param displayAdContent whether the container is visible when the ad arrives.
     */
    public void prepareAd(AdInstance ad, boolean displayAdContent) {
        setAd(ad);
        this.displaying = displayAdContent;
    }

    public Metadata getMetadata() {
        if (adInstance == null) {
            return null;
        }
        return new Metadata(adInstance.getRatio(), new Visibility(adInstance.getVisibilityPercent()));
    }

    //endregion

    //region View

    /**
     * Shows the content in the given view.
     */
    public void attachView(ViewGroup publisherView) {
        if (publisherView instanceof AdContentView) {
            this.contentView = (AdContentView) publisherView;
        }
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public abstract void registerSkipTextView(TextView txtView, CountdownCallback countdownCallback);

    public abstract boolean ˊˊ();

    public abstract void setAdActionListener(AdActionListener listener);

    /**
     * Records the first display of the ad.
     */
    protected void recordFirstDisplay() {
        firstShownTime = System.currentTimeMillis();
    }

    //endregion

    //region Container events

    /**
     * The container starts to show the ad.
     */
    public void onShowStart() {
        displaying = true;
    }

    /**
     * The container shows the ad.
     */
    public void onShown() {
        displaying = true;
    }

    /**
     * The container starts to collapse the ad.
     */
    public void onCollapseStart() {
    }

    /**
     * The container collapsed the ad.
     */
    public abstract void onCollapseEnd();

    /**
     * The close button was clicked.
     */
    public void onCloseClicked() {
    }

    public abstract void ˋॱ();

    /**
     * The container was reset.
     */
    public abstract void onReset();

    /**
     * The view left the screen or the app left the foreground.
     */
    public void onHidden() {
        pause();
    }

    /**
     * The container was cleaned.
     */
    public void onClean() {
        release();
    }

    public void pause() {
    }

    /**
     * Releases the content.
     */
    public void release() {
        this.contentView = null;
        this.firstShownTime = null;
    }

    //endregion

    //region Sound

    public boolean isMuted() {
        return muted;
    }

    /**
     * Turns the sound on.
     *
     * @param userAction true when the user asked for it.
     */
    public void unmute(boolean userAction) {
        muted = false;
    }

    /**
     * Turns the sound off.
     *
     * @param userAction true when the user asked for it.
     */
    public void mute(boolean userAction) {
        muted = true;
    }

    //endregion

    //region Links

    /**
     * Opens an url of the ad.
     */
    protected void openUrl(String url, boolean eventClick, boolean eventDeferredView) {
        openBrowser(appContext, url);
    }

    protected void openBrowser(Context context, String topUrl) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("extra_url", topUrl);
        intent.putExtra("open_show_back", true);
        intent.putExtra("open_show_forward", true);
        intent.putExtra("open_show_refresh", true);
        intent.putExtra("adcontent_id", contentId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //endregion
}
