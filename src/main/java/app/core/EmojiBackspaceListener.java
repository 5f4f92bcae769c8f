/*
 * Click listener for the emoji keyboard's backspace key. It forwards each click to the keyboard's
 * listener and does nothing while that listener is null.
 */
package app.core;

import android.view.View;

class EmojiBackspaceListener implements View.OnClickListener {
    final EmojiKeyboardFragment owner;

    EmojiBackspaceListener(EmojiKeyboardFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.listener != null) {
            owner.listener.onBackspaceClick(view);
        }
    }
}
