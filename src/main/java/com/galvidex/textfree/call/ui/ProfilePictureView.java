package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.volley.PingerNetworkImageView;

import java.util.logging.Level;

import app.core.AppConfig;
import app.core.AppLogger;
import app.core.AttrRes;

/**
 * This class is used bind to a loaded profile pictures
 *
 */
public class ProfilePictureView extends RelativeLayout{

	/** the border view around the picture. */
	protected View border;
	
	/** iv background. */
	protected ImageView background;
	
	/** iv_text the initials text view. */
	protected TextView initialsText;
	
	
	/** iv the dynamic image view. */
	protected CirclePingerNetworkImageView picture;
	
	/** is this a huge image. */
	protected boolean huge;
	
	

	/**
	 * Instantiates a new profile pictue view.
	 *
	 * @param context the context
	 */
	public ProfilePictureView(Context context){
		this(context, null, 0);
	}
	
	/**
	 * Instantiates a new profile pictue view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public ProfilePictureView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	public ProfilePictureView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initView(context);
		
		// Attributes are read by index (0 background resource, 1 text color, 2 text size). These
		// indices must match the attribute order of the ContactPictureView styleable.
		TypedArray a = context.obtainStyledAttributes(attrs, AttrRes.Styleable.ContactPictureView);
		applyAttributes(a);
	}
	
	/**
	 * Apply attributes.
	 *
	 * @param a the TypedArray object
	 */
	private void applyAttributes(TypedArray a){
		// With no attribute, the id is 0, which clears the inner background.
		background.setBackgroundResource(a.getResourceId(0, 0));
		// getDimension returns pixels, so the size is applied in COMPLEX_UNIT_PX.
		initialsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(2, getResources().getDimension(R.dimen.font_size_initials)));
		initialsText.setTextColor(a.getColor(1,Color.WHITE));
		
		// All values have already been read, so a failing recycle is only logged.
		try{
			a.recycle();
		}catch(RuntimeException e){
			AppLogger.getInstance().logStackTrace(Level.WARNING, e);
		}
	}

	/**
	 * Inits the view.
	 *
	 * @param context the context
	 */
	private void initView(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.contact_picture, this);
		background = (ImageView)findViewById(R.id.iv_background);
		initialsText = (TextView)findViewById(R.id.tv_text);
		picture = (CirclePingerNetworkImageView)findViewById(R.id.iv_picture);
		border = findViewById(R.id.border);
		
		// Keeps the loaded image when the view is detached from its window.
		picture.setResetOnDetachedFromWindow(false);

	}

	/**
	 * Shows or hides the border.
	 *
	 * @param visible whether to show the border
	 */
	public void setBorder(boolean visible) {
		border.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sets the huge.
	 *
	 * @param huge if the size of the image is huge
	 */
	public void setHuge(boolean huge) {
		// Only affects later setText calls; nothing already shown changes.
		this.huge = huge;
	}

	/**
	 * Sets the text.
	 *
	 * @param text the new text
	 */
	public void setText(String text) {
		background.setVisibility(View.VISIBLE);
		// Empty or null text shows the placeholder avatar. The initials are INVISIBLE, so they
		// still take up their space.
		if(TextUtils.isEmpty(text)){
			background.setImageResource(huge? R.drawable.avatar_large_icon_programatic:R.drawable.avatar_bg_icon_programatic);
			initialsText.setVisibility(View.INVISIBLE);
		}else{
			if(huge){
				// The size is only raised for huge; the non-huge branch does not reset a size set
				// earlier.
				initialsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_extra_huge));
			}
			
			this.background.setImageResource(huge? R.drawable.theme_circle_large:R.drawable.theme_circle_medium);
			initialsText.setVisibility(View.VISIBLE);
			this.initialsText.setText(text);
		}
		
	}
	
	public void setTextSize(float size)
	{
		// TextView's single-argument setTextSize uses sp, unlike the pixel sizes set above.
		initialsText.setTextSize(size);
	}
	
	public void setImageUrl(String url){
		setImageUrl(url, false);
	}

	/**
	 * Sets the image url.
	 *
	 * @param url the url of the image
	 */
	public void setImageUrl(String url, boolean advance){
		// With no url, the picture is hidden and the background and initials show through.
		if(TextUtils.isEmpty(url)){
			picture.setVisibility(View.GONE);
		}else{
			picture.setImageUrl(url, advance);
			picture.setVisibility(View.VISIBLE);
		}
	}
	
	
	public void setDefaultImageResId(int defaultImageResId){
		picture.setDefaultImageResId(defaultImageResId);
	}

	/**
	 * Changes the inner background image, not this view's own background;
	 * setContainerBackgroundResource sets that.
	 */
	@Override
	public void setBackgroundResource(int resId){
		background.setImageResource(resId);
	}

	public void setContainerBackgroundResource(int resId){
		super.setBackgroundResource(resId);
	}
	
	public void setErrorImageResId(int defaultImageResId){
		picture.setErrorImageResId(defaultImageResId);
	}
	
	
	/**
	 * Set an image by its resID.
	 *
	 * @param resId the res ID of the image.
	 */
	public void setImage(int resId){
		// Hides the background and initials and shows the resource as the picture's background,
		// not its image.
		background.setVisibility(View.INVISIBLE);
		initialsText.setVisibility(View.GONE);
		picture.setBackgroundResource(resId);
		picture.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The method allow to manage the size of the picture loaded, according to the size set with
	 * imageSize attribute.
	 *
	 * @param imageSize - the size of the picture box
	 */
	public void setPictureSize(float imageSize) {
		// The limit is at least 200dp converted to pixels. If 200dp is 400px, an imageSize of 300
		// keeps 400, while 600 raises it to 600.
		int maxSize = AppConfig.ContactNameBinder.dpToPixels(200);
		if(imageSize > maxSize){
			maxSize = (int)imageSize;
		}
		picture.setMaxSize(maxSize, maxSize);
	}
	
	public void setOnImageLoadListener(PingerNetworkImageView.OnImageLoadListener imageLoadListener){
		picture.setOnImageLoadListener(imageLoadListener);
	}
	
}
