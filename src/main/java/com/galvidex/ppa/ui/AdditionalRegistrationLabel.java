package com.galvidex.ppa.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;

import com.galvidex.ppa.R;

import unnamed.FieldView;
import app.core.FontManager;
import unnamed.RegistrationField;

/**
 * Custom view for custom label field on registration screen
 */
public class AdditionalRegistrationLabel extends LinearLayout implements FieldView {
    private RegistrationField item;
    private PTextView label;

    public AdditionalRegistrationLabel(Context context) {
        super(context);
        inflate(context, R.layout.additional_registration_label, this);
        label = (PTextView) findViewById(R.id.tv_label);
        label.setTypeface(FontManager.getInstance().getTypeface(Typeface.BOLD));
    }

    /**
     * Populates the label from the given field
     * @param item registration field to display
     */
    public void bindItem(RegistrationField item) {
        this.item = item;
        // The title is set even when empty, and the label is never hidden here. A label carries no
        // value, so callers collecting values get null from getValue and must allow for it.
        label.setText(item.getTitle());
    }

    /**
     * Used to get the field's value
     * @return always null, a label has no value
     */
    @Override
    public Object getValue() {
        return null;
    }

    /**
     * Getter for the field's View
     * @return the label view
     */
    @Override
    public Object getView() {
        return label;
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
