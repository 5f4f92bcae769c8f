/*
 * Response listener that ignores the returned bitmap and request and only records in preferences
 * that a bitmap has loaded.
 */
package app.core;

import android.graphics.Bitmap;

import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.app.TFService;

public class BitmapResultCallback
	implements Response.Listener<Bitmap>
{
	final TFService service;

	public BitmapResultCallback(TFService svc)
	{
		this.service = svc;
	}

	@Override
	public void onResponse(Bitmap response, VolleyRequest request)
	{
		Preferences.General.markBitmapLoaded();
	}
}
