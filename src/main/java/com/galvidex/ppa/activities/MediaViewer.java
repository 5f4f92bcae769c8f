package com.galvidex.ppa.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;
import com.galvidex.ppa.volley.PingerNetworkImageView;

import java.io.File;
import java.util.logging.Level;

import app.core.AssertHelper;
import core.ConversationManager;
import app.core.DebugConfig;
import app.core.DialogHelper;
import core.LoggerProvider;
import core.MediaObject;
import core.MediaObjectStore;
import core.MediaPlaybackManager;
import core.MediaSaver;
import core.NetworkManager;
import core.PlaybackListener;
import core.SaveImageTask;

/**
 * Shows either an advertisement image, when the intent carries an ad URL, or a stored media object
 * as an image or a video.
 */
public class MediaViewer extends TFActivity implements DialogInterface.OnClickListener, MediaPlayer.OnErrorListener {

    private MediaObject mediaObject;
    private AlertDialog saveDialog;
    private String adMediaUrl;
    private PingerNetworkImageView mediaImageView;
    private String currentImageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.media_viewer);

        // A non-empty ad URL takes precedence, and media_object_id is then never read. Extra keys
        // must match the sender's spelling exactly.
        String advertisementUrl = getIntent().getExtras().getString("advertiesment_media_url");
        if (!TextUtils.isEmpty(advertisementUrl)) {
            showAdvertisement(advertisementUrl, getIntent().getExtras().getString("bsm_name"));
        } else {
            long mediaObjectId = getIntent().getExtras().getLong("media_object_id");

            mediaObject = MediaObjectStore.getInstance().getMediaObject(mediaObjectId);

            showMediaObject();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the playback listener so the manager stops calling back into this activity once
        // it is no longer visible.
        MediaPlaybackManager.getInstance().setListener((PlaybackListener) null);
    }

    private void showAdvertisement(String url, String conversationName) {
        AssertHelper.check(DebugConfig.ENABLED && !TextUtils.isEmpty(url), "Media path is empty !");
        AssertHelper.check(DebugConfig.ENABLED && !TextUtils.isEmpty(conversationName), "Conversation name is missing !");

        // A non-empty adMediaUrl switches saving and the save menu item to the advertisement path.
        adMediaUrl = url;

        TextView tvName = (TextView) findViewById(R.id.tv_conversation_address);
        tvName.setText(conversationName);

        mediaImageView = (PingerNetworkImageView) findViewById(R.id.iv_media);
        mediaImageView.setProgressBar((ProgressBar) findViewById(R.id.pb_received_loader));
        mediaImageView.setMaxSizePercentage(1, 1);
        mediaImageView.setVisibility(View.VISIBLE);

        registerForContextMenu(mediaImageView);

        loadImage(url);
    }

    private void showMediaObject() {
        AssertHelper.check(DebugConfig.ENABLED && mediaObject != null, "MediaViewer : MediaObject is null");

        TextView tvName = (TextView) findViewById(R.id.tv_conversation_address);
        tvName.setText(mediaObject.getConversation().getAddress());

        String path;
        LoggerProvider.getLogger().info("MediaViewer : Media type : " + (int) mediaObject.getMediaType());

        // Type 1 is an image, and types 2 and 3 are videos. Any other type leaves every media view
        // as the layout set it.
        switch (mediaObject.getMediaType()) {

            // shown as an image
            case 1:
                mediaImageView = (PingerNetworkImageView) findViewById(R.id.iv_media);
                mediaImageView.setProgressBar((ProgressBar) findViewById(R.id.pb_received_loader));
                mediaImageView.setMaxSizePercentage(1, 1);
                mediaImageView.setVisibility(View.VISIBLE);

                registerForContextMenu(mediaImageView);

                AssertHelper.check(DebugConfig.ENABLED && mediaObject != null, "MediaViewer : MediaObject is null !");
                path = mediaObject.getLocalPath();
                // A local file is preferred over the remote URL. It is turned into a file URI
                // string so the same image view loads both.
                if (!TextUtils.isEmpty(path)) {
                    loadImage(Uri.fromFile(new File(path)).toString());
                } else {
                    loadImage(mediaObject.getUrl());
                }
                break;

            // played in the video view
            case 2:
            case 3:
                MediaController mediaController = new MediaController(this);

                VideoView vvMedia = (VideoView) findViewById(R.id.vv_media);
                vvMedia.setVisibility(View.VISIBLE);
                vvMedia.setOnErrorListener(this);
                vvMedia.setMediaController(mediaController);

                Uri uri;
                if (mediaObject.hasVideoUrl()) {
                    uri = Uri.parse(mediaObject.getVideoUrl());
                } else {
                    uri = null;
                }

                // The save item is dropped from this menu in onCreateContextMenu when the media
                // has a video URL.
                registerForContextMenu(vvMedia);
                vvMedia.setVideoURI(uri);
                vvMedia.start();

                break;

            default:
                break;
        }
    }

    private void loadImage(String path) {
        // Remembered so onConfigurationChanged can load the same image again.
        currentImageUrl = path;
        mediaImageView.setImageUrl(path);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // only image content is reloaded; video uses no image view
        if (mediaImageView != null) {
            // The old image is cleared first, then the remembered URL is loaded again.
            mediaImageView.clearImage();
            loadImage(currentImageUrl);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
            // Id 18 shows the message that no SD card was found.
            case 18:
                return DialogHelper.createMessageDialog(this, R.string.no_sdcard_found, -1);
        }
        return super.onCreateDialog(id, args);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        int itemId = v.getId();
        if (itemId == R.id.iv_media || itemId == R.id.vv_media) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.media_viewer, menu);
            // In ad mode mediaObject is null, so save stays in the menu.
            if (mediaObject != null && mediaObject.hasVideoUrl()) {
                menu.removeItem(R.id.save);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                saveMedia();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private void saveMedia() {
        // In ad mode the bitmap is taken from the network image cache under the ad URL instead of
        // from a media object.
        if (TextUtils.isEmpty(adMediaUrl)) {
            MediaSaver.save(mediaObject, this);
        } else {
            new SaveImageTask(NetworkManager.getInstance().getImageCache().get(adMediaUrl), this).execute();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LoggerProvider.getLogger().log(Level.SEVERE, "Error: media player onError");
        // Returning false leaves the error unhandled, so VideoView goes on with its default error
        // handling.
        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Only the positive button of saveDialog acts. A conversation with an empty id is
                // removed before the media object is deleted and the activity closes.
                if (dialog == saveDialog) {
                    if (TextUtils.isEmpty(mediaObject.getConversation().getConversationId())) {
                        ConversationManager.getInstance().remove(mediaObject.getConversation(), false);
                    }
                    MediaObjectStore.getInstance().deleteMediaObject(mediaObject);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        getSupportMenuInflater().inflate(R.menu.media_viewer, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // Parsed as (image media object) || (ad URL present), so save is enabled for images and
        // for ads.
        if (mediaObject != null && !mediaObject.hasVideoUrl() || !TextUtils.isEmpty(adMediaUrl)) {
            menu.findItem(R.id.save).setEnabled(true);
        } else {
            menu.findItem(R.id.save).setEnabled(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                saveMedia();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
