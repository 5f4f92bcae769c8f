/*
 * Process-wide image loading setup, created once by initialize and read through getInstance. It
 * builds two disk caches and two request queues, one general and one for ads, each with a
 * BitmapNetwork. Both ImageLoaders share one memory LRU cache through MemoryCacheAdapter.
 * loadImageInternal checks that memory cache first and otherwise queues a TrackedImageRequest
 * whose listener can fill it.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.File;

public class VolleyImageManager
{

	private static VolleyImageManager instance;

	/**
	 * Must run before getInstance, which otherwise returns null; each call replaces the instance
	 * with a fresh one.
	 */
	public static void initialize(Context context)
	{
		boolean isDebugAndInstanceCreated = BuildConfig.DEBUG && instance == null;
		DebugChecksBase.checkState(isDebugAndInstanceCreated, "Instance should be null");
		instance = new VolleyImageManager(context);
	}

	public static VolleyImageManager getInstance()
	{
		DebugChecksBase.checkState(BuildConfig.DEBUG && instance != null, "Instance should be not null");
		return instance;
	}

	private DiskCache diskCache;
	private NetworkRequestQueue requestQueue;
	private ImageLoader imageFetcher;
	private LruCache<String, Object> memoryCache;
	private VolleyImageManager.MemoryCacheAdapter memoryCacheAdapter;

	private DiskCache adDiskCache;
	private NetworkRequestQueue adRequestQueue;
	private ImageLoader adImageFetcher;

	/**
	 * Bridges the LruCache to ImageLoader's cache interface; a miss returns null.
	 */
	public static class MemoryCacheAdapter
			implements ImageLoader.ImageCache
	{
		private LruCache<String, Object> cache;

		public MemoryCacheAdapter(LruCache<String, Object> lrumemorycache)
		{
			cache = lrumemorycache;
		}

		@Override
		public Bitmap getBitmap(String s)
		{
			Object obj = cache.get(s);
			if (obj != null)
			{
				DebugChecksBase.checkState(
						BuildConfig.DEBUG && (obj instanceof Bitmap),
						"This should be a bitmap"
				);
				return (Bitmap) obj;
			} else
			{
				return null;
			}
		}

		@Override
		public void putBitmap(String s, Bitmap bitmap)
		{
			cache.put(s, bitmap);
		}

		public void removeFromCache(String s)
		{
			cache.remove(s);
		}
	}

	/**
	 * Measures entries by bitmap byte count, so the maximum size is in bytes; a value that is not
	 * a Bitmap fails the cast.
	 */
	private class BitmapLruCache extends LruCache
	{

		@Override
		protected int sizeOf(Object key, Object value)
		{
			return sizeOfBitmap((String) key, value);
		}

		public BitmapLruCache(int i)
		{
			super(i);
		}

		protected int sizeOfBitmap(String s, Object obj)
		{
			return BitmapUtils.byteCountOf((Bitmap) obj);
		}
	}

	private VolleyImageManager(Context context)
	{
		// 157286400 bytes is 150 MiB for the general cache, and 0x3200000 is 50 MiB for the ad
		// cache, matching the two size getters below.
		diskCache = new DiskCache(new File(context.getCacheDir(), "textfree_volley"), 157286400);
		adDiskCache = new DiskCache(new File(context.getCacheDir(), "adlib_volley"), 0x3200000);

		// Both queues are started here, before any caller can add requests.
		requestQueue = new NetworkRequestQueue(diskCache, new BitmapNetwork(createNetwork(context)), 2);
		requestQueue.start();

		adRequestQueue = new NetworkRequestQueue(adDiskCache, new BitmapNetwork(createNetwork(context)), 2);
		adRequestQueue.start();

		// The memory limit is the heap maximum divided by the divisor; a 256 MiB heap on API 17 or
		// later gives 64 MiB.
		memoryCache = new BitmapLruCache(Math.round(Runtime.getRuntime().maxMemory() / getCacheSizeDivisor()));
		memoryCacheAdapter = new MemoryCacheAdapter(memoryCache);
		imageFetcher = new ImageLoader(requestQueue, memoryCacheAdapter);
		// Both loaders use the same memory cache, so a bitmap loaded through either is found by
		// the other under the same key.
		adImageFetcher = new ImageLoader(adRequestQueue, memoryCacheAdapter);
	}

	public static long getDiskCacheSizeBytes()
	{
		return 157286400L;
	}

	public static long getAdCacheSizeBytes()
	{
		return 0x3200000L;
	}

	public NetworkRequestQueue getRequestQueue()
	{
		return requestQueue;
	}

	public NetworkRequestQueue getAdRequestQueue()
	{
		return adRequestQueue;
	}

	public ImageLoader getImageFetcher()
	{
		return imageFetcher;
	}

	public ImageLoader getAdImageFetcher()
	{
		return adImageFetcher;
	}

	public VolleyImageManager.MemoryCacheAdapter getMemoryCacheAdapter()
	{
		return memoryCacheAdapter;
	}

	public LruCache<String, Object> getMemoryCache()
	{
		return memoryCache;
	}

	public DiskCache getDiskCache()
	{
		return diskCache;
	}

	public DiskCache getAdDiskCache()
	{
		return adDiskCache;
	}

	public void clearCaches()
	{
		memoryCache.evictAll();
		diskCache.clear();
		adDiskCache.clear();
	}

	public void loadImage(String s, int i, int j, Response.Listener<Bitmap> responselistener, Response.ErrorListener errorlistener)
	{
		// Caches the result in memory and uses the general queue.
		loadImageInternal(s, i, j, responselistener, errorlistener, true, false);
	}

	/**
	 * cacheResult controls whether the decoded bitmap goes into the memory cache. useAdQueue sends the request
	 * to the ad queue.
	 */
	public void loadImageInternal(String s, int i, int j, Response.Listener<Bitmap> responselistener, Response.ErrorListener errorlistener, boolean cacheResult,
	                              boolean useAdQueue)
	{
		ImageLoader.ImageCache imageCache = VolleyImageManager.getInstance().getMemoryCacheAdapter();
		// The key combines the URL with the converted width and height, so one URL at two sizes
		// gets two entries.
		String key = ImageLoader.getCacheKey(s, AppConfig.ViewHelpers.toPixels(i), AppConfig.ViewHelpers.toPixels(j));
		Bitmap bitmap = imageCache.getBitmap(key);
		if (bitmap == null)
		{
			TrackedImageRequest imageRequest = new TrackedImageRequest(s,
					new CachingResponseListener(this, cacheResult, imageCache, key, responselistener, errorlistener),
					AppConfig.ViewHelpers.toPixels(i),
					AppConfig.ViewHelpers.toPixels(j),
					android.graphics.Bitmap.Config.ARGB_8888,
					new ErrorForwardingListener(this, errorlistener)
			);
			Uri uri = Uri.parse(s);
			String scheme = uri.getScheme();
			// True only for http or https schemes, compared without regard to case, so content and
			// file URIs are not disk-cached.
			boolean shouldCache = !TextUtils.isEmpty(scheme) && "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
			imageRequest.setShouldCache(shouldCache);
			if (useAdQueue)
			{
				getAdRequestQueue().add(imageRequest);
			} else
			{
				getRequestQueue().add(imageRequest);
			}
		} else if (responselistener != null)
		{
			// A memory hit is delivered synchronously, with null as the request.
			responselistener.onResponse(bitmap, null);
		}
	}

	private HttpStack createNetwork(Context context)
	{
		// Becomes "packageName/versionCode" when the package lookup succeeds; it is only used for
		// the HttpClientStack below.
		String packageName = "volley/0";
		try
		{
			String s = context.getPackageName();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(s, 0);
			packageName = (new StringBuilder()).append(s).append("/").append(packageInfo.versionCode).toString();
		}
		catch (PackageManager.NameNotFoundException namenotfoundexception)
		{
		}
		Object obj = null;
		if(null == obj)
		{
			// API 9 and above use HurlStack, while older versions use AndroidHttpClient with the
			// string above as user agent.
			if (Build.VERSION.SDK_INT >= 9)
			{
				obj = new HurlStack();
			} else
			{
				obj = new HttpClientStack(AndroidHttpClient.newInstance(packageName));
			}
		}
		return ((HttpStack) (obj));
	}


	private byte getCacheSizeDivisor()
	{
		// Older releases get a smaller heap fraction: 1/8 below API 11, 1/6 below API 17, and 1/4
		// from API 17 on.
		if (Build.VERSION.SDK_INT < 11)
		{
			return 8;
		}
		if (Build.VERSION.SDK_INT < 17)
		{
			return 6;
		} else
		{
			return 4;
		}
	}
}
