package com.galvidex.textfree.call.ui;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvidex.ppa.R;

/**
 * Base class for informational pop-ups with pointing targets
 *
 */
public abstract class CoachMark extends RelativeLayout implements View.OnClickListener {
    private CoachMarkCloseListener closeListener;

    public CoachMark(Context context) {
        super(context);
        inflateLayout(context);
    }

    public CoachMark(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public CoachMark(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    protected abstract int getLayoutResId();

    /**
     * Unique ID of the coach mark.
     */
    public abstract int getCoachMarkId();

    /**
     * Shows the coach mark.
     */
    public abstract void show();

    /**
     * Test whether or not a coach mark should be shown
     *
     * @return True if it should be displayed
     */
    public abstract boolean shouldShow();

    /**
     * Called when the target view has been clicked.
     *
     * @param view view that was clicked
     */
    public abstract void onTargetClicked(View view);

    public void setCoachMarkCloseListener(CoachMarkCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Creates the animator to be executed when the coach mark is made visible.
     */
    public abstract Animator createEntryAnimator();

    /**
     * Runs from the superclass constructor, before subclass fields are set. getLayoutResId must
     * therefore not rely on subclass instance state. The layout must also contain
     * ib_close_coach_mark, or the listener call fails.
     */
    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(getLayoutResId(), this);
        findViewById(R.id.ib_close_coach_mark).setOnClickListener(this);
    }

    public static interface CoachMarkCloseListener {

    }
}
