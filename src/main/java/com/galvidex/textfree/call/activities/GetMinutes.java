package com.galvidex.textfree.call.activities;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.BaseActionBarFragmentActivity;

import app.core.GetMinutesFragment;

/**
 * Class for managing Get Minutes Activity.
 */
public class GetMinutes extends BaseActionBarFragmentActivity implements GetMinutesFragment.Listener {

    private GetMinutesFragment minutesFragment;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_minutes_activity);

        // The fragment comes from the layout. If that id does not resolve to a GetMinutesFragment,
        // the field stays null and every success message goes straight to the superclass.
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.get_minutes_fragment);
        if (frag instanceof GetMinutesFragment) {
            minutesFragment = (GetMinutesFragment) frag;
        }
    }

    @Override
    protected int getSelectedTabIndex() {
        // -1 selects no navigation tab.
        return -1;
    }

    @Override
    protected void onActionClicked(final int menuRes) {
        // do nothing
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.get_minutes);
    }

    @Override
    protected boolean hasNavigationTabs() {
        return false;
    }

    @Override
    public void onFragmentDialogButtonClick(final int buttonId, final DialogFragment dialog) {
        super.onDialogButtonClick(buttonId, dialog);
    }

    @Override
    public boolean onFragmentMessage(final Message response) {
        return false;
    }

    @Override
    public boolean onSuccessMessage(final Message completedRequest) {
        Boolean timerReset = false;

        if (minutesFragment != null) {
            timerReset = minutesFragment.handleSuccessMessage(completedRequest);
        }

        // The fragment handles the message first. The superclass is asked only when the fragment
        // returns false.
        return timerReset ? timerReset : super.onSuccessMessage(completedRequest);
    }

}
