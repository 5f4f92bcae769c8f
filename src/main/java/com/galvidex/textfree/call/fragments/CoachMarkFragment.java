/*
 * Keeps a FIFO queue of coach marks and shows only its head inside the activity's
 * rl_toolbar_content layout. When the head is removed or closed, the next mark that should still
 * show is attached; once the queue is empty, the host's onNoCoachMarksLeft is called. Resume
 * attaches the head and pause detaches it without dequeuing, so the same mark reappears. Removals
 * and advances after a close are deferred through runSafely tasks.
 */
package com.galvidex.textfree.call.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.ui.CoachMark;

import java.util.Iterator;
import java.util.LinkedList;

import app.core.BaseFragment;
import app.core.BuildFlags;
import app.core.ComponentAnnotation;
import app.core.CoachMarkAdvanceTask;
import app.core.CoachMarkLayoutListener;
import app.core.CoachMarkRemoveTask;
import app.core.DebugChecksBase;

/**
 * Fragment for displaying coach marks.
 */
@ComponentAnnotation
public class CoachMarkFragment extends BaseFragment implements CoachMark.CoachMarkCloseListener {

    /**
     * The head is the mark on screen. The list is created in onCreate, so addCoachMark must not
     * run before it.
     */
    public LinkedList<CoachMark> coachMarkList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DebugChecksBase.checkArgument(BuildFlags.DEBUG && activity instanceof CoachMarkHost,
                "parent activity doesn't implement " + CoachMarkHost.class.getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coachMarkList = new LinkedList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        setCurrentCoachMark();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideCurrentCoachMark();
    }

    public void addCoachMark(CoachMark coachMark) {
        // Only coach marks that should be shown are queued
        if (coachMark == null || !coachMark.shouldShow()) {
            return;
        }
        // Routes the mark's close button back to onCoachMarkCloseButtonClicked.
        coachMark.setCoachMarkCloseListener(this);
        coachMarkList.add(coachMark);
    }

    /**
     * Adds the current coachMark to the layout.
     */
    public final void setCurrentCoachMark() {
        if (coachMarkList.isEmpty()) {
            ((CoachMarkHost)getActivity()).onNoCoachMarksLeft();
            return;
        }

        CoachMark coachMark = coachMarkList.peek();

        // A mark whose shouldShow turned false after queuing is dropped and the next one tried
        // recursively: the queue [A(no), B(yes)] drops A and attaches B.
        if (coachMark.shouldShow()) {
            ViewTreeObserver observer = coachMark.getViewTreeObserver();
            // The layout listener is registered before the view is attached, so it sees the first
            // layout pass.
            observer.addOnGlobalLayoutListener(new CoachMarkLayoutListener(this, coachMark));

            RelativeLayout mainParent = (RelativeLayout) getActivity().findViewById(R.id.rl_toolbar_content);
            mainParent.addView(coachMark);
        } else {
            coachMarkList.remove();
            setCurrentCoachMark();
        }
    }

    /**
     * Removes the current coachMark from the layout.
     */
    public final void removeCurrentCoachMark() {
        if (coachMarkList.isEmpty()) {
            return;
        }

        RelativeLayout mainParent = (RelativeLayout) getActivity().findViewById(R.id.rl_toolbar_content);
        // remove() dequeues the head, and the same object is taken out of the layout.
        mainParent.removeView(coachMarkList.remove());

        // The current coachMark has been removed, display next one if exists.
        setCurrentCoachMark();
    }

    /**
     * Removes a coachMark from the queue.
     *
     * @param coachMarkId - coachmark ID to be removed from queue.
     * @return - whether the provided coachMarkId was found in the queue and removed
     */
    public boolean removeCoachMark(int coachMarkId) {
        if (coachMarkList.isEmpty()) {
            return false;
        }

        boolean result = false;
        Iterator<CoachMark> iterator = coachMarkList.iterator();
        while (iterator.hasNext()) {
            CoachMark coachMark = iterator.next();

            if (coachMark.getCoachMarkId() == coachMarkId) {
                coachMark.show();
                // The head is read before iterator.remove so it can be compared; a removal task is
                // scheduled only when the removed mark is the one on screen.
                CoachMark currentCoachMark = coachMarkList.peek();
                iterator.remove();

                if (currentCoachMark == coachMark) {
                    runSafely(new CoachMarkRemoveTask(this, coachMark));
                }
                // The loop keeps going, so every queued mark with this id is removed, not just the
                // first.
                result = true;
            }
        }
        return result;
    }

    public void onCoachMarkCloseButtonClicked(CoachMark coachMark) {
        if (coachMark != null) {
            coachMark.show();
        }
        runSafely(new CoachMarkAdvanceTask(this));
    }

    private void hideCurrentCoachMark() {
        if (coachMarkList.isEmpty()) {
            return;
        }

        RelativeLayout mainParent = (RelativeLayout) getActivity().findViewById(R.id.rl_toolbar_content);
        // peek, not remove: the mark stays queued and is reattached by setCurrentCoachMark in
        // onResume.
        mainParent.removeView(coachMarkList.peek());
    }

    public static final int SALESFORCE_COACHMARK_IDENTIFIER = 1;

    public interface CoachMarkHost {
        void onNoCoachMarksLeft();
    }
}
