package app.core;

/**
 * Listener for the rebind passes of a binding.
 */
public abstract class RebindCallback<T extends BaseViewBinding> {

    /**
     * Called before the views are bound. Returning false cancels this pass.
     */
    public boolean onPreBind(T binding) {
        return true;
    }

    /**
     * Called when a pass was cancelled by onPreBind.
     */
    public void onCanceled(T binding) {
    }

    /**
     * Called after the views were bound.
     */
    public void onBound(T binding) {
    }
}
