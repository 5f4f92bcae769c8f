/*
 * Shows a row of up to four swipe option views that share the width equally. setOptions fills the
 * inner container to four SwipeOptionView children, then shows the given options in order and
 * hides the rest. Each child gets a SwipeOptionClickListener built with this container, and the
 * listener set by setOnOptionsClickListener is read back through the static
 * getOptionsClickListener. SwipeOption pairs each action with a label and an icon.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;

import app.core.SwipeOptionClickListener;
import app.core.DebugChecksBase;
import app.core.BuildFlags;

public class SwipeOptionsContainerView extends LinearLayout {

	private LinearLayout container;
	private SwipeOptionListener listener;

	/**
	 * Labels are looked up through the application context when the enum class initializes, so the
	 * application must exist by then and the strings stay fixed afterwards.
	 */
	public enum SwipeOption {
		CALL(TFApplication.getTFApplication().getApplicationContext().getString(R.string.option_item_call), R.drawable.options_item_call_icon),
		ADD(TFApplication.getTFApplication().getApplicationContext().getString(R.string.option_item_add), R.drawable.options_item_add_icon),
		FAVORITE(TFApplication.getTFApplication().getApplicationContext().getString(R.string.option_item_favorite), R.drawable.options_item_favorite_icon),
		FAVORITED(TFApplication.getTFApplication().getApplicationContext().getString(R.string.option_item_favorited), R.drawable.options_item_favorited_icon),		
		DELETE(TFApplication.getTFApplication().getApplicationContext().getString(R.string.option_item_delete), R.drawable.optnios_item_delete_icon),
		BLOCK(TFApplication.getTFApplication().getApplicationContext().getString(R.string.option_item_block), R.drawable.options_item_block_icon),
		LEAVE_GROUP(TFApplication.getTFApplication().getApplicationContext().getString(R.string.option_item_leave_group), R.drawable.options_item_leave_group_icon);
		private final String optionText;
		private final int optionIconResId;

		private SwipeOption(String optionText, int optionIconResId) {
			DebugChecksBase.checkArgument(BuildFlags.DEBUG && !TextUtils.isEmpty(optionText), "optionText cannot be empty!");
			DebugChecksBase.checkArgument(BuildFlags.DEBUG && optionIconResId != 0, "Invalid Image res id");
			this.optionText = optionText;
			this.optionIconResId = optionIconResId;
		}

		public String getOptionText() {
			return optionText;
		}

		public int getOptionIconResId() {
			return optionIconResId;
		}
	}

	public SwipeOptionsContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.swipe_options_container, this);
		container = (LinearLayout)findViewById(R.id.linear_container);
	}

	/**
	 * Empty body: a pressed state set on this container is ignored, so this call doesn't put it or
	 * its children into the pressed state.
	 */
	@Override
	public void setPressed(boolean pressed) { }

	public void setOptions(SwipeOption... options) {
		DebugChecksBase.checkArgument(BuildFlags.DEBUG && options != null, "options cannot be null");
		// Children are only created while fewer than four exist, normally on the first call; later
		// calls reuse them.
		if (container.getChildCount() < 4) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// Zero width with weight 1 makes the linear layout split the width by weight instead
			// of measured size; the same params object is given to every new child.
			params.weight = 1;
			params.width = 0;
			params.gravity = Gravity.CENTER;

			// Fill the container up to four option views
			int missing = 4 - container.getChildCount();
			for (int i=0; i<missing; i++) {
				SwipeOptionView optionView = new SwipeOptionView(getContext());
				optionView.setOnClickListener(new SwipeOptionClickListener(this, optionView));
				container.addView(optionView, params);
			}
		}
		final int size = options.length;
		// The weight sum equals the number of options, so each visible child of weight 1 gets an
		// equal share; with 3 options, children 0 to 2 show at a third each and child 3 is GONE.
		// Options beyond the fourth are never shown.
		container.setWeightSum(size);

		for (int i = 0; i < container.getChildCount(); i++) {
			SwipeOptionView optionView = (SwipeOptionView)container.getChildAt(i);
			if (i < size) {
				optionView.setVisibility(VISIBLE);
				optionView.setOption(options[i]);
			} else {
				optionView.setVisibility(GONE);
			}
		}
	}

	public void setOnOptionsClickListener(SwipeOptionListener listener) {
		this.listener = listener;
	}

	public interface SwipeOptionListener { 
		void onOptionClick(SwipeOptionView view); 
	}

	/**
	 * Returns the last listener set, or null if none was set.
	 */
	public static SwipeOptionListener getOptionsClickListener(SwipeOptionsContainerView view) {
		return view.listener;
	}
}
