/*
 * Runnable that sets the coach mark's elevation from a dimension resource; CoachMarkLayoutListener
 * posts it after placing the mark.
 */
package app.core;

import android.annotation.TargetApi;

import com.galvidex.ppa.R;

class CoachMarkDismissTask implements Runnable {
    final CoachMarkLayoutListener owner;

    CoachMarkDismissTask(final CoachMarkLayoutListener layoutListener) {
        owner = layoutListener;
    }

    @Override
    @TargetApi(21)
    public void run() {
        // setElevation needs API 21, hence the TargetApi annotation.
        this.owner.coachMark.setElevation(this.owner.fragment.getResources().getDimension(R.dimen.padding_xsmall_small));
    }
}
