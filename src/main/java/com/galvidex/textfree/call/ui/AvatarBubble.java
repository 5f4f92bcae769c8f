/*
 * A name bubble with a pointer arrow, offering a delete icon and a tappable name. The host sets
 * the arrow's target x and a screen margin with setArrowLocation. Every onMeasure then recomputes
 * the arrow's left margin from the measured bubble width. Clicking either child notifies the
 * AvatarBubbleListener and hides the bubble.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;

import app.core.AppConfig;

/**
 * View container that holds custom remove view that can be added to avatar bubbles
 *
 */
public class AvatarBubble extends LinearLayout implements View.OnClickListener {

    private ImageView arrowView;
    private TextView nameView;
    /**
     * This and arrowX stay 0 until setArrowLocation is called, and both are read only during
     * measurement.
     */
    private int screenMargin;
    private int arrowX;
    private AvatarBubbleListener listener;

    public AvatarBubble(Context context) {
        this(context, null);
    }

    public AvatarBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public void setAvatarBubbleClickListener(AvatarBubbleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Delete reports onDelete and then onDismiss; the bubble hides even when no listener
            // is set.
            case R.id.delete_icon:
                if (listener != null) {
                    listener.onDelete(this);
                    listener.onDismiss(this);
                }
                setVisibility(GONE);
                break;
            case R.id.first_last_name:
                if (listener != null) {
                    listener.onDismiss(this);
                }
                setVisibility(GONE);
                break;
        }
    }

    /**
     * Stored values take effect on the next measure pass; this method requests none.
     */
    public void setArrowLocation(int screenMargin, int arrowX) {
        this.screenMargin = screenMargin;
        this.arrowX = arrowX;
    }

    public void setText(String name) {
        nameView.setText(name);
    }

    private void positionArrow() {
        // Centers the arrow on arrowX, then pushes it right by however much the bubble is wider
        // than the screen width minus the margin. Example: arrowX 200 and an arrow width of 20
        // give 190. A screen of 1080 and a margin of 40 give 1040. A 1100-wide bubble then shifts
        // the arrow by 60, to 250.
        int position = arrowX - arrowView.getMeasuredWidth() / 2;
        int maxPosition = AppConfig.ContactNameBinder.getScreenWidth() - screenMargin;
        if (getMeasuredWidth() > maxPosition) {
            position = position + (getMeasuredWidth() - maxPosition);
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = position;
        arrowView.setLayoutParams(params);
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.addressing_avatar_bubble, this);
        findViews();
    }

    private void findViews() {
        arrowView = (ImageView) findViewById(R.id.top_indicator_arrow);
        findViewById(R.id.delete_icon).setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.first_last_name);
        nameView.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Reposition the arrow once the bubble width is known
        positionArrow();
    }

    public interface AvatarBubbleListener {
        public void onDelete(AvatarBubble bubble);

        public void onDismiss(AvatarBubble bubble);
    }
}
