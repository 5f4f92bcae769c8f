/*
 * Pairs an EditText with an error message below it in a vertical layout. Constructors inflate the
 * layout through the overridable inflateLayout, then read styled attributes for hint, colours,
 * text sizes, error padding, input type and IME options. With no attributes, only the orientation
 * is set. Most public methods delegate to the inner EditText or error view, and focus and enabled
 * state are forwarded to the EditText rather than applied to this container.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;

import app.core.AttrRes;
import app.core.FontUtils;

/**
 * A view containing one EditText and an error message
 */

public class FormValidationEditText extends LinearLayout {

    /**
     * Protected so a subclass's inflateLayout can bind it. It must be non-null after inflation,
     * since most methods dereference it.
     */
    protected EditText editText;
    protected TextView errorMessage;

    public FormValidationEditText(Context context) {
        super(context);
        inflateLayout(context);
        applyAttributes(null);
    }

    public FormValidationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
        applyAttributes(attrs);
    }

    /**
     * Called from the constructors before applyAttributes; an override must assign both editText
     * and errorMessage.
     */
    protected void inflateLayout(Context context) {
        inflate(context, R.layout.form_edit_text_layout, this);
        editText = (EditText) findViewById(R.id.et_content);
        errorMessage = (TextView) findViewById(R.id.tv_error_message);
    }

    private void applyAttributes(AttributeSet attributeSet) {
        setOrientation(LinearLayout.VERTICAL);

        if(attributeSet == null) {
            return;
        }

        // The numeric indexes below are positions in the FormValidationEditText styleable array.
        // Defaults are a black_26_opacity hint, black text, red error text, and sizes from the
        // dimen resources.
        TypedArray attributes = getContext().getTheme().obtainStyledAttributes(attributeSet, AttrRes.Styleable.FormValidationEditText, 0, 0);
        try {
            final int hintColor = getResources().getColor(R.color.black_26_opacity);
            editText.setHint(attributes.getString(0));
            editText.setHintTextColor(attributes.getColor(1, hintColor));
            editText.setTextColor(attributes.getColor(2, Color.BLACK));
            setContentSize(attributes.getDimension(3, getResources().getDimension(R.dimen.font_size_large_medium)));
            errorMessage.setTextColor(attributes.getColor(5, Color.RED));
            setErrorMessageSize(attributes.getDimension(6, getResources().getDimension(R.dimen.font_size_small)));

            int padding = (int)getResources().getDimension(R.dimen.padding_xxsmall);
            // Only the top padding comes from the attribute, 0 if absent. The right padding is a
            // fixed resource, and left and bottom are zero.
            errorMessage.setPadding(0, attributes.getDimensionPixelSize(7, 0), padding, 0);

            // read inputType and imeOptions from the attribute set
            attributes.recycle();
            // The first TypedArray is recycled before the variable is reassigned, so the finally
            // block releases this second one. Absent attributes default to plain text input and
            // the Done action.
            attributes = getContext().obtainStyledAttributes(attributeSet, new int[] {android.R.attr.inputType, android.R.attr.imeOptions});
            setInputType(attributes.getInteger(0, InputType.TYPE_CLASS_TEXT));
            editText.setImeOptions(attributes.getInteger(1, EditorInfo.IME_ACTION_DONE));
        } finally {
            attributes.recycle();
        }
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        editText.setOnEditorActionListener(onEditorActionListener);
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
    }

    public void setEditTextContent(CharSequence content) {
        editText.setText(content);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setHintText(CharSequence hintText) {
        editText.setHint(hintText);
    }

    public void setEtContentText(CharSequence text) {
        editText.setText(text);
    }

    public void setErrorText(CharSequence text) {
        errorMessage.setText(text);
        // Empty or null text hides the message with INVISIBLE, so its space stays reserved and the
        // field does not shift.
        errorMessage.setVisibility(!TextUtils.isEmpty(text) ? VISIBLE : INVISIBLE);
    }

    public void setMaxCharacters(int maxCharacters) {
        // Replaces any existing input filters with a single length limit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCharacters)});
    }

    public void setErrorTextViewVisibility(boolean visible) {
        errorMessage.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setContentSize(float textSize) {
        // Size is in raw pixels, matching the pixel values from getDimension in applyAttributes.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setErrorMessageSize(float errorMessageSize) {
        errorMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, errorMessageSize);
    }

    public void setContentFont(String fontFileName) {
        FontUtils.applyFont(getContext(), editText, fontFileName);
    }

    public void setErrorMessageFont(String fontFileName) {
        FontUtils.applyFont(getContext(), errorMessage, fontFileName);
    }

    public void setErrorMessageColor(int colorRes) {
        // Takes a colour resource id, not a colour value.
        errorMessage.setTextColor(getResources().getColor(colorRes));
    }

    public void setSelectionEnd() {
        editText.setSelection(editText.getText().length());
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
        editText.invalidate();
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return editText.requestFocus();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the EditText is disabled. super is not called, so this layout's own enabled state
        // stays unchanged.
        editText.setEnabled(enabled);
    }

    public void setEditTextMargins(int left, int top, int right, int bottom) {
        // The cast requires the EditText's parent in the inflated layout to be a LinearLayout;
        // otherwise it throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) editText.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);
        editText.setLayoutParams(layoutParams);
    }
}
