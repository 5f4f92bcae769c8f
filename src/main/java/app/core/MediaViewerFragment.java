/*
 * Fragment that shows one FullScreenMedia handed in through the newInstance arguments.
 * onViewCreated wires the network image view, its progress bar and the play button, then reads the
 * media back and starts loading it. Tapping play on a video opens a local copy in an external
 * player or, failing that, starts MediaDownloadTask. While attached it listens on the EventBus for
 * code 4042 and forwards those completions to MediaViewerMessageTask on the application handler.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.ui.PlayVideoProgressBarView;
import com.galvidex.textfree.call.volley.PingerNetworkImageView;

public class MediaViewerFragment extends BaseFragment implements View.OnClickListener {
    PingerNetworkImageView imageView;
    MediaImageLoader mediaLoader;
    PlayVideoProgressBarView playView;
    FullScreenMedia mediaObject;

    public static MediaViewerFragment newInstance(final FullScreenMedia imageDetails) {
        final MediaViewerFragment mediaFragment = new MediaViewerFragment();
        // Add params to bundle
        final Bundle args = new Bundle();
        // Stored under media_object, the key onViewCreated reads back; unlike fields, arguments
        // survive fragment recreation.
        args.putSerializable("media_object", imageDetails);
        mediaFragment.setArguments(args);
        return mediaFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_viewer, container, false);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Registered here and dropped in onDetach, so 4042 completions reach onRequestCompleted
        // only while the fragment is attached.
        EventBus.getInstance().register(4042, this);
    }

    @Override
    public void onDetach() {
        EventBus.getInstance().unregister(this);
        super.onDetach();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = (PingerNetworkImageView) view.findViewById(R.id.iv_media);
        // Hands the layout's progress bar to the image view to show while loading.
        imageView.setProgressBar((ProgressBar) view.findViewById(R.id.pb_received_loader));
        imageView.setMaxSizePercentage(1f, 1f);
        imageView.setVisibility(View.VISIBLE);
        // Image shown when loading fails.
        imageView.setErrorImageResId(R.drawable.icon_media_expired);
        playView = (PlayVideoProgressBarView) view.findViewById(R.id.play_view);

        registerForContextMenu(imageView);

        mediaLoader = new MediaImageLoader(imageView);

        playView.setOnClickListener(this);

        mediaObject = (FullScreenMedia) getArguments().getSerializable("media_object");
        // Without media nothing loads, and onClick does nothing, because both depend on
        // mediaObject.
        if (mediaObject != null) {
            updatePlayView();
            loadMedia();
        }
    }

    /**
     * Sets the image in the view and loads it asynchronously.
     */
    private void loadMedia() {
        String mediaUrl = mediaObject.getMediaUrl();
        imageView.setImageUrl(mediaUrl);
        // The play button is visible only for video URLs.
        playView.setVisibility(AppConfig.FileUtils.isVideo(mediaUrl) ? View.VISIBLE : View.GONE);
        imageView.setOnImageLoadListener(new MediaViewerImageLoadCallback(this));
    }

    /**
     * Updates the play view with proper props
     */
    private void updatePlayView() {
        playView.setOnClickListener(this);
        // A download in progress shows the loading view instead of the play icon.
        if (mediaObject.isDownloading()) {
            playView.setVideoLoadingView();
        } else {
            playView.setPlayView();
        }
    }

    @Override
    public void onClick(View v) {
        if (mediaObject != null) {
            String mediaUrl = mediaObject.getMediaUrl();
            String localMediaPath = mediaObject.getLocalMediaPath();

            if (AppConfig.FileUtils.isVideo(mediaUrl) && !mediaObject.isDownloading()) {
                if (!TextUtils.isEmpty(mediaUrl) && mediaUrl.startsWith("file://")
                        && AppConfig.FileUtils.exists(mediaUrl)) {
                    openWithVideoPlayer(mediaUrl);
                } else if (!TextUtils.isEmpty(localMediaPath) && AppConfig.FileUtils.exists(localMediaPath)) {
                    openWithVideoPlayer(localMediaPath);
                } else {
                    downloadMedia(mediaObject);
                }
            }
        }
    }

    private void downloadMedia(FullScreenMedia mediaObject) {
        DebugChecksBase.check(BuildFlags.DEBUG && !TextUtils.isEmpty(mediaObject.getMediaUrl()),
                "MediaUrl cannot be empty or null");
        DebugChecksBase.check(BuildFlags.DEBUG && mediaObject.getItemId() > 0, "Item id must be > 0");

        // Offline, an error dialog is shown instead of starting the download.
        if (AppConfig.NetworkUtils.isNetworkAvailable()) {
            AppConfig.ContentValuesHelper.execute(new MediaDownloadTask(this, mediaObject), new Void[0]);
        } else {
            DialogHelper.showDialog(getActivity().getSupportFragmentManager(), DialogHelper.newMessageDialog
                    (getString(R.string.error_no_network), null), null);
        }
    }

    /**
     * Opens the video with the Video player
     *
     * @param mediaUrl : the Uri of the video
     */
    private void openWithVideoPlayer(String mediaUrl) {
        if (!AppConfig.UriHelper.isUri(mediaUrl) && !mediaUrl.startsWith("file://")) {
            mediaUrl = "file://" + mediaUrl;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(mediaUrl), "video/*");
        startActivity(intent);
    }

    @Override
    public void onRequestCompleted(final Request request, final Message responseMessage) {
        switch (responseMessage.what) {
            case 4042:
                // Handling is posted to the application handler, so it runs later on that
                // handler's thread rather than inside this callback.
                TFApplication.getInstance().getHandler().post(new MediaViewerMessageTask(this, responseMessage));
                break;
            default:
                super.onRequestCompleted(request, responseMessage);
                break;
        }
    }
}
