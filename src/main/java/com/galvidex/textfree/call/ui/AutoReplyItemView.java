/*
 * A settings-style row showing a label, a hint, an id text and an optional icon, whose label and
 * hint size and color can be overridden from XML. The constructor reads four resource ids from
 * styled attributes before inflating, because initViews applies them. bind then fills the texts
 * for each item.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;

import app.core.AttrRes;

public class AutoReplyItemView extends RelativeLayout {

    private TextView idText;
    private TextView labelText;
    private TextView hintText;
    private ImageView iconView;

    private int labelSizeRes = 0;
    private int hintSizeRes = 0;
    private int labelColorRes = 0;
    private int hintColorRes = 0;

    public AutoReplyItemView(Context context) {
        this(context, null);
    }

    public AutoReplyItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoReplyItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            // Attributes are read by index 0 to 3 as label size, hint size, label color and hint
            // color, so this order must match the styleable's declaration order. A value of 0
            // means the attribute was not given.
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, AttrRes.Styleable.SettingsItemView, 0, 0);
            labelSizeRes = typedArray.getResourceId(0, 0);
            hintSizeRes = typedArray.getResourceId(1, 0);
            labelColorRes = typedArray.getResourceId(2, 0);
            hintColorRes = typedArray.getResourceId(3, 0);
            typedArray.recycle();
        }
        initViews(context);
    }

    protected void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.auto_reply_item, this);

        idText = (TextView) findViewById(R.id.auto_reply_id);
        labelText = (TextView) findViewById(R.id.auto_reply_label);
        hintText = (TextView) findViewById(R.id.auto_reply_hint);
        iconView = (ImageView) findViewById(R.id.auto_reply_icon);

        // getTextSize returns pixels, so setting it back in COMPLEX_UNIT_PX keeps the layout's own
        // size when no override exists. getCurrentTextColor does the same for the colors below.
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                labelSizeRes != 0 ? getResources().getDimensionPixelSize(labelSizeRes) : labelText.getTextSize());
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                hintSizeRes != 0 ? getResources().getDimensionPixelSize(hintSizeRes) : hintText.getTextSize());

        labelText.setTextColor(labelColorRes != 0 ? getResources().getColor(labelColorRes) : labelText.getCurrentTextColor());
        hintText.setTextColor(hintColorRes != 0 ? getResources().getColor(hintColorRes) : hintText.getCurrentTextColor());
    }

    public void bind(String label, String hint, String id, int icon){
        labelText.setText(label);
        hintText.setText(hint);
        idText.setText(id);

        // A zero or negative icon leaves whatever image the view already shows, so a reused row
        // keeps its previous icon.
        if(icon > 0){
            iconView.setImageResource(icon);
        }


    }
}
