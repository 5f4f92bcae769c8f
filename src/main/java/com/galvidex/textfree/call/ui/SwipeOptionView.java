/*
 * Displays a single swipe option as an icon with a label, and keeps which SwipeOption it shows so
 * getOption can hand it back.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;

public class SwipeOptionView extends LinearLayout {

	private TextView textView;
	private ImageView iconView;
	private SwipeOptionsContainerView.SwipeOption option;

	public SwipeOptionView(Context context) {
		this(context, null);
	}

	public SwipeOptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.swipe_option_item, this);
		iconView = (ImageView)findViewById(R.id.icon_image_view);
		textView = (TextView)findViewById(R.id.icon_text);
	}

	public void setOption(SwipeOptionsContainerView.SwipeOption option) {
		// Enum constants compare by identity, so setting the same option again skips reloading the
		// icon and text; null is skipped while no option is set, but throws NullPointerException
		// once one is.
		if (this.option != option) {
			this.option = option;
			iconView.setImageResource(option.getOptionIconResId());
			textView.setText(option.getOptionText());
		}
	}

	public SwipeOptionsContainerView.SwipeOption getOption() {
		return option;
	}

	public ImageView getIconView() {
		return iconView;
	}
}
