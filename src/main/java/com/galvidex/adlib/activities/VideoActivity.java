/*
 * Builds a bare RelativeLayout screen on create and fills it in one of two ways, then ties what it
 * shows to the activity lifecycle. A player it made itself gets resume, pause and release calls,
 * while a borrowed shared ad view is only collapsed on destroy. The activity is also the player's
 * listener, so an error or a completed video finishes the screen, and finishing always runs the
 * same cleanup in onDestroy.
 */
package com.galvidex.adlib.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galvidex.adlib.ui.AdView;
import com.galvidex.adlib.ui.BannerAdView;
import com.galvidex.adlib.ui.RectAdView;
import com.galvidex.adlib.video.VideoExoView;
import com.galvidex.adlib.video.VideoView;

import app.core.AdEventType;
import app.core.AdFormat;
import app.core.AdNetwork;
import app.core.AdRequest;
import app.core.AdRequestState;
import app.core.AdType;
import app.core.AdlibLogger;
import app.core.VastError;
import app.core.VideoAd;

/**
 * Plays a video ad full screen. A native video ad hands over its video model ("video_model",
 * with "ad_src" and "ad_id"): a full-screen player is made for it. An inline video ad opens this
 * screen with only its "ad_type": the banner or rect ad view is moved here and its video
 * expanded, and collapsed again when the screen closes. The screen closes when the video ends or
 * fails.
 */
public class VideoActivity extends Activity implements VideoView.VideoListener {

    /**
     * Set only on the video-model path and null otherwise; every lifecycle method checks it before
     * use.
     */
    private VideoView videoView;
    /**
     * Set only on the inline path, and only when a shared ad view exists; onDestroy collapses it.
     */
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout root = new RelativeLayout(this);
        setContentView(root);

        AdType adType = (AdType) getIntent().getSerializableExtra("ad_type");
        VideoAd videoModel = (VideoAd) getIntent().getSerializableExtra("video_model");
        if (videoModel != null) {
            // The network is found by matching the "ad_src" string, so an unknown or missing
            // source gives a request with a null network.
            AdRequest request = new AdRequest(findNetwork(getIntent().getStringExtra("ad_src")));
            // The id is passed through as whatever Serializable the intent carried.
            request.setAdId(getIntent().getSerializableExtra("ad_id"));
            request.setRequestState(new AdRequestState(AdFormat.FULL_SCREEN));
            // The activity is both the player's context and its listener, so the callbacks below
            // decide when the screen closes.
            videoView = new VideoExoView(this, request, this);
            root.addView(videoView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            videoView.loadVideo(videoModel);
        } else {
            // Any ad_type other than RECT, a missing one included, picks the banner view.
            adView = adType == AdType.RECT ? RectAdView.getInstance() : BannerAdView.getInstance();
            // With no shared view there is nothing to expand, so the screen closes before anything
            // is shown.
            if (adView == null) {
                AdlibLogger.getInstance().debug(adType, "[VideoActivity] No ad view to expand");
                finish();
                return;
            }
            // The view is moved into this screen's root before it is expanded, and onDestroy
            // collapses it again.
            adView.attachTo(root);
            adView.expandVideoAd();
        }
    }

    /**
     * Linear scan over AdNetwork values comparing each getType with the string; a null string
     * never matches, since equals(null) is false, so null comes back.
     */
    private static AdNetwork findNetwork(String type) {
        for (AdNetwork network : AdNetwork.values()) {
            if (network.getType().equals(type)) {
                return network;
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a player made here is resumed or paused; a borrowed ad view gets no pause or resume
        // from this screen.
        if (videoView != null) {
            videoView.resume();
        }
    }

    @Override
    protected void onPause() {
        if (videoView != null) {
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // At most one of the two is set, and on the early-finish path neither is, so both checks
        // are needed.
        if (videoView != null) {
            videoView.release();
        }
        if (adView != null) {
            adView.collapseVideoAd();
        }
        super.onDestroy();
    }

    /**
     * Preparing, events and clicks need no handling on this screen.
     */
    @Override
    public void onPrepared(VideoView view) {
    }

    @Override
    public void onError(VideoView view, VastError error) {
        // Logs with the player's display mode and closes; the error is not passed on from here.
        AdlibLogger.getInstance().debug(view.displayMode, "[VideoActivity] Video error: " + error);
        finish();
    }

    @Override
    public void onEvent(VideoView view, AdEventType event) {
    }

    @Override
    public void onComplete(VideoView view) {
        // Finishing leads to onDestroy, which releases the player.
        finish();
    }

    @Override
    public void onClick(VideoView view) {
    }
}
