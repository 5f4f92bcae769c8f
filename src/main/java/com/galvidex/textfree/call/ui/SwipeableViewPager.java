/*
 * ViewPager whose paging by swipe can be switched off with setSwipeable while the pages stay
 * interactive.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeableViewPager extends ViewPager {

	public SwipeableViewPager(Context context) {
		super(context);
	}

	public SwipeableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private boolean swipeable = true;

	public void setSwipeable(boolean swipeable) {
		this.swipeable = swipeable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When disabled, touches are consumed without paging.
		return (!swipeable) ? true : super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled, touches are never intercepted, so they reach the page's child views.
		return (swipeable) ? super.onInterceptTouchEvent(ev) : false;
	}
}
