/*
 * Listens to the voicemail bubble's width animation. At the start it hides the timestamp while
 * keeping its space, and hides the duration. At the end it makes the full width permanent, shows
 * the duration again and starts playback, finishing the path begun in onPlayRequested.
 */
package app.core;

import android.view.View;
import android.view.animation.Animation;

class WidthAnimationListener
    implements Animation.AnimationListener
{

    final VoicemailBubbleHolder holder;

    WidthAnimationListener(VoicemailBubbleHolder voicemailbubbleholder)
    {
        holder = voicemailbubbleholder;
    }

    public void onAnimationEnd(Animation animation)
    {
        android.widget.RelativeLayout.LayoutParams layoutparams = (android.widget.RelativeLayout.LayoutParams)holder.contentLayout.getLayoutParams();
        // MATCH_PARENT, so later layouts keep the full width reached by the animation.
        layoutparams.width = android.widget.RelativeLayout.LayoutParams.MATCH_PARENT;
        holder.contentLayout.setLayoutParams(layoutparams);
        holder.voicemailItem.setDurationVisible(true);
        holder.voicemailItem.playVoicemail();
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
        holder.timestampView.setVisibility(View.INVISIBLE);
        holder.voicemailItem.setDurationVisible(false);
    }
}
