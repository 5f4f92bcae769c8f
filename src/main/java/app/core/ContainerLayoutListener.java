/*
 * Forwards every global layout pass of the observed view tree to refreshLayout on the container it
 * was built with.
 */
package app.core;

import android.view.ViewTreeObserver;

class ContainerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ExpandableAdContainer container;

    ContainerLayoutListener(ExpandableAdContainer container) {
        this.container = container;
    }

    @Override
    public void onGlobalLayout() {
        container.refreshLayout();
    }
}
