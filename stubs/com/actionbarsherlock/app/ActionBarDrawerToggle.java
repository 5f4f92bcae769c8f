// Stand-in for the ActionBarSherlock add-on com.actionbarsherlock.app.ActionBarDrawerToggle: ties the home button to a DrawerLayout.
package com.actionbarsherlock.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.actionbarsherlock.view.MenuItem;

public class ActionBarDrawerToggle {
    private final Activity activity;
    private final ActionBar actionBar;
    private final DrawerLayout drawerLayout;
    private final int drawerImageResource;

    public ActionBarDrawerToggle(Activity activity, ActionBar actionBar, DrawerLayout drawerLayout,
            int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.activity = activity;
        this.actionBar = actionBar;
        this.drawerLayout = drawerLayout;
        this.drawerImageResource = drawerImageRes;
    }

    /** Shows the drawer image as the home indicator. */
    public void syncState() {
        actionBar.setHomeAsUpIndicator(activity.getResources().getDrawable(drawerImageResource));
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    /** Opens or closes the drawer when the home button is pressed; other items are not handled. */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return false;
    }
}
