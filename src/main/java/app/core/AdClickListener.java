package app.core;

import android.view.View;

/**
 * Provides a click listener to collapse expanded views.
 */
class AdClickListener implements View.OnClickListener {

    final AdContainerController owner;

    /**
     * Constructor
     *
     * @param owner the controller that owns the listener
     */
    AdClickListener(AdContainerController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Any click collapses the expanded view. The container's tag must hold an AdType or the
        // cast fails.
        if (owner.expandedContainer != null) {
            owner.closeExpandedAd((AdType) owner.expandedContainer.getTag());
        }
    }
}
