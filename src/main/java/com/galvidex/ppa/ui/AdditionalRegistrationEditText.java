package com.galvidex.ppa.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.galvidex.ppa.R;

import unnamed.FieldView;
import app.core.FontManager;
import unnamed.RegistrationField;

/**
 * Custom view for additional EditText field on registration screen
 */
public class AdditionalRegistrationEditText extends LinearLayout implements FieldView{
    private RegistrationField item;
    private PTextView label;
    private  PEditText contentEdit;

    public AdditionalRegistrationEditText(Context context) {
        super(context);
        inflate(context, R.layout.additional_registration_edit_text, this);
        label = (PTextView) findViewById(R.id.tv_label);
        label.setTypeface(FontManager.getInstance().getTypeface(Typeface.BOLD));
        contentEdit = (PEditText) findViewById(R.id.et_content);
    }

    /**
     * Populates the label and the text field from the given field
     * @param item registration field to display
     */
    public void bindItem(RegistrationField item) {
        this.item = item;
        // Both branches set visibility, so rebinding with an empty title hides a label from an
        // earlier bind.
        if (TextUtils.isEmpty(item.getTitle())) {
            label.setVisibility(View.GONE);
        } else {
            label.setVisibility(View.VISIBLE);
            label.setText(item.getTitle());
        }
        // The filter is set before setText, so the stored value is also cut to getMaxLength
        // characters. setFilters replaces any filters already on the field.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(item.getMaxLength())});
        contentEdit.setText(item.getValue());
        contentEdit.setHint(item.getHint());
    }

    /**
     * Used to get the field's value
     * @return entered text
     */
    @Override
    public Object getValue() {
        // This returns the same string as getText, never null.
        return getText();
    }

    /**
     * Convenience method for getting the text without the views
     * @return text of EditText
     */
    public String getText() {
        return contentEdit.getText().toString();
    }

    /**
     * Getter for the field's View
     * @return the text field
     */
    @Override
    public Object getView() {
        return contentEdit;
    }

    /**
     * Getter for the field's identifier
     * @return identifier
     */
    @Override
    public String getFieldIdentifier() {
        return item.getFieldIdentifier();
    }
}
