/*
 * Hides the placeholder background icon of an ImojiViewHolder once its network image has finished
 * loading; the load-start callback does nothing.
 */
package app.core;

import android.graphics.Bitmap;
import android.view.View;

import com.galvidex.textfree.call.volley.PingerNetworkImageView;

/**
 * Listener for image loading completion.
 */
class ImageLoadListener implements PingerNetworkImageView.OnImageLoadListener {
    /**
     * The holder's backgroundIcon field is package-private, which lets this listener reach it.
     */
    final ImojiViewHolder holder;

    ImageLoadListener(final ImojiViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onImageLoaded(boolean b, Bitmap bitmap) {
        holder.backgroundIcon.setVisibility(View.GONE);
    }

    @Override
    public void onLoadStarted() {
    }
}
