/*
 * Builds one settings row from a shared layout and shows or hides its parts on each call.
 * Construction reads four optional resource ids from XML attributes, then inflates the row and
 * applies those ids as text sizes and colors, so the attribute fields must be filled before
 * initViews runs. Callers then fill the row through the configure methods, each of which adds
 * defaults and ends in configureFull. The switch and edit text getters hand out the inner views so
 * callers can attach listeners.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;

import app.core.AttrRes;

public class SettingsItemView extends RelativeLayout {

	protected TextView primaryText;
	private TextView secondaryText;
	private TextView additionalText;
	protected SwitchCompat switchButton;
	private EditText signatureEditText;
	private ImageView optionIcon;
	protected RelativeLayout mainLayout;
	/**
	 * Resource ids read from the view's XML attributes at indexes 0 to 3 of the styleable; 0 means
	 * the attribute was absent, and then the layout's own size or color is kept.
	 */
	int primaryTextSizeResId;
	int secondaryTextSizeResId;
	int primaryTextColorResId;
	int secondaryTextColorResId;
	
	public SettingsItemView(Context context, AttributeSet attrs, int defStyle) {
		super (context, attrs, defStyle);
		if (attrs != null) {
			// Defaults of 0 for the style attribute and style resource mean only the attributes
			// written on the view and the theme are consulted.
			TypedArray array = context.getTheme().obtainStyledAttributes(attrs, AttrRes.Styleable.SettingsItemView, 0, 0);
			primaryTextSizeResId = array.getResourceId(0, 0);
			secondaryTextSizeResId = array.getResourceId(1, 0);
			primaryTextColorResId = array.getResourceId(2, 0);
			secondaryTextColorResId = array.getResourceId(3, 0);
			array.recycle();
		}
		// Runs after the fields are read because initViews uses them; as it is protected and
		// called from the constructor, an override runs before any subclass field initializers.
		initViews(context);
	}
	
	public SettingsItemView(Context context) {
		this(context, null);
	}

	public SettingsItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	protected void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.settings_row_item, this);
		primaryText = (TextView)findViewById(R.id.primary_text);
		secondaryText = (TextView)findViewById(R.id.secondary_text);
		additionalText = (TextView)findViewById(R.id.additional_text);
		optionIcon = (ImageView)findViewById(R.id.option_icon);
		signatureEditText = (EditText)findViewById(R.id.signature_edit_text);
		switchButton = (SwitchCompat)findViewById(R.id.switch_button);
		mainLayout = (RelativeLayout)findViewById(R.id.main_layout);

		if (primaryTextSizeResId != 0) {
			// Dimension resources are converted to whole pixels and set in pixel units, so the
			// density conversion is done once here.
			primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(primaryTextSizeResId));
		} else {
			// Sets the size the layout gave, in pixels, so the text keeps the same size.
			primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, primaryText.getTextSize());
		}

		if (secondaryTextSizeResId != 0) {
			secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(secondaryTextSizeResId));
		} else {
			secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryText.getTextSize());
		}
		
		if (primaryTextColorResId != 0) {
			primaryText.setTextColor(getResources().getColor(primaryTextColorResId));
		} else {
			primaryText.setTextColor(primaryText.getCurrentTextColor());
		}
		
		if (secondaryTextColorResId != 0) {
			secondaryText.setTextColor(getResources().getColor(secondaryTextColorResId));
		} else {
			secondaryText.setTextColor(secondaryText.getCurrentTextColor());
		}
	}
	
	public void setAdditionalTextColor(int colorResId) {
		additionalText.setTextColor(getResources().getColor(colorResId));
	}
	
	/**
	 * Empty or null text hides the view with GONE so it takes no room; otherwise the view is shown
	 * and filled.
	 */
	private void bindText(TextView view, String text) {
		if (!TextUtils.isEmpty(text)) {
			view.setVisibility(View.VISIBLE);
			view.setText(text);
		} else {
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Also forces the secondary line visible, even if an earlier configure hid it for empty text.
	 */
	public TextView getSecondaryText() {
		secondaryText.setVisibility(View.VISIBLE);
		return secondaryText;
	}
	
	public EditText getSignatureEditText() {
		return signatureEditText;
	}

	public SwitchCompat getSwitchButton() {
		return switchButton;
	}
	
	/**
	 * Shortest entry: no edit text, no switch, and -1 so the additional text keeps its color.
	 */
	public void configure(String primary, String secondary, String additional, int imageRes) {
		configureWithEditText(primary, secondary, additional, imageRes, false);
	}
	
	public void configureWithEditText(String primary, String secondary, String additional, int imageRes, boolean visible) {
		configureWithSwitch(primary, secondary, additional, imageRes, visible, false);
	}

	public void configureWithSwitch(String primary, String secondary, String additional, int imageRes, boolean showEditText, boolean showSwitch) {
		configureFull(primary, secondary, additional, imageRes, showEditText, showSwitch, -1);
	}
		
	public void configureFull(String primary, String secondary, String additional, int imageRes, boolean showEditText, boolean showSwitch, int additionalTextColorRes) {
		bindText(primaryText, primary);
		bindText(secondaryText, secondary);
		bindText(additionalText, additional);
		// A value of 0 or below leaves the icon as it was.
		if (imageRes > 0) {
			optionIcon.setImageResource(imageRes);
		}
		signatureEditText.setVisibility(showEditText ? View.VISIBLE : View.GONE);
		switchButton.setVisibility(showSwitch ? View.VISIBLE : View.GONE);
		// The background only changes when the switch shows; hiding the switch on a later call
		// doesn't restore it.
		if (showSwitch) {
			mainLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		// -1 keeps the current color of the additional text; any other value is used as a color
		// resource id.
		if (additionalTextColorRes > -1) {
			additionalText.setTextColor(getResources().getColor(additionalTextColorRes));
		}
	}
}
