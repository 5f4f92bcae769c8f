package app.core;

import com.galvidex.textfree.call.fragments.CoachMarkFragment;

/**
 * Moves on to the next coach mark, or tells the activity when the last one is done.
 */
public class CoachMarkAdvanceTask implements Runnable {
    final CoachMarkFragment fragment;

    public CoachMarkAdvanceTask(final CoachMarkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // If more than one mark remains, drop the current one. The last mark reports completion
        // instead, so the hosting activity must implement CoachMarkHost or the cast throws.
        if (fragment.coachMarkList.size() > 1) {
            fragment.removeCurrentCoachMark();
        } else {
            ((CoachMarkFragment.CoachMarkHost) fragment.getActivity()).onNoCoachMarksLeft();
        }
    }
}
