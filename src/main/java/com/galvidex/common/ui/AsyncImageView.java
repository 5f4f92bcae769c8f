/*
 * Shows either a fixed image or one delivered by an ImageSource, with a ProgressBar stacked over
 * an ImageView inside a FrameLayout. setSource asks the source for a bitmap and shows it at once
 * if one is ready. Otherwise it shows the spinner, registers a Handler built on this view and
 * starts the load. The source later posts a message with what 1034, and handleMessage then shows
 * the bitmap, the primary resource or the secondary resource. Every display path goes through
 * reset, which detaches the handler and forgets the source, so a late message from a replaced
 * source is ignored.
 */
package com.galvidex.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.core.LoadRequest;

/* Basic image view with support for asynchronous loading
 * images */
public class AsyncImageView extends FrameLayout implements Handler.Callback {
	protected ImageView imageView;
	protected ProgressBar progressBar;
	protected ImageSource imageSource;
	protected Handler handler;
	
	protected int secondaryResId;
	protected int primaryResId;

	public AsyncImageView(Context context) {
		super(context);
		init();
	}
	
	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * The progress bar is added after the image view, so FrameLayout draws it on top.
	 */
	protected void init() {
		addView(getImageView());
		
		progressBar = new ProgressBar(getContext());
		addView(progressBar);
	}
	
	protected ImageView getImageView() {
		if (imageView == null) {
			imageView = new ImageView(getContext());
		}		
		return imageView;
	}
	
	/**
	 * Detaching the handler and nulling imageSource makes handleMessage ignore any later message
	 * from the old source; every method that puts an image on screen calls this first.
	 */
	protected void reset() {
		if (imageSource != null) {
			imageSource.removeHandler(handler);
			imageSource = null;
		}
		
		imageView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}
	
	public void setResource(int resourceId) {
		reset();
		imageView.setImageResource(resourceId);
	}
	
	public void setBitmap(Bitmap bitmap) {
		reset();
		imageView.setImageBitmap(bitmap);
	}
	
	protected void showSecondaryResource() {
		reset();
		// A value of -1 means no resource was given, and the image is then cleared with a null
		// bitmap.
		if (secondaryResId != -1) {
			imageView.setImageResource(secondaryResId);
		} else {
			imageView.setImageBitmap(null);
		}
	}
	
	protected void showPrimaryResource() {
		reset();
		if (primaryResId != -1) {
			imageView.setImageResource(primaryResId);
		} else {
			imageView.setImageBitmap(null);
		}
	}

	public void setSource(ImageSource source, int primaryResourceId, int secondaryResourceId) {
		if (imageSource != null) {
			imageSource.removeHandler(handler);
		}
		imageSource = source;
		primaryResId = primaryResourceId;
		secondaryResId = secondaryResourceId;
		
		// Handler(Callback) binds to the calling thread's Looper, so setSource must run on a
		// thread that has one, normally the UI thread.
		handler = new Handler(this);
		
		progressBar.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// A ready bitmap goes through setBitmap, whose reset also clears imageSource straight
		// away.
		Bitmap bitmap = source.getBitmap();
		if (bitmap != null) {
			setBitmap(bitmap);
		} else {
			if (source.needsLoading()) {
				progressBar.setVisibility(View.VISIBLE);
				
				// Reserves the source's size while it loads; -1 in either dimension keeps
				// wrap_content.
				if (source.getWidth() != -1 && source.getHeight() != -1) {
					imageView.setLayoutParams(new FrameLayout.LayoutParams(source.getWidth(), source.getHeight()));
				}
				
				// The handler is registered before startLoad, so the source already holds it when
				// loading begins.
				source.addHandler(handler);
				source.startLoad();
			} else {
				imageView.setVisibility(View.VISIBLE);
				showSecondaryResource();
			}
		}
	}
	
	@Override
	public boolean handleMessage(Message message) {
		if (imageSource != null) {
			switch(message.what) {
				// the image source finished loading
				case 1034:
					// If a bitmap is present it is shown. Otherwise a source that no longer needs
					// loading shows the secondary resource, and one that still needs it shows the
					// primary.
					if (imageSource.getBitmap() != null) {
						setBitmap(imageSource.getBitmap());
					} else {
						if (!imageSource.needsLoading()) {
							showSecondaryResource();
						} else {
							showPrimaryResource();
						}
					}
					
					return true;	
			}
		}

		// Returning false lets Handler pass unhandled messages on to its own handleMessage.
		return false;
	}
	
	public static interface ImageSource {
		public Bitmap getBitmap();
		public boolean needsLoading();
		public int getWidth();
		public int getHeight();
		public LoadRequest startLoad();
		
		public void addHandler(Handler handler);
		public void removeHandler(Handler handler);
	}
}
