/*
 * Draws a draggable scrollbar handle beside a RecyclerView and keeps the two in step in both
 * directions. Dragging moves the handle, maps its height fraction to an adapter position, scrolls
 * the list there and shows a bubble with that item's adapter string. When the list scrolls on its
 * own, FastScrollListener moves the handle back to match. setViewsToUse must run before touches or
 * setHideScrollbarAfterScroll, because both use the scrollbar view. setRecyclerView needs a
 * LinearLayoutManager and an adapter implementing StringResolver, because both are cast.
 */
package com.galvidex.textfree.call.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;

import app.core.FastScrollerAnimatorListener;
import app.core.FastScrollerPreDrawListener;
import app.core.ShadowScrollListener;
import app.core.StringResolver;
import app.core.ViewUtils;

/**
 * View for handling fast scrolling of a recycler view using a touch scrollbar
 * And show a bubble above scrollbar with information
 */
public class FastScroller extends LinearLayout {

	/**
	 * Read once when the class loads, so the application instance must already exist; vertical
	 * moves no larger than this are ignored.
	 */
	private static final float dragThreshold = TFApplication.getTFApplication().getResources().getDimension(R.dimen.scroller_threshold);

	private View scrollbar;
	private int viewHeight;
	private View bubbleContainer;
	private View bubbleIcon;
	private TextView bubbleText;

	/**
	 * Indicates if the scrollbar is hidden when scrolling stops
	 */
	private boolean hideAfterScroll;
	private RecyclerView recyclerView;
	private RecyclerView.OnScrollListener scrollListener;
	private ObjectAnimator fadeAnimator;
	/**
	 * Not reset on ACTION_DOWN, so a new gesture is compared with the last handled y of the
	 * previous one.
	 */
	private float lastTouchY;
	/**
	 * Starts at 0, so a drag that maps to item 0 before any other item scrolls nothing.
	 */
	private int lastPosition;
	private boolean initialized;

	public FastScroller(Context context) {
		this(context, null);
	}

	public FastScroller(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	protected void init() {
		// Repeated calls do nothing once the first one has run.
		if (initialized) {
			return;
		}

		initialized = true;
		setOrientation(HORIZONTAL);
		// Lets children such as the bubble draw beyond their own bounds.
		setClipChildren(false);
	}

	/**
	 * Method for defining the layout which we are going to inflate into this view
	 * This has to be done before any touch event is handled
	 *
	 * @param layoutId       - layout id for the view
	 * @param handleId       - bubble text view from the view
	 * @param scrollbarId    - scrollbar from the view
	 */
	public void setViewsToUse(int layoutId, int handleId, int scrollbarId) {
		// The layout is attached to this view; the bubble container is optional and every bubble
		// step checks it for null, but when it exists the bubble icon must exist too.
		LayoutInflater.from(getContext()).inflate(layoutId, this, true);

		bubbleText = (TextView)findViewById(handleId);
		bubbleIcon = findViewById(R.id.bubble_heart_icon);
		bubbleContainer = findViewById(R.id.bubble_scrcoller_container);
		if (bubbleContainer != null) {
			bubbleContainer.setVisibility(INVISIBLE);
		}

		scrollbar = findViewById(scrollbarId);
	}

	/**
	 * Whether the scrollbar should be hidden when scrolling stops
	 */
	public void setHideScrollbarAfterScroll( boolean fromScroll ) {
		hideAfterScroll = fromScroll;
		scrollbar.setVisibility(hideAfterScroll ? INVISIBLE : VISIBLE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Height used for all proportional mapping; it stays 0 until the first layout.
		viewHeight = h;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A hidden scrollbar cannot be dragged; the touch gets default handling.
		if ( scrollbar.getVisibility() != VISIBLE ) {
			return super.onTouchEvent(event);
		}

		switch ( event.getAction() ) {
			case MotionEvent.ACTION_DOWN: {
				// Touches left of the handle's touch area return false, so this gesture passes to
				// the views underneath.
				if ( event.getX() < scrollbar.getX() - ViewUtils.getScrollbarTouchWidth(scrollbar) ) {
					return false;
				}

				if ( fadeAnimator != null ) {
					fadeAnimator.cancel();
				}

				if ( bubbleContainer != null && bubbleContainer.getVisibility() == INVISIBLE ) {
					showBubble();
				}

				scrollbar.setSelected(true);
			}

			// ACTION_DOWN has no break and falls into this case, so the press point itself moves
			// the handle when it is beyond the threshold. Example with a threshold of 4:
			// lastTouchY 100 and y 103 is ignored, y 105 is handled.
			case MotionEvent.ACTION_MOVE: {
				// Ignore moves that are too close to current location
				if ( Math.abs(lastTouchY - event.getY()) > dragThreshold ) {
					lastTouchY = event.getY();
					float y = event.getY();
					positionScrollbar(y);
					updateBubble(y);
				}

				return true;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				// Deselecting lets onScrolled move the handle again.
				scrollbar.setSelected(false);
				hideBubble();

				return true;
			}

			default: {
				return super.onTouchEvent(event);
			}
		}
	}

	/**
	 * Registers both the scroll listener and a pre-draw listener on the list.
	 */
	public void setRecyclerView(RecyclerView recyclerView, ShadowScrollListener.ShadowVisibilityListener notifier ) {
		this.recyclerView = recyclerView;
		scrollListener = new FastScrollListener(recyclerView, notifier);
		this.recyclerView.addOnScrollListener(scrollListener);
		recyclerView.getViewTreeObserver().addOnPreDrawListener(new FastScrollerPreDrawListener(this, recyclerView));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if ( recyclerView != null ) {
			recyclerView.removeOnScrollListener(scrollListener);
		}
	}

	/**
	 * Scrolls the list to the position matching the given y and updates the bubble
	 */
	private void updateBubble(float y) {
		if (recyclerView == null) {
			return;
		}

		// The fraction is 0 when the handle is at the top, 1 when its bottom is within 5 px of the
		// view's bottom, and y / viewHeight otherwise. Example: 50 items, viewHeight 1000, y 400
		// gives 0.4 and item 20; a fraction of 1 gives 50, which is clamped to 49.
		int adapterCount = recyclerView.getAdapter().getItemCount();

		// Crt scroller position
		float position = scrollbar.getY() == 0 ? 0 : (scrollbar.getY() + scrollbar.getHeight() >= viewHeight - 5 ? 1 : (y / viewHeight));
		// Find position from scrollbar
		int newPosition = (clamp(0, adapterCount - 1, (int) (adapterCount * position)));

		// The list scrolls and the bubble updates only when the mapped item changes.
		if(newPosition != lastPosition) {
			// Scroll the recyclerView
			( (LinearLayoutManager) recyclerView.getLayoutManager() ).scrollToPositionWithOffset(newPosition, 0);

			// Get the string from the adapter
			String string = ( (StringResolver) recyclerView.getAdapter() ).getString(newPosition);
			if (bubbleContainer != null ) {
				bubbleContainer.setVisibility(VISIBLE);

				// An empty string or "!" from the adapter shows the icon in place of the text.
				boolean isStringValid = !TextUtils.isEmpty(string) && !string.equals("!");

				bubbleText.setText(isStringValid ? string : "");
				bubbleText.setVisibility(isStringValid ? VISIBLE : INVISIBLE);
				bubbleIcon.setVisibility(!isStringValid ? VISIBLE : INVISIBLE);
			}

			lastPosition = newPosition;
		}
	}

	private int clamp(int min, int max, int value) {
		// When min is greater than max, max wins.
		return Math.min(Math.max(min, value), max);
	}

	private void positionScrollbar(float y) {
		int handleHeight = scrollbar.getHeight();
		// Centres the handle on y: a handle 60 high at y 300 goes to 270, kept within 0 and
		// viewHeight - 60. The bubble's bottom sits at y, measured with the text's height.
		scrollbar.setY(clamp(0, viewHeight - handleHeight, (int) (y - handleHeight / 2)));
		if ( bubbleContainer != null ) {
			int bubbleHeight = bubbleText.getHeight();
			bubbleContainer.setY(clamp(0, viewHeight - bubbleHeight - handleHeight / 2, (int) (y - bubbleHeight)));
		}
	}

	/**
	 * Sets the bubble visibility on true
	 */
	private void showBubble() {
		if ( bubbleContainer == null ) {
			return;
		}

		bubbleContainer.setVisibility(VISIBLE);
		scrollbar.setVisibility(VISIBLE);

		// Cancelling the running fade keeps a fade-out from fighting this fade-in.
		if ( fadeAnimator != null ) {
			fadeAnimator.cancel();
		}

		fadeAnimator = ObjectAnimator.ofFloat(bubbleContainer, "alpha", 0f, 1f).setDuration(100);
		fadeAnimator.start();
	}

	/**
	 * Sets the bubble visibility on false
	 */
	private void hideBubble() {
		if ( bubbleContainer == null ) {
			return;
		}

		// Reapplies the flag, so with hideAfterScroll set the scrollbar disappears as soon as the
		// drag ends.
		setHideScrollbarAfterScroll(hideAfterScroll);

		if ( fadeAnimator != null ) {
			fadeAnimator.cancel();
		}

		fadeAnimator = ObjectAnimator.ofFloat(bubbleContainer, "alpha", 1f, 0f).setDuration(100);

		// The listener gets this scroller and can reach its private state through the static
		// accessors below.
		fadeAnimator.addListener(new FastScrollerAnimatorListener(FastScroller.this));

		fadeAnimator.start();
	}

	public class FastScrollListener extends ShadowScrollListener {
		public FastScrollListener(RecyclerView recyclerView, ShadowVisibilityListener notifier) {
			super(recyclerView, notifier);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// Skipped while the user drags the handle, so the list's scrolling does not pull it
			// from under the finger.
			if ( getBubbleContainer(FastScroller.this) == null || getScrollbar(FastScroller.this).isSelected() ) {
				return;
			}

			// Maps the scroll offset to a view height. Example: range 5000, viewHeight 1000 and
			// offset 2000 give 0.5, so the handle is centred at 500.
			float range = recyclerView.computeVerticalScrollRange();
			float offset = recyclerView.computeVerticalScrollOffset();
			float position = offset / (range - getViewHeight(FastScroller.this));
			setScrollbarPosition(FastScroller.this, getViewHeight(FastScroller.this) * position);
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);

			// With hideAfterScroll set, the scrollbar shows during any scroll and hides when the
			// list goes idle, unless it is being dragged.
			if (hideAfterScroll) {
				if ( newState == RecyclerView.SCROLL_STATE_IDLE ) {
					if ( !getScrollbar(FastScroller.this).isSelected() ) {
						getScrollbar(FastScroller.this).setVisibility(INVISIBLE);
						hideBubble();
					}
				} else {
					getScrollbar(FastScroller.this).setVisibility(VISIBLE);
				}
			}
		}
	}
	// region Accessors used by the listeners

	public static View getScrollbar(FastScroller scroller) {
		return scroller.scrollbar;
	}

	public static View getBubbleContainer(FastScroller scroller) {
		return scroller.bubbleContainer;
	}

	public static int getViewHeight(FastScroller scroller) {
		return scroller.viewHeight;
	}

	/**
	 * The value is treated like a touch y, so the handle is centred on it.
	 */
	public static void setScrollbarPosition(FastScroller scroller, float position) {
		scroller.positionScrollbar(position);
	}

	/**
	 * Stores the animator so that later show or hide calls can cancel it, and returns it for
	 * chaining.
	 */
	public static ObjectAnimator setFadeAnimator(FastScroller scroller, ObjectAnimator fadeAnimator) {
		scroller.fadeAnimator = fadeAnimator;
		return fadeAnimator;
	}

	// endregion
}
