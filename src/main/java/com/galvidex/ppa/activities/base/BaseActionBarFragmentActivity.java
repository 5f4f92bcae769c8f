/*
 * Base activity that titles the action bar, builds a drawer toggle and fills the options menu with
 * the shared main items plus an optional subclass menu. Subclasses supply the title, the custom
 * menu id, the menu fragment type and a handler for custom item ids. setupDrawer creates the
 * toggle when the drawer is enabled, and configuration changes and item selections are then
 * forwarded to it. The drawer's menu fragment is told which menu to show through the ordinal of
 * getFragmentType, stored under "type".
 */
package com.galvidex.ppa.activities.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBarDrawerToggle;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.galvidex.ppa.R;
import com.galvidex.ppa.activities.Options;
import com.galvidex.ppa.adlib.activities.AdlibMainFragmentActivity;

import core.ActionBarDrawerListener;
import app.core.Analytics;
import core.AppUtils;
import core.MenuFragment;

public abstract class BaseActionBarFragmentActivity extends AdlibMainFragmentActivity {

    /**
     * Stays null when isDrawerEnabled returns false; onConfigurationChanged and
     * onOptionsItemSelected only reach it behind that same check, so isDrawerEnabled must return
     * the same value for the activity's whole lifetime.
     */
    public ActionBarDrawerToggle drawerToggle;

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        // The title is fetched from the subclass every time the action bar is configured.
        getSupportActionBar().setTitle(getActionBarTitle());
    }

    public abstract String getActionBarTitle();

    @Override
    protected void setupDrawer() {
        // The toggle below is built from getDrawerLayout, so the parent's drawer setup has to run
        // first.
        super.setupDrawer();
        if (isDrawerEnabled()) {

            drawerToggle = new ActionBarDrawerToggle(this, getSupportActionBar(), getDrawerLayout(),
                    R.drawable.menu_slide_bars, R.string.opened_drawer, R.string.closed_drawer);

            // Aligns the toggle's indicator with the drawer's current open or closed state.
            drawerToggle.syncState();

            // The listener goes into the list of drawer listeners, so it receives every drawer
            // event.
            addDrawerListener(new ActionBarDrawerListener(this));
        }
    }

    /**
     * Overriding this to false skips the toggle and its listener, and disables forwarding to it.
     */
    protected boolean isDrawerEnabled() {
        return true;
    }

    protected boolean isMenuEnabled() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The main items are always inflated before the custom ones, so the custom items come
        // after them.
        if (isMenuEnabled()) {
            MenuInflater inflater = getSupportMenuInflater();

            // MAIN
            inflater.inflate(R.menu.main_options, menu);

            // custom menu, if any
            if (getOptionsMenuId() != -1) {
                inflater.inflate(getOptionsMenuId(), menu);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only runs when a custom menu exists; while the drawer is open, every item except
        // settings and help is hidden, and they reappear once it closes.
        if (isMenuEnabled() && getOptionsMenuId() != -1) {
            for (int i = 0; i < menu.size(); ++i) {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() != R.id.settings && item.getItemId() != R.id.help) {
                    //we do not want to hide the settings button
                    item.setVisible(!isMenuOpen());
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (isDrawerEnabled()) {
            // dispatch to drawer toggle
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings and help are handled here and return true, so neither reaches handleMenuItem or
        // the toggle.
        switch (item.getItemId()) {

            case R.id.settings:
                AppUtils.trackEvent("Clicks on Settings", "", 1);
                Analytics.trackPage(getFragmentType());
                startActivity(new Intent(this, Options.class));
                return true;

            case R.id.help:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.getHelpUrl())));
                return true;
        }

        // handle custom menu items
        handleMenuItem(item.getItemId());
        // handleMenuItem has already seen every other id, including the home icon, and its outcome
        // does not stop the toggle from also getting the event.
        if (isDrawerEnabled()) {
            // pass the event to ActionBarDrawerToggle, if it returns true, then it has handled the app
            // icon touch event
            if (drawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the menu resource id of the custom options menu
     *
     * @return the menu resource id, or -1 if there is none
     */
    protected abstract int getOptionsMenuId();

    @Override
    protected SherlockFragment createMenuFragment() {
        // A capacity of 1 fits the single entry; because the ordinal is passed, reordering the
        // MenuType constants changes the value the fragment receives.
        Bundle menuArgs = new Bundle(1);
        menuArgs.putInt("type", getFragmentType().ordinal());
        MenuFragment fragment = new MenuFragment();
        fragment.setArguments(menuArgs);
        return fragment;
    }

    public abstract MenuFragment.MenuType getFragmentType();

    protected abstract void handleMenuItem(int id);
}
