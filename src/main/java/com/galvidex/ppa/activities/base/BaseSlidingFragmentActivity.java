/*
 * Activity base that puts a drawer layout in as the real content view. The layout's content frame
 * holds the subclass's views, and its drawer frame holds a menu fragment. onCreate runs a fixed
 * order: inflate the drawer layout, create the listener list, call setupDrawer, then show the
 * initial fragment. One DrawerEventDispatcher is the drawer's only listener and forwards each
 * event to every registered listener, in the order they were added.
 */
package com.galvidex.ppa.activities.base;

import com.galvidex.textfree.call.activities.base.TFActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.galvidex.ppa.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSlidingFragmentActivity extends TFActivity {

    private DrawerLayout drawerLayout;
    private FrameLayout contentFrame;
    /**
     * Must exist before setupDrawer runs, because subclass overrides of setupDrawer call
     * addDrawerListener.
     */
    private List<DrawerLayout.DrawerListener> listeners;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the parent directly, because this class's own setContentView overloads write into
        // contentFrame, which is not looked up until setupDrawer runs.
        super.setContentView(R.layout.drawer_layout);
        listeners = new ArrayList<DrawerLayout.DrawerListener>();
        setupDrawer();
        // A null saved state means the activity is being created for the first time, not restored.
        showInitialFragment(savedInstanceState == null);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with no parent and then goes through the View overload, so layout ids also end
        // up inside the content frame.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // Replaces whatever content was there before; contentFrame must already be set by
        // setupDrawer.
        contentFrame.removeAllViews();
        contentFrame.addView(view);
    }

    protected DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    protected void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        // The drawer accepts only one listener here, so the dispatcher fans its events out to the
        // list.
        drawerLayout.setDrawerListener(new DrawerEventDispatcher());
    }

    protected abstract SherlockFragment createMenuFragment();

    /**
     * On recreation the fragment manager restores the earlier menu fragment, so adding one again
     * is skipped.
     */
    protected void showInitialFragment(boolean isFirstCreation) {
        // Create menu fragment
        if (isFirstCreation) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.drawer_frame, createMenuFragment());
            ft.commit();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // handle a request to hide the sliding menu
        if (intent != null && intent.hasExtra("hide_slidig_menu")) {
            if (intent.getBooleanExtra("hide_slidig_menu", false)) {
                if (getDrawerLayout().isDrawerOpen(getDrawerGravity())) {
                    getDrawerLayout().closeDrawer(getDrawerGravity());
                }
            }
        }
    }

    /**
     * Duplicates are not checked, so a listener added twice is called twice per event.
     */
    public void addDrawerListener(DrawerLayout.DrawerListener listener) {
        listeners.add(listener);
    }

    public boolean isMenuOpen() {
        return getDrawerLayout().isDrawerOpen(getDrawerGravity());
    }

    /**
     * Left by default; overriding it changes every open, close and isMenuOpen check together.
     */
    protected int getDrawerGravity() {
        return Gravity.LEFT;
    }

    public void openDrawer() {
        getDrawerLayout().openDrawer(getDrawerGravity());
    }


    /**
     * Null entries in the list are skipped rather than called.
     */
    class DrawerEventDispatcher implements DrawerLayout.DrawerListener {

        private DrawerEventDispatcher() {
        }

        @Override
        public void onDrawerClosed(View v) {
            for (DrawerLayout.DrawerListener listener : listeners) {
                if (listener != null) {
                    listener.onDrawerClosed(v);
                }
            }
        }

        @Override
        public void onDrawerOpened(View v) {
            for (DrawerLayout.DrawerListener listener : listeners) {
                if (listener != null) {
                    listener.onDrawerOpened(v);
                }
            }

        }

        @Override
        public void onDrawerSlide(View v, float val) {
            for (DrawerLayout.DrawerListener listener : listeners) {
                if (listener != null) {
                    listener.onDrawerSlide(v, val);
                }
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            for (DrawerLayout.DrawerListener listener : listeners) {
                if (listener != null) {
                    listener.onDrawerStateChanged(newState);
                }
            }
        }
    }
}
