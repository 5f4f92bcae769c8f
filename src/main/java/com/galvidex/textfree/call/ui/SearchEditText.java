/*
 * An EditText whose input connection is wrapped so that key events sent by a soft keyboard are
 * reported to an optional SoftKeyboardKeyListener before the editor handles them. Keyboards that
 * send backspace as deleteSurroundingText(1, 0) have it turned into DEL key events, so the
 * listener sees those too.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class SearchEditText extends EditText {

    private SoftKeyboardKeyListener keyListener;
    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SearchEditText(Context context) {
        super(context);
    }

    public void setOnSoftKeyboardPressedListener(SoftKeyboardKeyListener softKeyboardKeyListener){
        this.keyListener = softKeyboardKeyListener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Wraps the connection the EditText would normally return; passing true lets the wrapper's
        // target be replaced later.
        return new KeyEventInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    /**
     * The listener interface for receiving soft keyboard key events,
     * registered with setOnSoftKeyboardPressedListener.
     */
    public static interface SoftKeyboardKeyListener{

        /**
         * On soft keyboard key pressed.
         *
         * @param keyEvent the key event
         */
        void onSoftKeyboardKeyPressed(KeyEvent keyEvent);
    }


    private class KeyEventInputConnection extends InputConnectionWrapper {

        public KeyEventInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // The listener sees the event before it is applied and whether or not applying it
            // succeeds.
            if(keyListener != null){
                keyListener.onSoftKeyboardKeyPressed(event);
            }
            return super.sendKeyEvent(event);
        }


        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // A one-character delete before the cursor is a backspace. It becomes a DEL key down
            // then up, and because of && the up is not sent if the down fails. Other deletions go
            // straight to the editor without notifying the listener.
            if (beforeLength == 1 && afterLength == 0) {
                // backspace
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }

    }
}
