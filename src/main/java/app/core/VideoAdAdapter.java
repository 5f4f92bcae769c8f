/*
 * Process for an AiMatch autoplay video described by a JSON body. start posts a VideoAdParser that
 * builds and loads the video view, and it returns a VideoAdCallback right away. The inner
 * VideoEventListener releases the semaphore once the video is prepared or fails. Playback events
 * store an impression URL in AdPreferences, while clicks and completion send messages through
 * RequestDispatcher and mark the video as no longer playing.
 */
package app.core;

import android.os.Message;

import com.galvidex.adlib.video.VideoView;

public class VideoAdAdapter extends AdProcess {
    protected AdRequest adResponse;
    protected AdResponse adRequest;
    protected TimeoutSemaphore semaphore;
    protected VideoView videoView;
    protected boolean videoReady;

    public VideoAdAdapter(AdRequest adResponse, AdResponse adRequest, TimeoutSemaphore semaphore) {
        this.adResponse = adResponse;
        this.adRequest = adRequest;
        this.semaphore = semaphore;

        adResponse.setVideoAd(true);
        adResponse.setCacheable(true);
    }

    @Override
    public DisplayableAd start() {
        AdUtils.postRunnable(new VideoAdParser(this));

        return new VideoAdCallback(new VideoAdView(videoView, adResponse), adResponse.getAdConfig());
    }

    @Override
    public boolean isFinished() {
        return videoReady;
    }

    @Override
    public void cancel() {
        // Posted rather than done inline; the stopper does nothing if no video view was ever
        // created.
        AdUtils.postRunnable(new VideoAdStopper(this));
    }

    /**
     * Receives callbacks from the VideoView that VideoAdParser creates, and each callback updates
     * the outer adapter's fields.
     */
    class VideoEventListener implements VideoView.VideoListener {
        @Override
        public void onPrepared(VideoView video) {
            // Set before the release, so isFinished already returns true when the waiter resumes.
            videoReady = true;
            semaphore.release();
        }

        @Override
        public void onError(VideoView video, VastError error) {
            // An error leaves videoReady false, so isFinished stays false after this release. The
            // view is released before the waiter is woken.
            adResponse.addLog(adResponse.getAdUnitName() + " Video error: " + error);
            if (videoView != null) {
                videoView.release();
            }

            semaphore.release();
        }

        @Override
        public void onEvent(VideoView video, AdEventType event) {
            // Each event builds an impression from the request, the video's duration and the event
            // type, then stores its URL in AdPreferences under the request's ad type.
            long position = video.getDuration();
            ImpressionReportManager reporter = ImpressionReportManager.buildImpressionFromSession(adResponse, position, event);
            String impression = reporter.getImpressionUrl();

            AdPreferences.getInstance().setVideoImpressionUrl(impression, adResponse.getAdType());
        }

        /**
         * Both click and completion notify the dispatcher before marking the video state as not
         * playing; completion also attaches the request as the message object.
         */
        @Override
        public void onClick(VideoView video) {
            RequestDispatcher.getInstance().sendWhat(2037);
            adResponse.getVideoState().setPlaying(false);
        }

        @Override
        public void onComplete(VideoView video) {
            Message msg = Message.obtain();
            msg.what = 2107;
            msg.obj = adResponse;
            RequestDispatcher.getInstance().sendMessage(msg);
            adResponse.getVideoState().setPlaying(false);
        }
    }
}
