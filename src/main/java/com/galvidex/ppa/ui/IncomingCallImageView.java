/*
 * Every bitmap shown, whether loaded or the placeholder, is scaled to a square whose side is the
 * placeholder drawable's intrinsic height and then cropped to a circle.
 */
package com.galvidex.ppa.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.galvidex.common.ui.AsyncImageView;
import com.galvidex.ppa.R;

import unnamed.BitmapUtils;

/**
 * Custom Image View for Incoming call screen
 */
public class IncomingCallImageView extends AsyncImageView {
    private int size;
    private int placeholderRes;

    public IncomingCallImageView(Context context) {
        super(context);
        initPlaceholder();
    }

    public IncomingCallImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlaceholder();
    }

    public IncomingCallImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPlaceholder();
    }

    private void initPlaceholder() {
        placeholderRes = R.drawable.default_picture_big;

        // Each constructor calls this right after super; the side length comes from the
        // density-specific drawable the resources resolve.
        size = getContext().getResources().getDrawable(placeholderRes).getIntrinsicHeight();
    }

    @Override
    public void setBitmap(Bitmap bmp) {
        Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, size, size, true);
        //Turn the image to circle
        super.setBitmap(BitmapUtils.toCircle(scaledBmp));
    }

    @Override
    public void setResource(int resource) {
        // Whatever resource id is passed, the placeholder is decoded and routed through setBitmap,
        // so it gets the same scaling and circle crop.
        Bitmap bmp = BitmapFactory.decodeResource(getContext().getResources(), placeholderRes);
        setBitmap(bmp);
    }
}
