package app.core;

import android.util.Pair;
import android.view.View;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.swipe.SwipeLayout;
import com.galvidex.textfree.call.ui.SwipeOptionView;
import com.galvidex.textfree.call.ui.SwipeOptionsContainerView;

import app.core.BaseListAdapter.ListItemHolder;

/**
 * An extension of {@link ListItemHolder} that can display and handle swipe operations.
 */
public class SwipeViewHolder extends ListItemHolder implements SwipeOptionsContainerView.SwipeOptionListener {

	private boolean optionsEnabled;
	SwipeOptionsContainerView optionsContainerView;
	private Pair<int[], SwipeLayout.RevealListener> bottomViewInfo;
	private SwipeListener listener;
	/**
	 * Adapter position and item id from the last refreshOptions. It is null until the first call,
	 * so the first bind always counts as a new row.
	 */
	private Pair<Integer, Long> lastPositionAndId = null;

	public SwipeViewHolder(final View itemView, final SwipeListener swipeListener) {
		this(itemView, swipeListener, true);
	}

	public SwipeViewHolder(final View itemView, final SwipeListener swipeListener, final boolean optionsEnabled) {
		super(itemView);
		// Must be assigned before isSwipeEnabled below, which reads it; otherwise it would still
		// be false there.
		this.optionsEnabled = optionsEnabled;
		if (isSwipeEnabled()) {
			this.listener = swipeListener;
			swipeLayout.addDragEdge(SwipeLayout.DragEdge.Left, R.id.swipe_bottom_view);
			swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

			// The runnable reads this holder's swipeLayout, which isSwipeEnabled has just found
			// non-null.
			AppServices.contentValuesHelper.execute(new SwipeElevationRunnable(this, itemView));

			bottomViewInfo = getBottomViewInfo();

			swipeLayout.addSwipeListener(new SwipeStateListener(this));

			// getBottomViewInfo is overridable and may return null, in which case no reveal
			// listener is attached.
			if (bottomViewInfo != null) {
				swipeLayout.addRevealListener(bottomViewInfo.first, bottomViewInfo.second);
			}

			// Initialize the swipe options container view
			optionsContainerView = (SwipeOptionsContainerView) itemView.findViewById(getOptionsContainerId());
			DebugChecksBase.check(BuildFlags.DEBUG && optionsContainerView != null, "swipeOptionsContainerView cannot be null");
			optionsContainerView.setOnOptionsClickListener(this);

			refreshOptions();
		} else {
			// A null swipeLayout is one of the ways swipe ends up disabled, so it must be checked
			// again here.
			if (swipeLayout != null) {
				swipeLayout.setSwipeEnabled(false);
			}
		}
	}

	/**
	 * Reached from SwipeStateListener when the layout closes. listener and that swipe listener are
	 * both set only when swipe is enabled.
	 */
	protected void resetSwipe() {
		listener.onSwipeReset();
	}

	@Override
	public void refreshOnRebind() {
		super.refreshOnRebind();
		if (isSwipeEnabled()) {
			refreshOptions();
		}
	}

	/**
	 * Called from the constructor and on each rebind while swipe is enabled. It writes into
	 * optionsContainerView, so that view must already be found.
	 */
	private void refreshOptions() {
		SwipeOptionsContainerView.SwipeOption[] options = getSwipeOptions();
		DebugChecksBase.check(BuildFlags.DEBUG && options != null && options.length > 0, "swipeOptions cannot be null");
		if (options != null) {
			optionsContainerView.setOptions(getSwipeOptions());
			// close the swipe layout when the holder is bound to a different row
			Pair<Integer, Long> currentPositionAndId = new Pair<>(getAdapterPosition(), getItemId());
			// Both position and id must match. A different item landing at the same position still
			// counts as a new row.
			final boolean sameRow = lastPositionAndId != null &&
					currentPositionAndId.first.equals(lastPositionAndId.first) &&
					currentPositionAndId.second.equals(lastPositionAndId.second);
			if (!sameRow) {
				lastPositionAndId = currentPositionAndId;
				if (swipeLayout.getOpenStatus() != SwipeLayout.Status.Close) {
					swipeLayout.close(false);
				}
			}
		}
	}

	/**
	 * Swipe needs a layout, a container id other than 0, non-null options and the constructor
	 * flag. The base getSwipeOptions returns null, so swipe stays off unless a subclass supplies
	 * options.
	 */
	@Override
	public final boolean isSwipeEnabled() {
		return swipeLayout != null
			&& getOptionsContainerId() != 0
			&& getSwipeOptions() != null
			&& optionsEnabled;
	}

	protected void setSwipeEnabled(final boolean active) {
		DebugChecksBase.check(BuildFlags.DEBUG && swipeLayout != null, "swipeLayout cannot be null");
		swipeLayout.setSwipeEnabled(active);
	}

	/**
	 * Define the ids of the bottom views and the {@link SwipeLayout.RevealListener} that is
	 * notified while they are revealed.
	 *
	 * @return A pair of Id's to animate and a {@link SwipeLayout.RevealListener} to listen to the visibility changes.
	 */
	public Pair<int[], SwipeLayout.RevealListener> getBottomViewInfo() {
		DebugChecksBase.check(
			BuildFlags.DEBUG && itemView.findViewById(R.id.swipe_bottom_view) != null,
			"Cannot find bottom view! must have the exact same id"
		);
		// This id must match the one checked above and the one SwipeAlphaListener tests.
		return new Pair<>(new int[] {
			R.id.swipe_bottom_view
		}, new SwipeAlphaListener());
	}

	/**
	 * Implement this to supply the specific options to display beneath the drawer.
	 *
	 * @return The swipe options to display or null if this viewholder does not support swipes.
	 */
	public SwipeOptionsContainerView.SwipeOption[] getSwipeOptions() {
		return null;
	}

	/**
	 * What is the id for the view that contains the swipe options (ie if you nest
	 * multiple {@link SwipeOptionsContainerView} under a common parent.
	 *
	 * @return The id or 0 if swipe is disabled.
	 */
	public int getOptionsContainerId() {
		DebugChecksBase.check(
			BuildFlags.DEBUG && itemView.findViewById(R.id.swipe_options_container) != null,
			"Cannot find swipe container view! must have the exact same id"
		);
		return R.id.swipe_options_container;
	}

	@Override
	public void onOptionClick(SwipeOptionView optionView) {
		DebugChecksBase.check(BuildFlags.DEBUG && listener != null, "swipeListener cannot be null");
		AppLogger.getInstance().info("AbstractSwipeViewHolder: onOptionClicked: " + optionView.getOption());
		listener.onOptionClick(optionView, this, getAdapterPosition());
	}

	public void openSwipeLayout() {
		DebugChecksBase.check(BuildFlags.DEBUG && swipeLayout != null, "swipeLayout cannot be null");
		if (swipeLayout.getOpenStatus() != SwipeLayout.Status.Close) {
			swipeLayout.close(true);
		}
	}

	/**
	 * Uses drag progress directly as the options container's alpha, and only for the bottom view.
	 */
	private class SwipeAlphaListener implements SwipeLayout.RevealListener {
		@Override
		public void onSwipeProgress(final View v, final SwipeLayout.DragEdge status, final float progress,
									final int position) {
			if (v.getId() == R.id.swipe_bottom_view) {
				optionsContainerView.setAlpha(progress);
			}
		}
	}

	public interface SwipeListener {

		void onOptionClick(SwipeOptionView view, SwipeViewHolder viewHolder, int position);

		void onSwipeReset();

	}

}
