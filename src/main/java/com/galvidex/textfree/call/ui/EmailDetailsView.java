/*
 * Displays one email row in a contact's details: a label, an address and an optional separator
 * line. setDetails stores the address as well as displaying it. A tap on the row passes that
 * stored address to the registered callbacks; with no callbacks set, taps do nothing.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;

/**
 * View holding the details of a contact's email.
 */
public class EmailDetailsView extends LinearLayout implements View.OnClickListener {

    /**
     * Implemented by the host to react to a tap on the row. It receives the address last given to
     * setDetails, or null if setDetails was never called.
     */
    public interface EmailDetailsCallbacks {
        void onEmailClicked(String email);
    }

    private TextView label;
    private TextView value;
    private View separator;

    private String email;

    private EmailDetailsCallbacks callbacks;

    public EmailDetailsView(Context context) {
        this(context, null);
    }

    public EmailDetailsView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EmailDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.contact_details_email_row, this);
        label = (TextView) findViewById(R.id.email_label);
        value = (TextView) findViewById(R.id.email);
        separator = findViewById(R.id.separator);

        // The listener sits on the inner row view, not on this layout, which is why onClick
        // matches that id.
        findViewById(R.id.contact_row_email).setOnClickListener(this);
    }

    public void setSeparatorVisibility(boolean isVisible) {
        // Hiding uses GONE rather than INVISIBLE, so a hidden separator takes no space.
        separator.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setDetails(String label, String email) {
        this.email = email;
        this.label.setText(label);
        this.value.setText(email);
    }

    @Override
    public void onClick(View v) {
        if (callbacks != null) {
            switch (v.getId()) {
                case R.id.contact_row_email:
                    callbacks.onEmailClicked(email);
                    break;
            }
        }
    }

    public void setEmailDetailsCallbacks(EmailDetailsCallbacks callbacks) {
        this.callbacks = callbacks;
    }

}
