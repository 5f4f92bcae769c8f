package com.galvidex.textfree.call.activities;

import android.os.Bundle;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

import app.core.UpsellRegistrationFragment;

public class UpsellSubscriptionActivity extends TFActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upsell_subscription_activity_layout);

        // The support action bar can be null, so it is checked first.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().ˏ();
        }

        UpsellRegistrationFragment upsellRegistrationFragment = new UpsellRegistrationFragment();
        // All launch extras go to the fragment unchanged as its arguments.
        upsellRegistrationFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.upsell_subscription_fragment, upsellRegistrationFragment).commit();
    }

    @Override
    public void checkLoggedState()
    {
    }
}
