/*
 * Shows a PortingInfo product as a tappable list row with primary text and optional secondary
 * text. The whole row is the click target. A tap reports the stored product and this view's id to
 * the ProductClickListener, so hosts can tell rows apart by id. Enabling or disabling the row also
 * switches both texts between full and faded colours.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;

import app.core.BuildFlags;
import app.core.FontUtils;
import app.core.PortingInfo;
import app.core.DebugChecksBase;

/**
 * View containing Minutes item UI to be used in minutes list
 */
public class MinutesItem extends RelativeLayout implements View.OnClickListener {

    private TextView primaryText;
    private TextView buttonText;
    /**
     * Only stored and passed back through getProduct and the click callback; setting it changes no
     * displayed text.
     */
    private PortingInfo product;
    private ProductClickListener clickListener;

    public MinutesItem(Context context) {
        super(context);
        initView(context);
    }

    public MinutesItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public MinutesItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setProduct(PortingInfo product) {
        this.product = product;
    }

    public PortingInfo getProduct() {
        return product;
    }

    /**
     * resourceId receives this view's id from getId, which is View.NO_ID unless an id was set.
     */
    public interface ProductClickListener {
        void onProductClick(PortingInfo product, int resourceId);
    }

    public void setProductClickListener(ProductClickListener productClickListener) {
        this.clickListener = productClickListener;
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.minutes_item, this);
        primaryText = (TextView) findViewById(R.id.primary_text);
        buttonText = (TextView) findViewById(R.id.button_text);
        // The listener is on this layout itself, so a tap anywhere in the row fires onClick.
        setOnClickListener(this);
        FontUtils.applyFont(getContext(), buttonText, "fonts/Roboto-Regular.ttf");
        FontUtils.applyFont(getContext(), primaryText, "fonts/Roboto-Regular.ttf");
    }

    public void setPrimaryText(String text) {
        DebugChecksBase.checkCondition(BuildFlags.DEBUG && !TextUtils.isEmpty(text), "primary text must not be empty");
        primaryText.setText(text);
        // Hides the secondary text, so switching from setPrimaryAndSecondaryText to this leaves
        // only the primary text visible.
        buttonText.setVisibility(GONE);
    }

    public void setPrimaryAndSecondaryText(String primaryTxt, String secondaryTxt) {
        DebugChecksBase.checkCondition(BuildFlags.DEBUG && !TextUtils.isEmpty(primaryTxt), "primary text must not be empty");
        DebugChecksBase.checkCondition(BuildFlags.DEBUG && !TextUtils.isEmpty(secondaryTxt), "secondary text must not be empty");
        primaryText.setText(primaryTxt);
        buttonText.setText(secondaryTxt);
        // Makes the secondary text visible again in case setPrimaryText hid it earlier.
        buttonText.setVisibility(VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Calling super matters because the platform stops delivering clicks to a disabled view.
        // The text colours follow: disabled gives black_26_opacity for the primary text and
        // pruple_25_opacity for the secondary text.
        super.setEnabled(enabled);
        primaryText.setTextColor(getResources().getColor(enabled ? R.color.black_87_opacity : R.color.black_26_opacity));
        buttonText.setTextColor(getResources().getColor(enabled ? R.color.primary_color : R.color.pruple_25_opacity));
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // product is passed through as it is, and is null if setProduct was never called.
            clickListener.onProductClick(product, getId());
        }
    }
}
