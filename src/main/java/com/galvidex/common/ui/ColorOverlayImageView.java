/*
 * Draws the image tinted with one solid color while keeping the image's own transparency.
 * setOverridingColor stores the color, and draw asks updateOverlayBitmap for a cached offscreen
 * bitmap: the view's normal content is painted into it and then recolored. The cache is rebuilt
 * when the color, the image or the measured size changes. A null or zero color, or a view not yet
 * measured, falls back to plain drawing.
 */
package com.galvidex.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.core.R;

public class ColorOverlayImageView extends ImageView {
    /**
     * Null or 0 both mean no tint; a fully transparent color therefore cannot be used as an
     * overlay.
     */
    private Integer overridingColor = null;
    private Integer cachedColor = null;

    private Bitmap bitmap;
    private Canvas canvas;

    public ColorOverlayImageView(final Context context) {
        super(context);
    }

    public ColorOverlayImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ColorOverlayImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(final Context context, final AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorOverlayImageView, 0, 0);
        try {
            // Reads the first styleable attribute with default 0, so a layout that omits the color
            // leaves the tint off.
            setOverridingColor(a.getColor(0, 0));
        }
        finally {
            a.recycle();
        }
    }

    public void setOverridingColor(final Integer color) {
        overridingColor = color;
        updateOverlayBitmap();
        postInvalidate();
    }

    @SuppressLint("WrongCall")
    private boolean updateOverlayBitmap() {
        if (overridingColor == null || overridingColor == 0) {
            bitmap = null;
            canvas = null;
            return false;
        }

        // The bitmap is rebuilt only when the color, the image or the measured size changed. Before the view
        // is measured, nothing is built and draw uses the plain image.
        if ((!hasBitmap() || isBitmapStale()) && canDrawOverlay()) {
            createOverlayBitmap();
        }
        return bitmap != null;
    }

    private void createOverlayBitmap() {
        // Sized to the measured view; canDrawOverlay guarantees both sizes are above zero, since
        // createBitmap rejects a zero width or height.
        bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Calls ImageView's own draw, not this class's override, so the normal image is rendered
        // into the bitmap without recursing into the overlay logic.
        super.draw(canvas);
        // SRC_IN keeps each pixel's alpha and replaces its color. A pixel at half alpha becomes
        // the overlay color at half alpha, and transparent pixels stay transparent.
        canvas.drawColor(overridingColor, PorterDuff.Mode.SRC_IN);

        cachedColor = overridingColor;
    }

    private boolean hasBitmap() {
        return (bitmap != null);
    }

    private boolean isBitmapStale() {
        return (cachedColor != overridingColor)
            || (bitmap.getWidth() != getMeasuredWidth())
            || (bitmap.getHeight() != getMeasuredHeight());
    }

    private boolean canDrawOverlay() {
        return ((getMeasuredWidth() > 0)
            && (getMeasuredHeight() > 0)
            && (overridingColor != null)
            && (overridingColor != 0));
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        super.setImageDrawable(drawable);
        // Dropping the bitmap makes the next draw rebuild the overlay from the new image.
        bitmap = null;
    }

    @Override
    public void setImageResource(final int resId) {
        super.setImageResource(resId);
        bitmap = null;
    }

    @Override
    public void setImageURI(final Uri uri) {
        super.setImageURI(uri);
        bitmap = null;
    }

    @Override
    public void draw(final Canvas canvas) {
        if (updateOverlayBitmap()) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        else {
            super.draw(canvas);
        }
    }

}
