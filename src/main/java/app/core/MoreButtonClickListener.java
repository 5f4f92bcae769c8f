/*
 * Click handler for a selectable row's more button. It reports the row's itemKey to the owner's
 * listener and does nothing when no listener is set.
 */
package app.core;

import android.view.View;

class MoreButtonClickListener implements View.OnClickListener {
    final SelectableItemViewHolder owner;

    MoreButtonClickListener(SelectableItemViewHolder selectableItemViewHolder) {
        this.owner = selectableItemViewHolder;
    }

    @Override
    public void onClick(View view) {
        if (this.owner.listener != null) {
            this.owner.listener.onItemClick(this.owner.itemKey);
        }
    }
}
