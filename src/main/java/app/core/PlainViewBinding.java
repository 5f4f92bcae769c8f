package app.core;

import android.view.View;

/**
 * A binding with no variables: executeBindings marks it pending and asks for a rebind, bindViews
 * clears the mark.
 */
public abstract class PlainViewBinding extends BaseViewBinding {
    /**
     * -1 leaves every bit set, so the object counts as pending until the first flag reset.
     */
    private long dirtyFlags = -1;

    protected PlainViewBinding(BindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean updateRegistration() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected void bindViews() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
}
