package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * This class is used to change font type from the TTF file.
 *
 */
public class RobotoLightTextView extends CustomFontTextView{

	/**
	 * Instantiates a new font text view.
	 *
	 * @param context the context
	 */
	public RobotoLightTextView(Context context) {
        super(context);
    }

    /**
	  * Instantiates a new font text view.
	  *
	  * @param context the context
	  * @param attrs the attrs
	  */
 	public RobotoLightTextView(Context context, AttributeSet attrs) {
         super(context, attrs);
     }

     /**
 	  * Instantiates a new font text view.
 	  *
 	  * @param context the context
 	  * @param attrs the attrs
 	  * @param defStyle the def style
 	  */
 	public RobotoLightTextView(Context context, AttributeSet attrs, int defStyle) {
         super(context, attrs, defStyle);
     }

 
	@Override
	protected String getFontFileName() {
		// Same path string as the one passed to FontUtils.apply elsewhere; keep them spelled alike
		// if the font file is renamed.
		return "fonts/Roboto-Light.ttf";
	}
}
