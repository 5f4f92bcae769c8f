package com.galvidex.textfree.call.ui.font.spannables;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

@SuppressLint("ParcelCreator")
public class RobotoTypefaceSpan extends TypefaceSpan {

	private final Typeface typeface;

	public RobotoTypefaceSpan(String family, Typeface type) {
		super(family);
		typeface = type;
	}

	/* Update the text paint typeface information */
	@Override
	public void updateDrawState(TextPaint paint) {
		applyTypefaceStyle(paint, typeface);
	}

	/* Update the text paint measure state typeface information */
	@Override
	public void updateMeasureState(TextPaint paint) {
		applyTypefaceStyle(paint, typeface);
	}

	private void applyTypefaceStyle(Paint paint, Typeface typeface) {
		Typeface oldTypeface = paint.getTypeface();
		// A paint with no typeface counts as plain style.
		int oldStyle = oldTypeface == null ? 0 : oldTypeface.getStyle();

		/* Emulate the expected font if it is not supported from system default */
		int strategy = oldStyle & ~typeface.getStyle();

		// Only styles that the current paint asks for but the custom typeface lacks are faked:
		// bold through fake bold text, italic through a -0.25 skew.
		if ((strategy & Typeface.BOLD) != 0) {
			paint.setFakeBoldText(true);
		}

		if ((strategy & Typeface.ITALIC) != 0) {
			paint.setTextSkewX(-0.25f);
		}

		/* Apply the custom typeface */
		paint.setTypeface(typeface);
	}
}
