package app.core;

import android.view.View;

/**
 * A network's native ad as the app shows it in its own views: whether it can still be shown, how
 * a view is tied to it for clicks and impressions, and how it is let go.
 *
 * @param <T> the network's ad object
 */
abstract class AdWrapperBase<T> {

    protected final T ad;

    AdWrapperBase(T ad) {
        this.ad = ad;
    }

    public abstract boolean isValid();

    public abstract void bindView(View view);

    public abstract void unbind();

    public abstract void destroy();
}
