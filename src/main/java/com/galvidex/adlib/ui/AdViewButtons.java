/*
 * Static factories for the two overlay buttons. Each builds an ImageButton with a transparent
 * background and RelativeLayout rules that pin it to a corner, so the rules take effect only when
 * the caller adds it to a RelativeLayout.
 */
package com.galvidex.adlib.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.galvidex.adlib.video.VideoView;

import app.core.ResourceIds;

/**
 * The close and mute buttons the ad views lay over a shown ad.
 */
class AdViewButtons {

    static ImageButton createCloseButton(Context context) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        button.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Top-right corner, opposite the mute button's bottom-left.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        button.setLayoutParams(params);
        return button;
    }

    /**
     * A button that mutes and unmutes the video; hidden when the ad is no video.
     */
    static ImageButton createMuteButton(Context context, final View adView, final boolean startMuted) {
        final ImageButton button = new ImageButton(context);
        button.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        button.setLayoutParams(params);
        // A non-video view still gets a laid-out button, just GONE, so callers can add it without
        // checking the ad type.
        if (!(adView instanceof VideoView)) {
            button.setVisibility(View.GONE);
            return button;
        }
        button.setImageResource(startMuted ? ResourceIds.DrawableIds.mute : ResourceIds.DrawableIds.unmute);
        // The tag holds the current muted state as a Boolean. Starting muted, the tag is true; the
        // first click sets muted to false, unmutes the player and shows the unmute icon.
        button.setTag(startMuted);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unboxing needs the tag to be a Boolean, which the setup and every click keep
                // true.
                boolean muted = !(Boolean) button.getTag();
                ((VideoView) adView).setMuted(muted);
                button.setTag(muted);
                button.setImageResource(muted ? ResourceIds.DrawableIds.mute : ResourceIds.DrawableIds.unmute);
            }
        });
        return button;
    }
}
