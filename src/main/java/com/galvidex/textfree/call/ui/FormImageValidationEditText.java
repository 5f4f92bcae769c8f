/*
 * Adds an icon beside the input of a FormValidationEditText through a different layout. It
 * overrides only the layout inflation that the parent constructors call, so the parent's attribute
 * handling and methods work unchanged on the fields bound here.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvidex.ppa.R;

/**
 * Same as FormValidationEditText including Icon
 */
public class FormImageValidationEditText extends FormValidationEditText {

    private ImageView icon;

    public FormImageValidationEditText(Context context) {
        super(context);
    }

    public FormImageValidationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateLayout(Context context) {
        inflate(context, R.layout.form_image_edit_text_layout, this);
        editText = (EditText) findViewById(R.id.et_content);
        errorMessage = (TextView) findViewById(R.id.tv_error_message);
        icon = (ImageView) findViewById(R.id.img_content);
    }

    public void setIcon(int resIdImage) {
        icon.setImageResource(resIdImage);
    }

    public void setImageVisibility(int visibility) {
        icon.setVisibility(visibility);

    }

}
