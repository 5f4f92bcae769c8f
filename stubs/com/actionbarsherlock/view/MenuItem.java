// Stand-in for ActionBarSherlock's com.actionbarsherlock.view.MenuItem (an options menu item).
package com.actionbarsherlock.view;

public interface MenuItem {

    int getItemId();

    MenuItem setVisible(boolean visible);

    MenuItem setEnabled(boolean enabled);
}
