/*
 * Detects the soft keyboard opening and closing during measurement. Each onMeasure compares the
 * bottom of the visible window frame with the display height, and when the derived state changes
 * it notifies the hosting ListenerActivity through handleEvent and setKeyboardOpen. The view's
 * context must be a ListenerActivity, since getContext() is cast to it.
 */
package com.galvidex.common.input;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.galvidex.common.activities.base.ListenerActivity;

import app.core.AppLogger;

public class ObservableView extends View {

	/**
	 * 0 before any measurement, 1 when open, 2 when closed; starting at 0 makes the first
	 * measurement always report a state.
	 */
	private int keyboardState = 0;

	public ObservableView(Context context) {
		super(context);
	}

	public ObservableView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public ObservableView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context,attributeSet,defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Rect rect = new Rect();
		getWindowVisibleDisplayFrame(rect);

		if( rect.bottom > 0 ){
			final ListenerActivity baseActivity = (ListenerActivity)getContext();
			final int decorViewBottom = baseActivity.getWindow().getWindowManager().getDefaultDisplay().getHeight();
			AppLogger.getLogger().info("rect / decor: " + rect.bottom + " / " + decorViewBottom);
			boolean keyboardOpen = (rect.bottom != decorViewBottom);
			int state = 0;
			if( keyboardOpen ) state = 1;
			else state = 2;
			if( state != keyboardState ){
				keyboardState = state;
				if( keyboardState == 1 ){
					baseActivity.handleEvent(1032);
					baseActivity.setKeyboardOpen(true);
				} else {
					baseActivity.handleEvent(1033);
					baseActivity.setKeyboardOpen(false);
				}
			}

		}
	}
}
