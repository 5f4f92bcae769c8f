package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.galvidex.common.store.Preferences;

import app.core.AppConfig;

/**
 * This class is used to manage a phone number text view field. It uses PhoneNumberUtil
 * to format the number as the user types, and automatically formats existing numbers.
 *
 */
public class PhoneNumberTextView extends TextView {

	/** the currently displayed number text */
	private String numberText = "";
	protected AsYouTypeFormatter formatter;

	public PhoneNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The region is read once, so a later region change does not affect a view that already
		// exists.
		this.formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(Preferences.settings.regionSettings.getRegionCode());
	}

	/**
	 * Sets the number text.
	 *
	 * @param number the new number text
	 */
	public void setNumberText(String number){
		setFormattedText(formatNumber(number), false);
	}

	/**
	 * On key pressed.
	 *
	 * @param buttonValue the button value
	 */
	public void onKeyPressed(String buttonValue) {
		if (TextUtils.isEmpty(buttonValue)) {
			return; //not an appropriate value - ignore
		}
		switch (buttonValue) {
		case "BACK":
			int lastCharacterIndex = numberText.length() - 1;
			if (lastCharacterIndex > -1) { //user was previously pressing any key that is part of the dialable number
				char removedChar = numberText.charAt(lastCharacterIndex);
				numberText = new StringBuilder(numberText).deleteCharAt(lastCharacterIndex).toString();
				// Only removing a digit reformats the rest; removing any other character leaves
				// the remaining text as it was.
				if (Character.isDigit(removedChar)) {
					numberText = formatNumber(numberText).trim();
				}
				setFormattedText(numberText,true);
			}
			break;
		default:
			// The already formatted text plus the new key is normalized and reformatted from
			// scratch on every key.
			numberText = formatNumber(new StringBuilder(numberText).append(buttonValue).toString());
			setFormattedText(numberText, true);
			return;
		}
	}

	/**
	 * Sets the formatted text.
	 *
	 * @param unformattedText the unformatted text
	 */
	private void setFormattedText(String unformattedText, boolean altTextSetter){
		if (altTextSetter) {
			setText(unformattedText);
		} else {
			// Only this branch stores the text in numberText; callers passing true have already
			// assigned it.
			numberText = !TextUtils.isEmpty(unformattedText) ? unformattedText.toString() : "";
			super.setText(unformattedText); // normal text setter
		}
	}

	/**
	 * Formats the dialable part of the number as the user types it.
	 * @param unformattedNumber - a non-formatted number string
	 * @return a new formatted string
	 */
	private String formatNumber(String unformattedNumber) {
		String formattedText = "";
		unformattedNumber = AppConfig.phoneNumberFormatter.normalize(unformattedNumber);
		if (TextUtils.isEmpty(unformattedNumber)) {
			return formattedText;
		}
		String dialableNumber = extractDialable(unformattedNumber);
		String remainingText = unformattedNumber.substring(dialableNumber.length(), unformattedNumber.length());
		// A '*', '#' or ',' anywhere turns off as-you-type formatting for the whole number.
		if (unformattedNumber.contains("*") || unformattedNumber.contains("#") || unformattedNumber.contains(",")) { //contains a special character
			formattedText = dialableNumber;
		} else {
			// AsYouTypeFormatter keeps state between inputDigit calls. Without clear() the
			// previous number's digits would carry over. The value returned for the last digit is
			// the result.
			formatter.clear(); //reset the formatter before formatting a new number
			for (int i = 0; i < dialableNumber.length(); i++) {
				char nextChar = dialableNumber.charAt(i);
				formattedText = formatter.inputDigit(nextChar);
			}
		}
		return formattedText + remainingText;
	}

	/**
	 * Extracts the dialable portion of the number, up to the first ',', '*' or '#'.
	 *
	 * @param text the text
	 * @return the string
	 */
	private String extractDialable(String text) {
		int firstSpecialIndex = text.length();
		// Only an index above 0 counts, so a leading special character stays in the dialable part.
		// For example, "*123#4" gives "*123", and "#4" becomes the remaining text.
		if (text.indexOf(",") > 0 && firstSpecialIndex > text.indexOf(",")) {
			firstSpecialIndex = text.indexOf(",");
		}
		if (text.indexOf("*") > 0 && firstSpecialIndex > text.indexOf("*")) {
			firstSpecialIndex = text.indexOf("*");
		}
		if (text.indexOf("#") > 0 && firstSpecialIndex > text.indexOf("#")) {
			firstSpecialIndex = text.indexOf("#");
		}
		return text.substring(0, firstSpecialIndex);
	}

	public String getNumber() {
	    return AppConfig.phoneNumberFormatter.normalize(numberText);
	}
}
