/*
 * When an animation on a call log row ends, hides the progress bar, then either plays the supplied
 * animators backwards or, if none were given, just refreshes the row's options.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

class ReverseAnimationListener extends AnimatorListenerAdapter
{

    final CallLogViewHolder holder;
    /**
     * Animators to play backwards; every element must be an ObjectAnimator or the cast in
     * onAnimationEnd throws. Null selects the refresh path.
     */
    final ArrayList animators;

    ReverseAnimationListener(CallLogViewHolder calllogviewholder, ArrayList arraylist)
    {
        holder = calllogviewholder;
        animators = arraylist;
    }

    public void onAnimationEnd(Animator animator)
    {
        // INVISIBLE keeps the progress bar's space in the layout.
        holder.progressBar.setVisibility(View.INVISIBLE);
        if (animators != null)
        {
            for (Iterator iterator = animators.iterator(); iterator.hasNext();)
            {
                ObjectAnimator objectanimator = (ObjectAnimator)iterator.next();
                // The hold-to-call label's start delay is cleared so that it reverses at once,
                // together with the others.
                if (objectanimator.getTarget() == holder.holdToCallLabel)
                    objectanimator.setStartDelay(0L);
                objectanimator.reverse();
            }

        } else
        {
            holder.refreshOptions();
        }
    }
}
