/*
 * Hosts one purchase fragment with the action bar hidden. It picks the fragment type from the
 * launching intent and gives it the intent's extras as arguments.
 */
package com.galvidex.textfree.call.activities;

import android.os.Bundle;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

import android.support.v4.app.Fragment;

import com.galvidex.textfree.call.fragments.PurchaseFragment;

import app.core.UpsellRegistrationFragment;

public class UpsellSubscriptionActivity extends TFActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upsell_subscription_activity_layout);

        // getSupportActionBar returns null when the theme provides no action bar, so hide is
        // guarded.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }

        // The purchase screen (AppConfig's purchase intent, which names the product) shows
        // PurchaseFragment; the post-signup upsell (purchase_type) shows UpsellRegistrationFragment.
        Fragment upsellRegistrationFragment = getIntent().hasExtra(PurchaseFragment.EXTRA_PRODUCT_SKU)
                ? new PurchaseFragment() : new UpsellRegistrationFragment();
        // All extras are forwarded, so whichever fragment is chosen reads its own keys from the
        // same bundle.
        upsellRegistrationFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.upsell_subscription_fragment, upsellRegistrationFragment).commit();
    }

    @Override
    public void checkLoggedState()
    {
    }
}
