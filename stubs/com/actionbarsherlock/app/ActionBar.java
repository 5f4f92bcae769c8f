// Stand-in for ActionBarSherlock's com.actionbarsherlock.app.ActionBar (the action bar the activity hands out).
package com.actionbarsherlock.app;

import android.graphics.drawable.Drawable;

public abstract class ActionBar {

    public abstract void setTitle(CharSequence title);

    public abstract void setDisplayHomeAsUpEnabled(boolean showHomeAsUp);

    public abstract void setHomeButtonEnabled(boolean enabled);

    public abstract void setBackgroundDrawable(Drawable drawable);

    public abstract void setIcon(int resId);

    public abstract void setHomeAsUpIndicator(Drawable indicator);
}
