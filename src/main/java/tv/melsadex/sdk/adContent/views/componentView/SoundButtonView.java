/*
 * Shows the sound-off or sound-on drawable to match the ad's muted state.
 */
package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.core.ResourceUtils;

/**
 * Button showing whether the ad's sound is on or off.
 */
public class SoundButtonView extends ImageView {

    public SoundButtonView(Context context) {
        super(context);
    }

    public SoundButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoundButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMuted(boolean muted) {
        // The drawable is looked up by name through ResourceUtils on each call, not kept.
        setImageResource(ResourceUtils.getResourceId(getContext(), "drawable", muted ? "melsadex_sound_off" : "melsadex_sound_on"));
    }
}
