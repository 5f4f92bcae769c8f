/*
 * Receives a decoded bitmap from a request. A non-null bitmap is stored in the cache under the key
 * when cacheResult is set and is then handed to the listener, while null is reported to the error
 * listener as a VolleyError.
 */
package app.core;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;

class CachingResponseListener
		implements Response.Listener
{

	final VolleyImageManager loader;
	final boolean cacheResult;
	final ImageLoader.ImageCache cache;
	final String cacheKey;
	final Response.Listener listener;
	final Response.ErrorListener errorListener;

	CachingResponseListener(VolleyImageManager lazymanager, boolean flag, ImageLoader.ImageCache imagecache, String s, Response.Listener responselistener, Response.ErrorListener errorlistener)
	{
		super();
		loader = lazymanager;
		cacheResult = flag;
		cache = imagecache;
		cacheKey = s;
		listener = responselistener;
		errorListener = errorlistener;
	}

	@Override
	public void onResponse(Object obj, VolleyRequest volleyRequest)
	{
		deliverBitmap((Bitmap) obj, volleyRequest);
	}

	public void deliverBitmap(Bitmap bitmap, VolleyRequest volleyRequest)
	{
		if (bitmap != null)
		{
			if (cacheResult)
			{
				cache.putBitmap(cacheKey, bitmap);
			}
			if (listener != null)
			{
				listener.onResponse(bitmap, volleyRequest);
			}
		} else if (errorListener != null)
		{
			// For a null bitmap only the error listener is called, never the success listener.
			errorListener.onErrorResponse(new VolleyError("Result bitmap empty"));
			return;
		}
	}
}
