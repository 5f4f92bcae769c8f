/*
 * Binds one gallery cursor row to a thumbnail tile. Column 1 holds the picture path, which is
 * turned into a URL and loaded by the network image view. A checkmark shows when that path equals
 * the holder's bound text, and the video marker is hidden in that case.
 */
package app.core;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.volley.PingerNetworkImageView;

public class GalleryImageViewHolder extends GalleryPreviewAdapter.GalleryPreviewViewHolder {
    private ImageView checkmarkView;
    private PingerNetworkImageView pictureView;
    private ProgressBar progressBar;
    private ImageView videoMarkerView;

    public GalleryImageViewHolder(View view) {
        super(view);
        this.pictureView = (PingerNetworkImageView) view.findViewById(R.id.iv_picture);
        this.checkmarkView = (ImageView) view.findViewById(R.id.iv_checkmark);
        this.progressBar = (ProgressBar) view.findViewById(R.id.pb_loading_picture);
        // At a densityDpi of 240 or below, the image view adjusts its bounds to the picture's
        // aspect ratio.
        if (view.getContext().getResources().getDisplayMetrics().densityDpi <= 240) {
            this.pictureView.setAdjustViewBounds(true);
        }
        this.pictureView.setMaxSize(AppConfig.ViewHelpers.dpToPx(100), AppConfig.ViewHelpers.dpToPx(100));
        this.pictureView.setDefaultImageResId(R.drawable.gallery_default_image);
        this.pictureView.setErrorImageResId(R.drawable.gallery_default_image);
        this.pictureView.setProgressBar(this.progressBar);
        this.pictureView.setResetOnDetachedFromWindow(false);
        this.videoMarkerView = (ImageView) view.findViewById(R.id.video_message_marker);
    }

    @Override
    public void bind(Cursor cursor) {
        String fullPicturePath = cursor.getString(1);
        String str = "file://" + fullPicturePath;
        if (TextUtils.isEmpty(fullPicturePath) || fullPicturePath.startsWith("file://")) {
            str = fullPicturePath;
        }
        // The raw column value is compared with getBoundText(), not the prefixed URL.
        boolean equals = TextUtils.equals(getBoundText(), cursor.getString(1));
        // 4 is View.INVISIBLE and 0 is View.VISIBLE, so the marker shows only for a video that is
        // not the selected item.
        this.videoMarkerView.setVisibility((equals || !AppConfig.FileUtils.isVideo(str)) ? 4 : 0);
        this.pictureView.setImageUrl(str);
        this.checkmarkView.setVisibility(equals ? View.VISIBLE : View.INVISIBLE);
    }
}
