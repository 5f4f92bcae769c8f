// Stand-in for ActionBarSherlock's com.actionbarsherlock.view.Menu (an options menu).
package com.actionbarsherlock.view;

public interface Menu {

    int size();

    MenuItem getItem(int index);

    MenuItem findItem(int id);
}
