/*
 * Image load listener for MyAccountFragment's profile photo. It does nothing when loading starts.
 * When loading ends, whether or not it succeeded, it switches the photo view to CENTER_CROP
 * scaling and ignores the bitmap.
 */
package app.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.galvidex.textfree.call.fragments.MyAccountFragment;
import com.galvidex.textfree.call.volley.PingerNetworkImageView;

public class MyAccountPhotoListener implements PingerNetworkImageView.OnImageLoadListener {
    final MyAccountFragment fragment;

    public MyAccountPhotoListener(MyAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onImageLoaded(boolean isSuccess, Bitmap bitmap) {
        this.fragment.ivProfilePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
}
