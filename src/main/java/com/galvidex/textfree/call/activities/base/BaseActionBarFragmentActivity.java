/*
 * Base screen that sets the action bar title from its subclass and builds the options menu from a
 * shared main menu plus an optional subclass menu. Settings and help open their own screens, and
 * any other item goes first to onExtraMenuItemSelected and then to the superclass. A menu resource
 * of -1 means there is no extra menu.
 */
package com.galvidex.textfree.call.activities.base;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.HelpActivity;
import com.galvidex.textfree.call.activities.Options;
import com.galvidex.textfree.call.adlib.activities.AdlibMainFragmentActivity;

import app.core.AnalyticsEvent;
import app.core.UniqueIdHolder;

public abstract class BaseActionBarFragmentActivity extends AdlibMainFragmentActivity {

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        getSupportActionBar().setTitle(getActionBarTitle());
    }


    protected boolean shouldShowMainMenu() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When shouldShowMainMenu is false nothing is inflated here, and the superclass still
        // supplies the return value.
        if (shouldShowMainMenu()) {
            // Inflate the menu; this adds items to the action bar if it is present.
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.main_options, menu);

            // A getMenuResId of -1 means the subclass has no extra menu.
            if (getMenuResId() != -1) {
                inflater.inflate(getMenuResId(), menu);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Inflates only the given menu and returns the superclass's onCreateOptionsMenu result; it
     * doesn't check shouldShowMainMenu.
     */
    protected boolean inflateMenu(Menu menu, int menuId) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(menuId, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (shouldShowMainMenu()) {
            if (getMenuResId() != -1) {
                // With an extra menu present, every item except settings and help is made visible
                // on each prepare; those two keep their current visibility.
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (item.getItemId() != R.id.settings && item.getItemId() != R.id.help) { //Settings are special.
                        item.setVisible(true);
                    }
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.settings:
                //log analytics event
                AnalyticsEvent.named("Clicks on Settings")
                        .to(UniqueIdHolder.uniqueIdProvider).log();
                startActivity(new Intent(this, Options.class));
                return true;
            case R.id.help:
                startActivity(new Intent(this, HelpActivity.class));
                return false;
            default:
                // Extra items reach the subclass hook first, then the superclass.
                onExtraMenuItemSelected(item.getItemId());
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Supplies the title set in configureActionBar.
     */
    public abstract String getActionBarTitle();

    /**
     * Return -1 when there is no extra menu to inflate.
     */
    public abstract int getMenuResId();

    /**
     * Receives the id of any selected item other than settings and help.
     */
    public abstract void onExtraMenuItemSelected(int itemId);

}
