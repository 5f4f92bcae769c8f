package com.galvidex.ppa.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button, declared in layouts by this class name; callers use it as any Button.
 */
public class PButton extends Button {

    public PButton(Context context) {
        super(context);
    }

    public PButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
