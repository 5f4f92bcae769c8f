package com.galvidex.textfree.call.activities;

import android.os.Bundle;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;
import com.galvidex.textfree.call.fragments.DialpadFragment;

/**
 * Hosts the dialpad. The intent's extras become the fragment's arguments: "dial_intent_address"
 * fills in a number, "navigate_to_call_contact_address" calls that contact at once.
 */
public class DialpadActivity extends TFActivity implements DialpadFragment.Listener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialpad_activity);
        if (getSupportFragmentManager().findFragmentById(R.id.dialpad_fragment) == null)
        {
            DialpadFragment fragment = new DialpadFragment();
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().add(R.id.dialpad_fragment, fragment).commit();
        }
    }

    @Override
    public void onGetMinutesRequested()
    {
        startGetMinutesOrPoints();
    }
}
