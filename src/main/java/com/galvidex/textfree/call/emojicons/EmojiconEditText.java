/*
 * An EditText that re-renders emoji spans after every text change, at a size taken from the
 * Emojicon styleable attribute or else from the text size. Copy, cut and paste from the context
 * menu can be vetoed through an optional listener. Every context-menu action ends by requesting
 * focus.
 */
package com.galvidex.textfree.call.emojicons;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import app.core.AttrRes;
import app.core.EmojiRenderer;

/**
 * Custom EditText that supports emojicons
 */
public class EmojiconEditText extends EditText {

	/**
	 * Pixel size passed to EmojiRenderer. It comes from attribute index 0, or from the current
	 * text size when the one-argument constructor is used.
	 */
	private int emojiconSize;
	/**
	 * Null unless setOnTextContextMenuListener was called; while null, copy, cut and paste go
	 * straight to super.
	 */
	private OnTextContextMenuListener contextMenuListener;

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public EmojiconEditText(Context context) {
        super(context);
        // There is no attribute set here, so loadAttributes is skipped and the existing text is
        // not re-set through setText.
        emojiconSize = (int)getTextSize();
    }

    private void loadAttributes(AttributeSet attrs) {
    	Context context = getContext();
        TypedArray a = context.obtainStyledAttributes(attrs, AttrRes.Styleable.Emojicon);
        // getDimension returns pixels as a float, and the cast truncates it, so 20.7 becomes 20;
        // without the attribute the current text size is used.
        emojiconSize = (int) a.getDimension(0, getTextSize());
        a.recycle();
        // Re-setting the current text fires onTextChanged, so text given in XML is rendered with
        // the size just read.
        setText(getText());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
    	// Spans go onto the live Editable from getText(), not onto the passed CharSequence, and
    	// super.onTextChanged is not called.
    	EmojiRenderer.applyEmojicons(getContext(), getText(), emojiconSize);
    }

    public void setEmojiconSize(int emojiconSize) {
        // Only later text changes use the new size; spans already applied keep the old one.
        this.emojiconSize = emojiconSize;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {

        // Any id other than copy, cut or paste goes straight to super.
        boolean consumed = true;

        switch (id) {
            case android.R.id.copy:
                // With no listener, copy goes straight to super. The same applies to cut and
                // paste below.
                if(contextMenuListener != null) {
                    // The && short-circuits: when canCopy() is false, super is never called and
                    // false is returned.
                    consumed = contextMenuListener.canCopy() && super.onTextContextMenuItem(id);
                } else {
                    consumed = super.onTextContextMenuItem(id);
                }
                break;
            case android.R.id.cut:
                if(contextMenuListener != null) {
                    consumed = contextMenuListener.canCut() && super.onTextContextMenuItem(id);
                } else {
                    consumed = super.onTextContextMenuItem(id);
                }
                break;
            case android.R.id.paste:
                if(contextMenuListener != null) {
                    consumed = contextMenuListener.canPaste() && super.onTextContextMenuItem(id);
                } else {
                    consumed = super.onTextContextMenuItem(id);
                }
                break;
            default:
                consumed = super.onTextContextMenuItem(id);
                break;
        }
        // Runs for every id, whether or not the action was consumed.
        requestFocus();
        return consumed;
    }

    public void setOnTextContextMenuListener(OnTextContextMenuListener onTextContextMenuListener) {
        contextMenuListener = onTextContextMenuListener;
    }

    /**
     * Each method is asked before the matching action runs, and only when a listener is set.
     */
    public interface OnTextContextMenuListener {
        public boolean canPaste();
        public boolean canCopy();
        public boolean canCut();
    }
}
