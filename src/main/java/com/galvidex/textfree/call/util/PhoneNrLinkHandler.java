package com.galvidex.textfree.call.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galvidex.ppa.R;

import java.util.logging.Level;

import app.core.AppLogger;
import app.core.ComponentAnnotation;

@ComponentAnnotation
public class PhoneNrLinkHandler {

	/* Handles opening the links that contain a phone number action */
	public void handleCallLinkUri(Context context, Uri uri) {
		// Let the user pick the app to dial the number with.
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		// A chooser is shown instead of a default dialer. If no activity can take the intent, the
		// failure is only logged.
		callIntent.setData(uri);
		try {
			context.startActivity(Intent.createChooser(callIntent, context.getString(R.string.dial_via)));
		} catch (ActivityNotFoundException e) {
			AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
		}
	}
}
