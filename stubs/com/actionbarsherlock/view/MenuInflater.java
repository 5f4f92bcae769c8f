// Stand-in for ActionBarSherlock's com.actionbarsherlock.view.MenuInflater (fills a Menu from a menu resource).
package com.actionbarsherlock.view;

public abstract class MenuInflater {

    public abstract void inflate(int menuRes, Menu menu);
}
