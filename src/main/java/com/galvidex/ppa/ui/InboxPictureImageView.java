/*
 * Loaded images pass through unchanged unless an image source is set. When one is set, they are
 * scaled to a fixed square, given an overlay icon and cropped round before reaching
 * AsyncImageView.
 */
package com.galvidex.ppa.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.galvidex.common.ui.AsyncImageView;
import com.galvidex.ppa.R;

import unnamed.BitmapUtils;
import app.core.DialogUtils;

/**
 * Image View that will display the overlay for the inbox image views
 */
public class InboxPictureImageView extends AsyncImageView {
    public InboxPictureImageView(Context context) {
        super(context);
    }

    public InboxPictureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InboxPictureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setBitmap(Bitmap bmp) {
        Bitmap toDraw = bmp;
        if (imageSource != null) {
            // Draw the Facebook corner icon over the picture and make it round
            float density = DialogUtils.getDensity();
            // The square is 100 dp per side: at density 2.0 that is 200 by 200 px.
            Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, Math.round(100f * density), Math.round(100f * density), true);
            Bitmap overlay = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.facebook_corner_icon);
            // The offsets are the leftover height and width, so a 40 px icon on a 200 px picture
            // is placed at 160, 160. The circle crop runs after the overlay, so it trims the icon
            // too.
            toDraw = BitmapUtils.toCircle(DialogUtils.drawOverlay(scaledBmp, overlay, scaledBmp.getHeight() - overlay.getHeight(), scaledBmp.getWidth() - overlay.getWidth()));
        }

        super.setBitmap(toDraw);
    }
}
