/*
 * Listener that runs once, on the coach mark's first global layout. It detaches itself, positions
 * the mark against the activity's content view and raises it above its siblings. It then posts
 * CoachMarkDismissTask to set the elevation and plays the entry animation if there is one.
 */
package app.core;

import android.animation.Animator;
import android.view.ViewTreeObserver;

import com.galvidex.textfree.call.fragments.CoachMarkFragment;
import com.galvidex.textfree.call.ui.CoachMark;

/**
 * OnGlobalLayoutListener for coach marks that positions the coach mark once it is laid out and starts its entry
 * animation.
 */
public class CoachMarkLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final CoachMarkFragment fragment;
    final CoachMark coachMark;

    public CoachMarkLayoutListener(final CoachMarkFragment fragment, CoachMark coachMark) {
        this.fragment = fragment;
        this.coachMark = coachMark;
    }

    @Override
    public void onGlobalLayout() {
        // Removing itself first limits the placement to one pass; later layouts would otherwise
        // reposition and re-animate the mark.
        this.coachMark.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        coachMark.onTargetClicked(fragment.getActivity().findViewById(android.R.id.content));
        coachMark.bringToFront();
        AppConfig.ContentValuesHelper.post(new CoachMarkDismissTask(this));
        final Animator animator = this.coachMark.createEntryAnimator();
        // A null animator means the mark appears without animation.
        if (animator != null) {
            animator.start();
        }
    }
}
