/*
 * Clears the owner fragment's title field and hides its clear button, and does nothing while the
 * fragment is read-only.
 */
package app.core;

import android.view.View;

class ClearTextClickListener implements View.OnClickListener {
    final BaseAutoReplyFragment owner;
    ClearTextClickListener(BaseAutoReplyFragment obj) {
        owner = obj;
    }
    @Override
    public void onClick(View view) {
        if (owner.readOnly) {
            return;
        }
        owner.titleEdit.getEditableText().clear();
        owner.clearButton.setVisibility(View.GONE);
    }
}
