/*
 * Volley error listener whose callback is empty, so any request error reaching it is ignored.
 */
package app.core;

import com.android.volley.VolleyError;
import com.galvidex.textfree.call.app.TFService;

public class VolleyErrorListener
	implements Response.ErrorListener
{
	final TFService service;

	public VolleyErrorListener(TFService svc)
	{
		this.service = svc;
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
	}
}
