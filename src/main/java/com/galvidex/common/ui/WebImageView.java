/*
 * Extends AsyncImageView with setUrl, which detaches the current source's handler and stores a
 * UrlImageSource for the URL without showing anything or starting a load.
 */
package com.galvidex.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;

import app.core.LoadRequest;

public class WebImageView extends AsyncImageView {
	public WebImageView(Context context) {
		super(context);
	}
	
	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}	

	public void setUrl(String url) {
		if (imageSource != null) {
			imageSource.removeHandler(handler);
		}
		
		imageSource = new UrlImageSource(url);
	}
	
	/**
	 * Reports no bitmap, a size of zero and no need to load, so if passed to setSource it would
	 * take the secondary-resource path at once.
	 */
	class UrlImageSource implements ImageSource {
		private String url;
		
		public UrlImageSource(String url) {
			this.url = url;
		}

		@Override
		public void addHandler(Handler handler) {
			
		}

		@Override
		public Bitmap getBitmap() {
			return null;
		}

		@Override
		public int getHeight() {
			return 0;
		}

		@Override
		public int getWidth() {
			return 0;
		}

		@Override
		public boolean needsLoading() {
			return false;
		}

		@Override
		public void removeHandler(Handler handler) {
			
		}

		@Override
		public LoadRequest startLoad() {
			return null;
		}
		
	}
}
