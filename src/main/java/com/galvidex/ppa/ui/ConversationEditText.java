/*
 * Message input that recomputes its maximum height on every measure pass. It picks one of three
 * modes: the whole visible window frame, a height supplied by the hosting Conversation activity,
 * or a single line. The setters and configuration changes only request a new layout, and the next
 * onMeasure applies the chosen mode.
 */
package com.galvidex.ppa.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Window;
import android.widget.EditText;

import com.galvidex.ppa.activities.Conversation;

/**
 * The edit text for message input in the conversation
 */
public class ConversationEditText extends EditText {
    private boolean fillScreen;
    private boolean useMaxHeight;
    private int cursorPosition;

    public ConversationEditText(Context context) {
        super(context);
    }

    public ConversationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConversationEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs before super.onMeasure so the new limit already constrains this pass.
        updateMaxHeight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void updateMaxHeight() {
        int maxHeight;

        Rect rect = new Rect();
        // The context must be a Conversation activity, because any other context makes this cast
        // throw.
        Conversation conversation = ((Conversation) getContext());

        // fillScreen wins over useMaxHeight when both are set.
        if (fillScreen) {
            Window window = conversation.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);

            maxHeight = rect.height();
        } else if (useMaxHeight) {
            maxHeight = conversation.getInputMaxHeight();
        } else {
            // Fits exactly one line: with a line height of 40 px and 10 px padding above and
            // below, the limit is 60 px.
            maxHeight = getLineHeight() + getPaddingBottom() + getPaddingTop();
        }

        setMaxHeight(maxHeight);
    }

    public void setFillScreen(boolean fillScreen) {
        this.fillScreen = fillScreen;
        requestLayout();
    }

    public void setUseMaxHeight(boolean useMaxHeight) {
        this.useMaxHeight = useMaxHeight;
        requestLayout();
    }

    public void setCursorPosition(int position) {
        // Only stored for callers to read back; it does not move the selection.
        this.cursorPosition = position;
    }

    public int getCursorPosition() {
        return cursorPosition;
    }
}
