/*
 * Builds its whole UI in code: a checkbox bound directly to the override flag, name and value
 * fields with a Save button, and a text view showing the stored overrides as raw JSON. The
 * checkbox writes the flag on every change. Save writes one name/value pair into the override
 * JSON, replacing any earlier value for that name, then refreshes the view.
 */
package com.galvidex.voice.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.voice.system.PTAPIPreferenceManager;

/**
 * Support screen for the voice engine's settings: turns the user's overrides of the server's audio
 * settings on or off, and stores one override (a DeviceSettings field name and its value) at a time.
 */
public class PTAPIPreferenceActivity extends Activity {

    private PTAPIPreferenceManager manager;
    private TextView overrides;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = PTAPIPreferenceManager.getInstance(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        CheckBox override = new CheckBox(this);
        override.setText("Override server settings");
        // The checked state is set before the listener is attached, so loading the stored state
        // does not write it back.
        override.setChecked(manager.shouldOverrideServerSettings(this));
        override.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                manager.setOverrideServerSettings(PTAPIPreferenceActivity.this, isChecked);
            }
        });
        root.addView(override);

        final EditText name = new EditText(this);
        name.setHint("Setting name");
        root.addView(name);
        final EditText value = new EditText(this);
        value.setHint("Value");
        root.addView(value);

        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name field saves nothing; an empty value is stored as an empty string,
                // because parse returns it as text.
                if (!TextUtils.isEmpty(name.getText())) {
                    manager.setOverrideSetting(PTAPIPreferenceActivity.this, name.getText().toString().trim(),
                            parse(value.getText().toString().trim()));
                    showOverrides();
                }
            }
        });
        root.addView(save);

        overrides = new TextView(this);
        root.addView(overrides);
        showOverrides();
        setContentView(root);
    }

    private void showOverrides() {
        // Shows the raw stored JSON string, or nothing before any override has been saved.
        overrides.setText(manager.getOverrideSettings(this));
    }

    /**
     * The typed value as the JSON type a setting has: a boolean, a whole number, or text.
     */
    private static Object parse(String value) {
        // Example: "TRUE" gives Boolean true and "42" gives Integer 42, while "1.5", "abc" and
        // numbers beyond int range stay strings because Integer parsing fails on them.
        if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
            return Boolean.valueOf(value);
        }
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
