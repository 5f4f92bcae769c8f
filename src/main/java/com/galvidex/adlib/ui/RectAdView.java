package com.galvidex.adlib.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import app.core.AdFormat;
import app.core.AdRequest;

/**
 * The rectangle (LREC, 300x250) ad view. There is one at a time; it hears the "Lrec ad fetched"
 * message, caches one fetched ad and carries a close button whose click the container handles.
 */
public class RectAdView extends AdView {

    private static RectAdView instance;

    private int requestCount;
    private View.OnClickListener closeButtonListener;
    private int closeButtonVisibility = View.VISIBLE;
    private ImageButton closeButton;

    /**
     * The one rect view, made on the first call; later calls get the same view with the ad it shows.
     */
    public static RectAdView create(Activity activity) {
        if (instance == null) {
            instance = new RectAdView(activity);
        }
        return instance;
    }

    public static RectAdView getInstance() {
        return instance;
    }

    protected RectAdView(Context context) {
        super(context);
        adWidth = 300;
        adHeight = 250;
    }

    @Override
    public void requestAdNow() {
        requestCount++;
        super.requestAdNow();
    }

    public void destroy() {
        unregister();
        clearCache();
        if (getParent() != null) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
        if (instance == this) {
            instance = null;
        }
    }

    public void setCloseButtonListener(View.OnClickListener listener) {
        closeButtonListener = listener;
        if (closeButton != null) {
            closeButton.setOnClickListener(listener);
        }
    }

    public void setCloseButtonVisibility(int visibility) {
        closeButtonVisibility = visibility;
        if (closeButton != null) {
            closeButton.setVisibility(visibility);
        }
    }

    @Override
    protected int getRequestCount() {
        return requestCount;
    }

    @Override
    protected ImageButton createCloseButton(AdRequest adData) {
        closeButton = AdViewButtons.createCloseButton(getContext());
        closeButton.setOnClickListener(closeButtonListener);
        closeButton.setVisibility(closeButtonVisibility);
        return closeButton;
    }

    @Override
    protected ImageButton createMuteButton(View videoView) {
        return AdViewButtons.createMuteButton(getContext(), videoView, true);
    }

    @Override
    protected boolean supportsMultipleCache() {
        return false;
    }

    /**
     * The message this view waits for: "Lrec ad fetched".
     */
    @Override
    protected int getDefaultWidth() {
        return 2106;
    }

    @Override
    protected AdFormat getAdSizeType() {
        return AdFormat.RECT;
    }
}
