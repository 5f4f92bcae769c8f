package app.core;

import android.content.Context;
import android.os.AsyncTask;

import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.util.DownloadVideoService;

/**
 * Queues the download of a message's video that has no local copy; progress then arrives as
 * message 4042.
 */
class MediaFetchTask extends AsyncTask<Void, Void, Void> {

    private final String videoUrl;
    private final Long messageId;

    MediaFetchTask(MessageMediaViewHolder.MediaClickListener clickListener) {
        this.videoUrl = clickListener.url;
        this.messageId = clickListener.getMessageId();
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (messageId != null) {
            Context context = TFApplication.getTFApplication().getApplicationContext();
            DownloadVideoService.startDownload(context, videoUrl, messageId);
        }
        return null;
    }
}
