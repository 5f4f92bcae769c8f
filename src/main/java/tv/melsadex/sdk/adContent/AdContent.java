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
        void ͺ();

        /**
         * The ad closed.
         */
        void ˊॱ();

        /**
         * The ad started showing.
         */
        void ˎ();

        /**
         * The ad is ready to show.
         */
        void ˏ();

        /**
         * The ad failed to show.
         */
        void ˋ(Exception e);

        /**
         * The ad was collapsed after being shown for the given time in milliseconds.
         */
        void ॱ(int playbackTime);
    }

    /**
     * Something of the content that stops when the ad is closed.
     */
    public interface Stoppable {
        void ᐝ();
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
        public Float ˋ() {
            return ratio;
        }

        public Visibility ˏ() {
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
        public int ˎ() {
            return percent;
        }
    }

    /**
     * The activity the ad was created for.
     */
    protected Activity ॱ;
    /**
     * The application context.
     */
    protected Context ˏ;
    protected MelsadexConfiguration configuration;
    /**
     * Id under which the container registered this content, passed to the activities it starts.
     */
    protected Integer ˋ;
    protected AdInstance adInstance;
    protected ContentListener ʻ;
    protected AdContentView ˋॱ;
    protected Stoppable ʼ;
    /**
     * Time the ad was first shown, null until then.
     */
    protected Long ˊ;
    /**
     * True while the container shows the ad.
     */
    protected boolean ˊॱ;
    protected boolean playable;
    protected boolean muted;

    public AdContent(Activity activity, MelsadexConfiguration config) {
        this.ॱ = activity;
        this.ˏ = activity.getApplicationContext();
        this.configuration = config;
    }

    public void setContentListener(ContentListener listener) {
        this.ʻ = listener;
    }

    public void setContentId(Integer id) {
        this.ˋ = id;
    }

    //region Ad

    public void ॱ(AdInstance ad) {
        this.adInstance = ad;
    }

    /**
     * Takes the ad and starts getting it ready.
     *
     * @param displayAdContent whether the container is visible when the ad arrives.
     */
    public void ॱ(AdInstance ad, boolean displayAdContent) {
        ॱ(ad);
        this.ˊॱ = displayAdContent;
    }

    public Metadata ˋ() {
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
    public void ˊ(ViewGroup publisherView) {
        if (publisherView instanceof AdContentView) {
            this.ˋॱ = (AdContentView) publisherView;
        }
    }

    public void ˎ(boolean playable) {
        this.playable = playable;
    }

    public abstract void ˏ(TextView txtView, CountdownCallback countdownCallback);

    public abstract boolean ˊˊ();

    public abstract void ॱ(AdActionListener listener);

    /**
     * Records the first display of the ad.
     */
    protected void ͺ() {
        ˊ = System.currentTimeMillis();
    }

    //endregion

    //region Container events

    /**
     * The container starts to show the ad.
     */
    public void ˏॱ() {
        ˊॱ = true;
    }

    /**
     * The container shows the ad.
     */
    public void ᐝॱ() {
        ˊॱ = true;
    }

    /**
     * The container starts to collapse the ad.
     */
    public void ॱᐝ() {
    }

    /**
     * The container collapsed the ad.
     */
    public abstract void ʻॱ();

    /**
     * The close button was clicked.
     */
    public void ॱˊ() {
    }

    public abstract void ˋॱ();

    /**
     * The container was reset.
     */
    public abstract void ॱˋ();

    /**
     * The view left the screen or the app left the foreground.
     */
    public void ʼॱ() {
        ˈ();
    }

    /**
     * The container was cleaned.
     */
    public void ι() {
        ᐝ();
    }

    public void ˈ() {
    }

    /**
     * Releases the content.
     */
    public void ᐝ() {
        this.ˋॱ = null;
        this.ˊ = null;
    }

    //endregion

    //region Sound

    public boolean ˏˎ() {
        return muted;
    }

    /**
     * Turns the sound on.
     *
     * @param userAction true when the user asked for it.
     */
    public void ʽ(boolean userAction) {
        muted = false;
    }

    /**
     * Turns the sound off.
     *
     * @param userAction true when the user asked for it.
     */
    public void ˊ(boolean userAction) {
        muted = true;
    }

    //endregion

    //region Links

    /**
     * Opens an url of the ad.
     */
    protected void ˏ(String url, boolean eventClick, boolean eventDeferredView) {
        ˊ(ˏ, url);
    }

    protected void ˊ(Context context, String topUrl) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("extra_url", topUrl);
        intent.putExtra("open_show_back", true);
        intent.putExtra("open_show_forward", true);
        intent.putExtra("open_show_refresh", true);
        intent.putExtra("adcontent_id", ˋ);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //endregion
}
