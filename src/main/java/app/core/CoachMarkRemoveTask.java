/*
 * Runnable that takes a coach mark view out of the toolbar content layout and then has the
 * fragment set its current coach mark.
 */
package app.core;

import android.widget.RelativeLayout;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.fragments.CoachMarkFragment;
import com.galvidex.textfree.call.ui.CoachMark;

public class CoachMarkRemoveTask implements Runnable {
    final CoachMarkFragment fragment;
    final CoachMark coachMark;

    public CoachMarkRemoveTask(final CoachMarkFragment fragment, final CoachMark coachMark) {
        this.fragment = fragment;
        this.coachMark = coachMark;
    }

    @Override
    public void run() {
        ((RelativeLayout) fragment.getActivity().findViewById(R.id.rl_toolbar_content)).removeView(coachMark);
        // Runs only after the view has left the layout, so the fragment works from the updated
        // state.
        fragment.setCurrentCoachMark();
    }
}
