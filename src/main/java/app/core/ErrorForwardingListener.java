/*
 * Passes each VolleyError to the wrapped error listener when one was given, and silently drops it
 * when that listener is null.
 */
package app.core;

import com.android.volley.VolleyError;

class ErrorForwardingListener
		implements Response.ErrorListener
{

	final VolleyImageManager loader;
	final Response.ErrorListener listener;

	ErrorForwardingListener(VolleyImageManager lazymanager, Response.ErrorListener errorlistener)
	{
		super();
		loader = lazymanager;
		listener = errorlistener;
	}

	@Override
	public void onErrorResponse(VolleyError volleyerror)
	{
		if (listener != null)
		{
			listener.onErrorResponse(volleyerror);
			return;
		}
	}
}
