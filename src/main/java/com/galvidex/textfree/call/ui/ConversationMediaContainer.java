/*
 * Renders one message attachment in a conversation list. The media type is derived from the URL,
 * an image or video URL goes to the network image view, and applyMediaType toggles the image,
 * ripple, label, icon, progress and overlay children for each type. Video overlays for play,
 * loading and upload progress are driven separately by showPlayButton, showLoadingView and
 * updateUploadProgress. Clicks and image-load events pass through this class first, and its
 * imageLoaded and expired flags decide whether a click reaches the caller's listener. Nothing here
 * clears expired once showExpired sets it.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.volley.PingerNetworkImageView;
import com.galvidex.textfree.call.volley.PingerNetworkImageView.OnImageLoadListener;

import app.core.AppConfig;
import app.core.AppLogger;
import app.core.FontUtils;

/**
 * Media container for conversation list item.
 */
public class ConversationMediaContainer extends RelativeLayout implements OnImageLoadListener, View.OnClickListener {
    private View rippleView;
    private TextView labelView;
    private ImageView iconView;
    private PlayVideoProgressBarView videoProgressView;
    private RelativeLayout overlayLayout;
    /**
     * NONE and ALL change no views in applyMediaType.
     */
    public enum MediaType {
        NONE, UNKNOWN, IMAGE, VIDEO,AUDIO,ALL
    }

    private MediaType mediaType;

    private PingerNetworkImageView imageView;

    private String mediaUrl;

    /**
     * Local path of the video, passed on to the image view
     */
    private String localVideoPath;

    private ProgressBar progressBar;
    private OnClickListener clickListener;
    /**
     * Set by onImageLoaded and cleared by onLoadStarted and setOnImageLoadListener; it gates
     * clicks on images.
     */
    private boolean imageLoaded;
    private boolean expired;
    private OnImageLoadListener imageLoadListener;

    public ConversationMediaContainer(Context context) {
        super(context);
        initViews();
    }

    public ConversationMediaContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ConversationMediaContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.conv_media_item_layout, this);
        setBackgroundResource(AppConfig.ThemeUtils.getCardBackgroundRes(getContext()));
        imageView = (PingerNetworkImageView) findViewById(R.id.item_media);
        progressBar = (ProgressBar) findViewById(R.id.pb_picture_loader);
        imageView.setProgressBar(progressBar);
        labelView = (TextView) findViewById(R.id.media_label);
        rippleView = findViewById(R.id.ripple);
        iconView = (ImageView) findViewById(R.id.media_icon);
        videoProgressView = (PlayVideoProgressBarView) findViewById(R.id.play_loading_view);
        overlayLayout = (RelativeLayout)findViewById(R.id.overlay_background);
        FontUtils.apply(getContext(), labelView, "fonts/Roboto-Regular.ttf");
    }

    private void applyMediaType() {
        // Resetting the placeholder first keeps a reused container from carrying an earlier
        // UNKNOWN item's not-supported image into another type.
        imageView.setDefaultImageResId(0);
        switch (mediaType) {
            case UNKNOWN:
                imageView.setVisibility(VISIBLE);
                rippleView.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                labelView.setVisibility(GONE);
                iconView.setVisibility(GONE);
                imageView.setDefaultImageResId(R.drawable.media_not_supported);
                imageView.setImageUrl(null);
                videoProgressView.setVisibility(View.GONE);
                overlayLayout.setVisibility(View.GONE);
                break;
            case IMAGE:
                imageView.setVisibility(VISIBLE);
                labelView.setVisibility(GONE);
                iconView.setVisibility(GONE);
                rippleView.setVisibility(VISIBLE);
                videoProgressView.setVisibility(View.GONE);
                overlayLayout.setVisibility(View.GONE);
                break;
            case AUDIO:
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(GONE);
                labelView.setVisibility(VISIBLE);
                iconView.setVisibility(VISIBLE);
                rippleView.setVisibility(GONE);
                labelView.setText(getResources().getString(R.string.audio_message));
                iconView.setImageResource(R.drawable.audio_icon);
                videoProgressView.setVisibility(View.GONE);
                overlayLayout.setVisibility(View.GONE);
                break;
            // VIDEO leaves the progress bar, overlay and progress view as they were, because the
            // show and update methods own them.
            case VIDEO:
                imageView.setVisibility(VISIBLE);
                rippleView.setVisibility(VISIBLE);
                labelView.setVisibility(GONE);
                iconView.setVisibility(GONE);
                break;
            case ALL:
            case NONE:
                break;
        }
    }

    public void setMediaUrl(String mediaUrl) {
        setMedia(mediaUrl, null);
    }

    /**
     * Sets the media url and the local video path
     * @param mediaUrl
     * @param localVideoPath
     */
    public void setMedia(String mediaUrl, String localVideoPath) {
        this.mediaUrl = mediaUrl;
        this.localVideoPath = localVideoPath;
        // Only IMAGE and VIDEO are given a URL here; applyMediaType then sets visibility for every
        // type.
        mediaType = AppConfig.FileUtils.getMediaType(mediaUrl);
        if (mediaType == MediaType.IMAGE) {
            imageView.setImageUrl(mediaUrl);
        } else if (mediaType == MediaType.VIDEO) {
            imageView.setImageUrl(mediaUrl);
            imageView.setLocalVideoPath(localVideoPath);
        }
        applyMediaType();
    }

    public void showPlayButton(){
        // An expired item never shows the play or loading overlay.
        if(!expired){
            overlayLayout.setVisibility(View.VISIBLE);
            videoProgressView.setPlayView();
        }
    }

    public void showLoadingView(){
        if(!expired){
            overlayLayout.setVisibility(View.VISIBLE);
            videoProgressView.setVideoLoadingView();
        }

    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setImageViewPreserveWhileLoading(boolean preserveWhileLoading) {
        imageView.setPreserveOldPictureWhileLoading(preserveWhileLoading);
    }

    public void setImageViewShowProgressOnLoad(boolean showProgressOnLoad) {
        imageView.setShowProgressBarOnLoad(showProgressOnLoad);
    }

    public void setMaxSize(int maxWidth, int maxHeight) {
        // At or below xhigh density the given limits are ignored, and both sides use the smaller
        // screen dimension with center crop. Example: a 720 by 1280 screen gives 720 by 720.
        if (getContext().getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            int size = Math.min(AppConfig.ContactNameBinder.getScreenWidth(), AppConfig.ContactNameBinder.getScreenHeight());
            imageView.setMaxSize(size, size);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView.setMaxSize(maxWidth, maxHeight);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The caller's listener is stored and this container registers itself instead, so onClick
        // can filter taps before forwarding them.
        this.clickListener = listener;
        super.setOnClickListener(this);
    }

    public void setWidth(int pictureWidth) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Requires existing layout params, so call this only once the view has them, for example
        // after it is added to a parent.
        params.width = pictureWidth;
        setLayoutParams(params);
    }

    public void showExpired() {
        videoProgressView.setVisibility(View.GONE);
        overlayLayout.setVisibility(View.GONE);
        imageView.setImageResource(R.drawable.icon_media_expired);
        expired = true;
    }

    public void setOnImageLoadListener(OnImageLoadListener listener) {
        // Resets imageLoaded and routes the image view's events through this container, which
        // updates the flag and then forwards each event to the given listener.
        imageLoaded = false;
        imageLoadListener = listener;
        imageView.setOnImageLoadListener(this);

    }

    @Override
    public void onImageLoaded(boolean isImmediate, Bitmap loadedBitmap) {
        imageLoaded = true;
        if (imageLoadListener != null) {
            imageLoadListener.onImageLoaded(isImmediate, loadedBitmap);
        }
    }

    @Override
    public void onLoadStarted() {
        imageLoaded = false;
        if (imageLoadListener != null) {
            imageLoadListener.onLoadStarted();
        }
    }

    @Override
    public void onClick(final View v) {
        // Image taps are swallowed until the image has loaded and always once it has expired;
        // other types always forward. The type is derived again from mediaUrl here.
        if (AppConfig.FileUtils.getMediaType(mediaUrl) == MediaType.IMAGE && (!imageLoaded || expired)) {
            return;
        }
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public void updateUploadProgress(int uploadTypeState, Integer progress) {
        AppLogger.getInstance().info("UPLOAD PROGRESS UI STATE:" + uploadTypeState + " percentage: " + progress + "%");
        // Each state maps its own 0 to 99 progress into one slice of the shared bar: 4039 into 0
        // to 30, 4038 into 30 to 40, 4040 into 40 to 60 and 4041 into 60 to 100, while 4042 passes
        // the value straight through. Example: 4041 at 50 gives 60 + 50*40/100 = 80. At 100,
        // states 4038 to 4040 leave the bar unchanged and 4041 sets it to 100. Other states are
        // ignored.
        switch (uploadTypeState) {
            case 4038:
                if (progress < 100) {
                    applyProgressRange(30, 10, progress);
                }
                break;
            case 4039:
                if (progress < 100) {
                    applyProgressRange(0, 30, progress);
                }
                break;
            case 4040:
                if (progress < 100) {
                    applyProgressRange(40, 20, progress);
                }
                break;
            case 4041:
                if (progress < 100) {
                    applyProgressRange(60, 40, progress);
                } else {
                    videoProgressView.setProgress(100);
                }
                break;
            case 4042:
                videoProgressView.setProgress(progress);
                break;
            default:
                break;
        }
    }

    private void applyProgressRange(int minProgress, int increment, int translatedProgress) {
        // Integer math multiplies before dividing, so the fraction is not lost early. Example:
        // 4038 at 55 gives 30 + 550/100 = 35.
        videoProgressView.setProgress(minProgress + (translatedProgress * increment / 100));
    }
}
