package com.galvidex.ppa.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.galvidex.ppa.R;
import com.galvidex.ppa.activities.CountryList;

import java.util.ArrayList;

import unnamed.FieldView;
import app.core.FontManager;
import unnamed.RegistrationField;

/**
 * Custom dropdown or text field (depending on whether the field has a country list) for additional registration fields view
 */
public class AdditionalRegistrationDropdown extends LinearLayout implements View.OnClickListener, FieldView {
    private RegistrationField item;
    private PTextView label;
    private PTextView countries;
    private  PEditText contentEdit;

    public AdditionalRegistrationDropdown(Context context) {
        super(context);
        inflate(context, R.layout.additional_registration_dropdown, this);
        label = (PTextView) findViewById(R.id.tv_label);
        label.setTypeface(FontManager.getInstance().getTypeface(Typeface.BOLD));
        countries = (PTextView) findViewById(R.id.tv_countries);
        countries.setTypeface(FontManager.getInstance().getTypeface(Typeface.BOLD));
        countries.setOnClickListener(this);
        contentEdit = (PEditText) findViewById(R.id.et_content);
    }

    /**
     * Populates the label and either the country dropdown or the text field from the given field
     * @param item registration field to display
     */
    public void bindItem(RegistrationField item) {
        this.item = item;
        // An empty title leaves the label at the visibility set by the layout.
        if (!TextUtils.isEmpty(item.getTitle())) {
            label.setVisibility(View.VISIBLE);
            label.setText(item.getTitle());
        }
        // Only one input is made visible: the tappable country text when the field has a country
        // list, otherwise the text field. getValue and getView choose between them by the country
        // view's visibility.
        if (item.getCountries().size() > 0){
            countries.setVisibility(View.VISIBLE);
            // With no stored value the hint is written as the country text itself, so getValue has
            // to tell the hint apart from a real choice.
            if (TextUtils.isEmpty(item.getValue())) {
                if (!TextUtils.isEmpty(item.getHint())) {
                    countries.setText(item.getHint());
                }
            } else {
                countries.setText(item.getValue());
            }
        } else {
            contentEdit.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.getValue())) {
                contentEdit.setText(item.getValue());
            }
            if (!TextUtils.isEmpty(item.getHint())) {
                contentEdit.setHint(item.getHint());
            }
        }
    }

    /**
     * Used to get the field's value
     * @return selected country or entered text, empty if only the hint is shown
     */
    @Override
    public Object getValue() {
        if (countries.getVisibility() == View.VISIBLE) {
            // A stored value means the shown text always counts. Otherwise text equal to the hint
            // means nothing was chosen. For example, hint "Select" with "Select" shown gives "",
            // and "Chile" shown gives "Chile".
            return !TextUtils.isEmpty(item.getValue()) ? countries.getText().toString() : TextUtils.equals(item.getHint(), countries.getText().toString()) ? "" : countries.getText().toString();
        } else {
            return contentEdit.getText().toString();
        }
    }

    /**
     * Getter for the field's View
     * @return the visible input view
     */
    @Override
    public Object getView() {
        return countries.getVisibility() == View.VISIBLE ? countries : contentEdit;
    }

    /**
     * Getter for the field's identifier
     * @return identifier
     */
    @Override
    public String getFieldIdentifier() {
        return item.getFieldIdentifier();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_countries:
                // The context must be an Activity or the cast throws. The pick is returned to that
                // activity's onActivityResult with request code 1032.
                Intent countryList = new Intent(getContext(), CountryList.class);
                // getCountries must return an ArrayList, or this cast throws ClassCastException.
                countryList.putStringArrayListExtra("country_list", (ArrayList) item.getCountries());
                countryList.putExtra("started_from_additional_activity", true);
                countryList.putExtra("field_identifier", item.getFieldIdentifier());
                // This is the currently shown text, which may still be the hint.
                countryList.putExtra("country_name", countries.getText().toString());
                ((Activity) getContext()).startActivityForResult(countryList, 1032);
                break;
        }
    }
}
