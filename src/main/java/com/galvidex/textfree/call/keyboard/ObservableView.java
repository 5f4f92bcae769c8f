/*
 * Detects whether the soft keyboard is showing, and how tall it is, by comparing this view's
 * measured height and screen top with the display's vertical size. Each measure, and each layout
 * that moves the view vertically, runs measureKeyboard, which updates the state and notifies the
 * registered listeners. The screen top and height figures are static, so all instances share them,
 * while the visibility state and listener lists belong to each view.
 */
package com.galvidex.textfree.call.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import app.core.AppLogger;

/**
 * An invisible view used for detecting keyboard visibility/height
 *
 */
public class ObservableView extends View {

	public interface KeyboardVisibilityListener {

		void onVisibilityChanged(boolean isVisible);
	}

	public interface KeyboardHeightListener {

		void onHeightChanged();
	}

	/**
	 * Last top position of a view when the screen was measured
	 */
	private static int screenTop;

	/**
	 * Gap left below the view while the keyboard is hidden; -1 until the first hidden measurement
	 * sets it, and it is not changed after that.
	 */
	private static int closedHeight = -1;

	private static int keyboardHeight;

	/**
	 * Keyboard height from the previous measurement, used to report height changes only when the
	 * value differs.
	 */
	private static int lastKeyboardHeight;

	/**
	 * Keyboard state, can be either closed or opened
	 */
	private int keyboardState = 0;

	private List<KeyboardVisibilityListener> visibilityListeners = new ArrayList<>();

	private List<KeyboardHeightListener> heightListeners = new ArrayList<>();

	public ObservableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ObservableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableView(Context context) {
		super(context);
	}

	public int getKeyboardHeight() {
		return keyboardHeight;
	}

	public boolean isKeyboardVisible() {
		return keyboardState == Configuration.KEYBOARDHIDDEN_NO;
	}

	public void addVisibilityListener(KeyboardVisibilityListener listener) {
		visibilityListeners.add(listener);
	}

	public void addHeightListener(KeyboardHeightListener listener) {
		heightListeners.add(listener);
	}

	private void notifyVisibilityChanged() {
		for (KeyboardVisibilityListener visibilityListener : visibilityListeners) {
			if (visibilityListener != null) {
				visibilityListener.onVisibilityChanged(keyboardState == Configuration.KEYBOARDHIDDEN_NO);
			}
		}
	}

	private void notifyHeightChanged() {
		for (KeyboardHeightListener heightListener : heightListeners) {
			if (heightListener != null) {
				heightListener.onHeightChanged();
			}
		}
	}

	private boolean forceFullScreen;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureKeyboard();
	}

	@Override
	public void layout(int l, int t, int r, int b) {
		super.layout(l, t, r, b);

		int[] position = new int[2];
		getLocationOnScreen(position);
		// onMeasure already covers size changes, so a layout only needs a new measurement when the
		// view's top has moved.
		if (position[1] != screenTop) {
			measureKeyboard();
		}
	}

	@SuppressLint("NewApi")
	private void measureKeyboard() {

		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		int screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		boolean isTablet = (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		// Minimum share of the screen, in percent, that the view must leave uncovered to count as
		// the keyboard being shown: 20 for large or xlarge screens in portrait, 30 otherwise.
		int minKeyboardHeight = isTablet ? isPortrait ? 20 : 30 : 30;
		int screenSize;

		// getRealSize may be missing on older platforms; the NoSuchMethodError fallback uses the
		// older width and height getters.
		try {
			display.getRealSize(size);

			// Picks the display side that runs vertically for the current orientation.
			if (isPortrait) {
				screenSize = Math.max(size.x, size.y);
			} else {
				screenSize = Math.min(size.x, size.y);
			}
		} catch (NoSuchMethodError e) {
			if (isPortrait) {
				screenSize = Math.max(display.getWidth(), display.getHeight());
			} else {
				screenSize = Math.min(display.getWidth(), display.getHeight());
			}
		}

		int newSize = getMeasuredHeight();

		int[] positionOnScreen = new int[2];
		getLocationOnScreen(positionOnScreen);
		screenTop = positionOnScreen[1];

		// With forced full screen, a view below the screen top is not measured; only screenTop is
		// updated.
		if (forceFullScreen && screenTop > 0) {
			return;
		}

		if (newSize > 0) {
			int newState;

			// Example: screen 1920, view 1000, top 75, closedHeight 145 gives 920*100/1920 = 47,
			// which is at least 30, so the keyboard is shown with height 1920-1000-75-145 = 700.
			int divide = (screenSize - newSize) * 100 / screenSize;
			if (divide >= minKeyboardHeight) {
				// Keyboard is shown
				keyboardHeight = screenSize - newSize - screenTop - closedHeight;
				newState = Configuration.KEYBOARDHIDDEN_NO;
			} else {
				keyboardHeight = 0;
				// Keyboard is hidden
				newState = Configuration.KEYBOARDHIDDEN_YES;
			}


			// Example: screen 1920, view 1700, top 75 gives 11 percent, so the keyboard is hidden,
			// and closedHeight becomes 1920-1700-75 = 145.
			if (newState == Configuration.KEYBOARDHIDDEN_YES && closedHeight == -1) {
				closedHeight = screenSize - newSize - screenTop;
			}

			// A change of state notifies only the visibility listeners; height listeners are
			// called only while the keyboard stays shown and its height changes.
			if (keyboardState != newState) {
				keyboardState = newState;
				notifyVisibilityChanged();
			} else if (keyboardState == Configuration.KEYBOARDHIDDEN_NO && lastKeyboardHeight != keyboardHeight) {
				notifyHeightChanged();
			}
		}

		lastKeyboardHeight = keyboardHeight;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		AppLogger.getInstance().info("ObservableView: onAttachedToWindow");

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		AppLogger.getInstance().info("ObservableView: onDetachedFromWindow");
	}

	/**
	 * Re-measures at once so the new setting takes effect without waiting for the next layout.
	 */
	public void setForceFullScreen(boolean forceFullScreen) {
		this.forceFullScreen = forceFullScreen;
		measureKeyboard();
	}
}
