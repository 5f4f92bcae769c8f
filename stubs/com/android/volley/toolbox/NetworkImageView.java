// Stand-in for Volley's com.android.volley.toolbox.NetworkImageView: an ImageView that loads its URL through the app's image loader.
package com.android.volley.toolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.core.ImageFetcher;

public class NetworkImageView extends ImageView {

    /** The URL to show. */
    protected String ˏ;

    /** Resource shown while loading (0: none). */
    private int defaultImageId;

    /** Resource shown when the load fails (0: none). */
    protected int ॱ;

    /** The loader that fetches the URL. */
    protected ImageFetcher ˎ;

    /** The load in flight or done for the current URL. */
    protected ImageFetcher.ImageContainer ˋ;

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url, ImageFetcher imageLoader) {
        ˏ = url;
        ˎ = imageLoader;
        loadImageIfNecessary(false);
    }

    public void setDefaultImageResId(int defaultImage) {
        defaultImageId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        ॱ = errorImage;
    }

    public static int getDefaultImageResId(NetworkImageView view) {
        return view.defaultImageId;
    }

    public void showDefaultImage() {
        setImageResource(defaultImageId);
    }

    /** Loads the URL unless the current request already serves it. */
    protected void loadImageIfNecessary(boolean isInLayoutPass) {
        if (ˏ == null || ˏ.length() == 0) {
            if (ˋ != null) {
                ˋ.cancelRequest();
                ˋ = null;
            }
            setDefaultImageOrNull();
            return;
        }
        if (ˋ != null && ˋ.getRequestUrl() != null) {
            if (ˋ.getRequestUrl().equals(ˏ)) {
                return;
            }
            ˋ.cancelRequest();
            setDefaultImageOrNull();
        }
        final boolean immediate = isInLayoutPass;
        ˋ = ˎ.get(ˏ, null, new ImageFetcher.ImageListener() {
            @Override
            public void onResponse(ImageFetcher.ImageContainer response, boolean isImmediate) {
                if (isImmediate && immediate) {
                    final ImageFetcher.ImageContainer container = response;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onResponse(container, false);
                        }
                    });
                    return;
                }
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                } else if (defaultImageId != 0) {
                    setImageResource(defaultImageId);
                }
            }

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                if (ॱ != 0) {
                    setImageResource(ॱ);
                }
            }
        });
    }

    /** Shows the default image, or nothing when there is none. */
    public void setDefaultImageOrNull() {
        if (defaultImageId != 0) {
            setImageResource(defaultImageId);
        } else {
            setImageBitmap(null);
        }
    }

    /** Drops the image and cancels its request when the view leaves the window. */
    protected void cancelAndClearImage() {
        if (ˋ != null) {
            ˋ.cancelRequest();
            setImageBitmap(null);
            ˋ = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAndClearImage();
        super.onDetachedFromWindow();
    }
}
