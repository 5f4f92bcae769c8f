/*
 * Hosts the layout's GetMinutesFragment and lets it handle completed request messages before the
 * base activity does. The fragment is looked up once in onCreate. When the layout holds no
 * GetMinutesFragment, the field stays null and every success message goes straight to the
 * superclass.
 */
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
public class GetMinutes extends BaseActionBarFragmentActivity implements GetMinutesFragment.MinutesCallback {

    private GetMinutesFragment minutesFragment;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_minutes_activity);

        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.get_minutes_fragment);
        if (frag instanceof GetMinutesFragment) {
            minutesFragment = (GetMinutesFragment) frag;
        }
    }

    /**
     * Returning -1, together with hasNavigationTabs returning false, means no tab is selected.
     */
    protected int getSelectedTabIndex() {
        return -1;
    }

    @Override
    public void onExtraMenuItemSelected(final int menuRes) {
        // do nothing
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.get_minutes);
    }

    @Override
    public int getMenuResId() {
        // No menu beyond the main options.
        return -1;
    }

    protected boolean hasNavigationTabs() {
        return false;
    }

    @Override
    public void onDialogButton(final int buttonId, final DialogFragment dialog) {
        // Dialog button presses are passed unchanged to the base class handler.
        super.onDialogButtonClick(buttonId, dialog);
    }

    @Override
    public boolean onMessage(final Message response) {
        return false;
    }

    @Override
    public boolean onSuccessMessage(final Message completedRequest) {
        // If the fragment returns true, the message counts as handled and the base class never
        // sees it. A false result or a null fragment falls back to super.onSuccessMessage.
        Boolean timerReset = false;

        if (minutesFragment != null) {
            timerReset = minutesFragment.handleMessage(completedRequest);
        }

        return timerReset ? timerReset : super.onSuccessMessage(completedRequest);
    }

}
