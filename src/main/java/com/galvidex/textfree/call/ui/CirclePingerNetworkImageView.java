/*
 * A network image view that shows each non-null bitmap it receives wrapped in a CircleDrawable; a
 * null bitmap goes to the superclass to clear the image.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.galvidex.textfree.call.volley.PingerNetworkImageView;

import app.core.BuildFlags;
import app.core.CircleDrawable;
import app.core.DebugChecksBase;

public class CirclePingerNetworkImageView extends PingerNetworkImageView {

    public CirclePingerNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CirclePingerNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CirclePingerNetworkImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // Non-null bitmaps are shown through the drawable wrapper instead of being passed to
            // the superclass's setImageBitmap.
            DebugChecksBase.checkArgument(BuildFlags.DEBUG && bitmap.getWidth() != 0,
                    "Image size can not be 0");
            CircleDrawable roundBitmap = new CircleDrawable(bitmap);
            setImageDrawable(roundBitmap);
        } else {
            super.setImageBitmap(null);
        }
    }
}
