/*
 * Runnable that applies a BrandLogoView's stored logo bitmap to that view, using the view's own
 * flag to decide whether the logo sets the size.
 */
package app.core;

import tv.melsadex.sdk.adContent.views.componentView.BrandLogoView;

public class BrandLogoUpdateTask implements Runnable {
    final BrandLogoView view;

    public BrandLogoUpdateTask(BrandLogoView view) {
        this.view = view;
    }

    @Override
    public void run() {
        BrandLogoView.applyImage(this.view, this.view.logoBitmap, this.view.sizeFromLogo);
        // The flag is cleared after applying, so a later run skips logo-based sizing unless
        // something sets the flag again.
        this.view.sizeFromLogo = false;
    }
}
