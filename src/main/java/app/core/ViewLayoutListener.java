/*
 * Forwards every global layout pass to onLayoutChanged on the presenter given at construction.
 */
package app.core;

import android.view.ViewTreeObserver;

class ViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final AdContainerPresenter view;

    ViewLayoutListener(AdContainerPresenter view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        view.onLayoutChanged();
    }
}
