/*
 * Queues the download through one of two paths. Items from a branded thread always use
 * enqueueDownload. Items from the viewer use enqueueDownload or startDownload depending on their
 * own BSM flag. Only the viewer constructor sets viewer and media, so only that path updates the
 * screen before the download is queued.
 */
package app.core;

import android.content.Context;
import android.os.AsyncTask;

import com.galvidex.textfree.call.util.DownloadVideoService;

/**
 * Queues the download of a message's video with DownloadVideoService; progress then arrives as
 * message 4042. From the full screen viewer the item is marked as downloading first.
 */
class MediaDownloadTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final String videoUrl;
    private final long messageId;
    private final boolean isBsm;
    private final MediaViewerFragment viewer;
    private final FullScreenMedia media;

    /**
     * The video of a branded thread message.
     */
    MediaDownloadTask(BaseAdvertisementConversationFragment fragment, String videoUrl, long messageId) {
        // Only the application context is kept, so the queued work does not hold the activity.
        this.context = fragment.getActivity().getApplicationContext();
        this.videoUrl = videoUrl;
        this.messageId = messageId;
        // Branded thread items are always BSM, which selects enqueueDownload in doInBackground.
        this.isBsm = true;
        this.viewer = null;
        this.media = null;
    }

    MediaDownloadTask(MediaViewerFragment fragment, FullScreenMedia media) {
        this.context = fragment.getActivity().getApplicationContext();
        this.videoUrl = media.getMediaUrl();
        this.messageId = media.getItemId();
        this.isBsm = media.isBSM();
        this.viewer = fragment;
        this.media = media;
    }

    @Override
    protected void onPreExecute() {
        // Media is non-null only through the viewer constructor, which also sets viewer, so viewer
        // cannot be null here.
        if (media != null) {
            media.setIsDownloading(true);
            viewer.playView.setVideoLoadingView();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (isBsm) {
            DownloadVideoService.enqueueDownload(context, videoUrl, messageId, true);
        } else {
            DownloadVideoService.startDownload(context, videoUrl, messageId);
        }
        return null;
    }
}
