/*
 * Chat bubble for a voicemail that widens to full size before playing. bind records the item's id
 * and played status and hands cursor data to the ConversationVoicemailItem. When that item asks to
 * play, onPlayRequested either plays at once or first runs a 400 ms WidthAnimation on the content
 * and mask views. That animation's WidthAnimationListener makes the width permanent and starts
 * playback. Clicking a voicemail bound as unplayed marks it played and refreshes the stored item
 * on a background task.
 */
package app.core;

import android.database.Cursor;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.ui.conversation.ConversationVoicemailItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VoicemailBubbleHolder extends BaseMaskedViewHolder
    implements ConversationVoicemailItem.PlaybackCallback
{

    /**
     * The smaller of screen width and height, computed once in the static block; a mask exactly
     * this wide counts as already expanded.
     */
    private static final int maxBubbleWidth;
    long voicemailId;
    ConversationVoicemailItem voicemailItem;
    private ImageView playedIndicator;
    /**
     * Played status from the last bind; onVoicemailClicked does not change it, so it keeps its
     * bound value until the next bind.
     */
    private boolean played;

    public VoicemailBubbleHolder(View v)
    {
        super(v);
        voicemailItem = (ConversationVoicemailItem)v.findViewById(com.galvidex.ppa.R.id.voice_mail_item);
        playedIndicator = (ImageView)v.findViewById(com.galvidex.ppa.R.id.iv_voicemail_played_indicator);
        // The content starts at the displayMode width; WidthAnimationListener later switches it to
        // MATCH_PARENT.
        android.widget.RelativeLayout.LayoutParams layoutparams = (android.widget.RelativeLayout.LayoutParams)contentLayout.getLayoutParams();
        layoutparams.width = displayMode;
        contentLayout.setLayoutParams(layoutparams);
    }

    @Override
    public void bind(Cursor cursor, boolean flag, boolean isSeparatorVisible)
    {
        super.bind(cursor, flag, isSeparatorVisible);
        // The flag parameter is overwritten with the played status, the inverse of isVoicemail().
        flag = !isVoicemail();
        played = flag;
        voicemailItem.bindVoicemail(cursor.getPosition(), ConversationColumns.getAddress(cursor), ConversationColumns.getTimestamp(cursor), flag, this);
        voicemailItem.setPlayedStatus(flag);
        // The played indicator is GONE when flag is true, VISIBLE otherwise.
        byte visibility;
        if (flag)
            visibility = View.GONE;
        else
            visibility = View.VISIBLE;
        playedIndicator.setVisibility(visibility);
        voicemailId = ConversationColumns.getId(cursor);
    }

    @Override
    protected void updateLayoutWithoutSeparator()
    {
        maskView.setBackgroundResource(com.galvidex.ppa.R.drawable.simple_bubble_mask_left);
        // Between consecutive bubbles, the top padding is padding_small and there is no bottom
        // padding.
        int i = (int)TFApplication.getInstance().getApplicationContext().getResources().getDimension(com.galvidex.ppa.R.dimen.padding_small);
        itemView.setPadding(largePadding, i, largePadding, 0);
    }

    @Override
    protected void updateLayoutWithSeparator()
    {
        maskView.setBackgroundResource(com.galvidex.ppa.R.drawable.bubble_mask_left);
        int i;
        // No top padding when the day separator is visible, padding_large otherwise.
        if (daySeparatorView.getVisibility() == View.VISIBLE)
            i = 0;
        else
            i = (int)TFApplication.getInstance().getApplicationContext().getResources().getDimension(com.galvidex.ppa.R.dimen.padding_large);
        itemView.setPadding(largePadding, i, largePadding, 0);
    }

    @Override
    public void onPlayRequested()
    {
        // The comparison is exact, so any other mask width, wider or narrower, runs the animation
        // first; playback then starts from WidthAnimationListener instead of here.
        if (maskView.getWidth() != maxBubbleWidth)
        {
            animateWidth();
            return;
        } else
        {
            voicemailItem.playVoicemail();
            return;
        }
    }

    @Override
    public void onVoicemailClicked()
    {
        playedIndicator.setVisibility(View.GONE);
        if (!played)
        {
            voicemailItem.setPlayedStatus(true);
            // Only the stored item refresh runs in the background; the indicator and the item view
            // are updated in place first.
            AppConfig.BackgroundTasks.executeAsync(new PlayedStatusRunnable(this), "Update voicemail played status");
        }
    }

    private void animateWidth()
    {
        ArrayList arraylist = new ArrayList();
        arraylist.add(contentLayout);
        arraylist.add(maskView);
        // Animates from the content's current width to maxBubbleWidth, for example 600 to 1080 px
        // on a 1080 by 1920 screen.
        WidthAnimation widthanimation = new WidthAnimation(arraylist, contentLayout.getWidth(), maxBubbleWidth);
        widthanimation.setDuration(400L);
        widthanimation.setInterpolator(new DecelerateInterpolator());
        widthanimation.setAnimationListener(new WidthAnimationListener(this));
        // Started on the content layout only; the mask follows because WidthAnimation lays out
        // every view in its list.
        contentLayout.startAnimation(widthanimation);
    }

    static 
    {
        maxBubbleWidth = Math.min(AppConfig.ViewHelpers.getScreenWidth(), AppConfig.ViewHelpers.getScreenHeight());
    }

    // Nested Types
    public class WidthAnimation extends Animation
    {

        /**
         * Target minus start; negative when the bubble shrinks.
         */
        int widthDelta;
        List<View> views;
        int targetWidth;
        int startWidth;

        public WidthAnimation(List<View> ll, int i, int j)
        {
            views = ll;
            targetWidth = j;
            startWidth = i;
            widthDelta = j - i;
        }

        /**
         * Before the end, lays each view out directly at the start width plus the elapsed fraction
         * of the delta, bypassing measurement; start 600, delta 480 and fraction 0.5 give width
         * 840. At fraction 1 it requests a normal layout instead, leaving the final size to the
         * layout params.
         */
        protected void applyTransformation(float f, Transformation transformation)
        {
            if (f < 1.0F)
            {
                int i = (int)(f * (float)widthDelta);
                View view;
                for (Iterator iterator = views.iterator(); iterator.hasNext(); view.layout(view.getLeft(), view.getTop(), view.getLeft() + (i + startWidth), view.getBottom()))
                    view = (View)iterator.next();

            } else
            {
                View view;
                for (Iterator iterator = views.iterator(); iterator.hasNext(); view.requestLayout())
                    view = (View)iterator.next();

                return;
            }
        }

        /**
         * Tells the framework that this animation changes view bounds, not just the drawing
         * transform.
         */
        public boolean willChangeBounds()
        {
            return true;
        }
    }

}
