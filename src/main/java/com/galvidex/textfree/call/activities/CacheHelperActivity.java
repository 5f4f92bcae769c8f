/*
 * Shows two tabs, one with the size of the client image disk cache and one with the size of the ad
 * disk cache. onCreate builds the tabs, binds the two text views and starts a CacheSizeTask. The
 * task gets the views, the stats and the formatting through the static accessors at the end. Both
 * caches are taken from the VolleyImageManager singleton.
 */
package com.galvidex.textfree.call.activities;

import android.os.Bundle;
import android.util.Pair;
import android.widget.TabHost;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

import app.core.DiskCache;
import app.core.VolleyImageManager;
import app.core.CacheSizeTask;

/**
 * Shows the size of the client image cache and of the adlib cache.
 * 
 */
public class CacheHelperActivity extends TFActivity {

    private TextView adlibCacheSizeView;
    private TextView clientCacheSizeView;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cache_activity);

        TabHost tabs = (TabHost) findViewById(R.id.tab_host);
        tabs.setup();

        TabHost.TabSpec spec = tabs.newTabSpec("Client Cache");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Client Cache");
        tabs.addTab(spec);

        spec = tabs.newTabSpec("Adlib Cache");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Adlib Cache");
        tabs.addTab(spec);

        adlibCacheSizeView = (TextView) findViewById(R.id.tv_cache_size_adlib);
        clientCacheSizeView = (TextView) findViewById(R.id.tv_cache_size_client);

        // The task receives this activity and reaches the private views and helpers only through
        // the static accessors below.
        new CacheSizeTask(this).execute();
    }
    
    @Override
    protected void configureActionBar()
    {
    	super.configureActionBar();
    	getSupportActionBar().setTitle(getString(R.string.support_cache_helper));
    }

    /**
     * Integer division truncates, and MB is used only above exactly one MiB. So 1,572,864 bytes
     * gives "1 MB", 1,048,576 gives "1024 KB" and 500 gives "0 KB".
     */
    private String formatSize(long bytes) {
        if (bytes > 1024 * 1024) {
            return bytes / 1024 / 1024 + " MB";
        } else {
            return bytes / 1024 + " KB";
        }
    }

    /**
     * Picks the ad disk cache when ads is true, otherwise the client disk cache. Returns its size
     * (first) and entry count (second).
     */
    private Pair<Long, Integer> queryCacheStats(boolean ads) {
        DiskCache cache;
        if (ads) {
            cache = VolleyImageManager.getInstance().getAdDiskCache();
        } else {
            cache = VolleyImageManager.getInstance().getDiskCache();
        }
        return new Pair<Long, Integer>(cache.getSize(), cache.getEntryCount());
    }

	/**
	 * Accessor used by the cache size task.
	 */
	public static TextView getAdlibCacheSizeView (CacheHelperActivity object) {
		return object.adlibCacheSizeView;
	}

	/**
	 * Accessor used by the cache size task.
	 */
	public static Pair queryCacheStatsFor (CacheHelperActivity object,
	                                 boolean isAdLib) {
		// The Pair is returned raw. Callers get the Long size as first and the Integer entry count
		// as second.
		return object.queryCacheStats(isAdLib);
	}

	/**
	 * Accessor used by the cache size task.
	 */
	public static TextView getClientCacheSizeView (CacheHelperActivity clientCacheSizeView) {
		return clientCacheSizeView.clientCacheSizeView;
	}

	/**
	 * Accessor used by the cache size task.
	 */
	public static String formatCacheSize(CacheHelperActivity object,
	                                      long size) {
		return object.formatSize(size);
	}
}
