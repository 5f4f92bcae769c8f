/*
 * Async image view whose inner image view is a MaskedImageView created on first request, so masks
 * can be set on it. handleMessage decides what to show once a load message arrives.
 */
package com.galvidex.ppa.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.galvidex.common.ui.AsyncImageView;
import com.galvidex.common.ui.MaskedImageView;

/**
 * Async image view backed by a masked image view that also keeps an overlay view
 */
public class MediaImageView extends AsyncImageView {
    private View overlayView;

    public MediaImageView(Context context) {
        super(context);
    }

    public MediaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ImageView getImageView() {
        return getMaskedImageView();
    }

    protected MaskedImageView getMaskedImageView() {
        // Lazily created and stored in the inherited imageView field, so getImageView and setMasks
        // work on the same instance.
        if (imageView == null) {
            imageView = new MaskedImageView(getContext());
        }

        return (MaskedImageView) imageView;
    }

    public void setImageWithOverlay(ImageSource source, int width, int height, View overlayView) {
        setSource(source, width, height);
        this.overlayView = overlayView;
    }

    public void setMasks(int color, int tapId, int disableId, int loadingId) {
        getMaskedImageView().setMasks(color, tapId, disableId, loadingId);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // With no image source set, every message is left unhandled by returning false.
        if (imageSource != null) {
            switch (msg.what) {
                case 1034:
                    // A bitmap carried in the message is shown directly. Otherwise the source's
                    // own bitmap is tried, then the secondary resource if the source is not
                    // loadable, and the primary resource last.
                    if (msg.obj instanceof Bitmap) {
                        setBitmap((Bitmap) msg.obj);
                    } else {
                        if (imageSource.getBitmap() != null) {
                            setBitmap(imageSource.getBitmap());
                        } else if (!imageSource.isLoadable()) {
                            showSecondaryResource();
                        } else {
                            showPrimaryResource();
                        }
                    }

                    // Returning true marks the message as consumed; any other what value falls
                    // through to false.
                    return true;
            }
        }

        return false;
    }
}
