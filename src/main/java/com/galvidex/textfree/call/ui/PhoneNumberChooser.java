/*
 * Shows a country dialing prefix beside a phone-number field and reformats the number as it is
 * typed. Construction inflates the layout, attaches PhoneNumberFormatWatcher to the field and
 * selects "US". Each country change goes through applyCountryCode, which looks up the prefix in
 * CountryRegistry and renders it with a string resource. onClick handles a pick from the dialog
 * held in countryDialog: it applies the chosen country, rewrites the field with its normalized
 * text, moves the cursor to the end, closes the dialog and sets the dirty flag that setDirty
 * clears.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.AlertDialogCompat;
import app.core.AppConfig;
import app.core.CountryRegistry;
import app.core.SortableEntry;

public class PhoneNumberChooser extends RelativeLayout implements DialogInterface.OnClickListener {

    private String countryCode; //country code ISO 3166-1, examle: IL for israel. this is not the country number.
	private TextView countryPrefixText;
	private EditText phoneNumberEdit;
	private AlertDialogCompat countryDialog;
	private PhoneNumberFormatWatcher textWatcher;
	private boolean dirty;

	
	public PhoneNumberChooser(Context context) {
		super(context);
		initView(context);
		
	}

	public PhoneNumberChooser(Context context,AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	
	public PhoneNumberChooser(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		initView(context);
	}


	

	private void initView(Context context) {
		removeAllViews();
		View rootView = inflate(context, R.layout.phone_number_chooser, this);
		countryPrefixText = (TextView)rootView.findViewById(R.id.tv_country_prefix);
		phoneNumberEdit = (EditText)rootView.findViewById(R.id.et_phone_number);
		// Copies the field's current filters, including any declared in the layout XML, into a
		// list and sets them back as an array.
		List<InputFilter> filters = new ArrayList<InputFilter>();
		if(phoneNumberEdit.getFilters()!=null){
			Collections.addAll(filters, phoneNumberEdit.getFilters());
		}
		phoneNumberEdit.setFilters(filters.toArray(new InputFilter[filters.size()]));
		textWatcher = new PhoneNumberFormatWatcher();
		phoneNumberEdit.addTextChangedListener(textWatcher);
		
		// Runs last because applyCountryCode writes to countryPrefixText, which must already be
		// found in the inflated layout.
		setCountryCode("US");
	}

	

	/**
	 * Sets the country code.
	 *
	 * @param countryCode the new country code
	 */
	public void setCountryCode(String countryCode){
		applyCountryCode(countryCode);
	}
	
	/**
	 * Apply country code.
	 *
	 * @param countryCode the country code
	 */
	private void applyCountryCode(String countryCode){
		this.countryCode = countryCode;
		String prefix = CountryRegistry.getInstance().getPrefix(this.countryCode);
		setCountryPrefix(prefix);
	}

	/**
	 * Sets the country prefix.
	 *
	 * @param digitCode the new country prefix
	 */
	public void setCountryPrefix(String digitCode){
		String countryPrefixTextStr = String.format(getContext().getString(R.string.country_code_selector_text), digitCode);
		countryPrefixText.setText(countryPrefixTextStr);
	}

	/**
	 * Dismiss dialog.
	 */
	public void dismissDialog(){
		if(countryDialog!=null){
			countryDialog.dismiss();
			countryDialog = null;
		}
	}

	
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(dialog==countryDialog){
			dirty = true;
			// The clicked index goes straight into getCountries(), so the dialog's items must be
			// listed in the same order as that list.
			SortableEntry entry = (SortableEntry) CountryRegistry.getInstance().getCountries().get(which);
			applyCountryCode(entry.getCode());
		    // setText passes through the watcher like typed input, and the cursor is then placed
		    // after the last character.
		    String text = AppConfig.phoneNumberFormatter.normalize(phoneNumberEdit.getText().toString());
		    phoneNumberEdit.setText(text);
		    phoneNumberEdit.setSelection(phoneNumberEdit.getText().length());
		    phoneNumberEdit.requestFocus();
			dismissDialog();
		}
		
	}

	
	class PhoneNumberFormatWatcher implements TextWatcher{
		/**
		 * Starts true so edits get formatted; set to false just before the watcher replaces the
		 * text itself, so the callback caused by that replace only flips it back instead of
		 * formatting again and looping.
		 */
		private boolean skipNextChange = true;
		
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			if (skipNextChange) {
				String number = AppConfig.phoneNumberFormatter.normalize(editable.toString());
				// A normalized length of 3 or less is left as typed; 4 to 25 is formatted in
				// place.
				if ((number.length() > 3)&&(number.length()<=25)) {
					skipNextChange = !skipNextChange;
					number = AppConfig.PhoneFormatter.format(number);
					phoneNumberEdit.getText().replace(0, phoneNumberEdit.getText().length(),
							number);

				}else if(number.length()>25){
					skipNextChange = !skipNextChange;
					// Longer input is cut to its first 25 normalized characters before formatting,
					// so a 30-character paste keeps only 25.
					number = AppConfig.PhoneFormatter.format(number.substring(0,25));
					phoneNumberEdit.getText().replace(0, phoneNumberEdit.getText().length(),
							number);
					
				}
			} else {
				skipNextChange = !skipNextChange;
			}
		}
	}


	/**
	 * Overrides View.isDirty and returns the flag that a country pick sets, not the view's redraw
	 * state.
	 */
	@Override
	public boolean isDirty() {
		return dirty;
	}


	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	
}
