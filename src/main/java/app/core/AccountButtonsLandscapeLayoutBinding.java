/*
 * Binds a small layout to typed fields: a root RelativeLayout plus save and logout buttons. The
 * static id map tells mapBindings which array slot each button fills, and the constructor hands
 * slots 2 and 1 to the base as the logout and save views. The dirty-flag methods run a rebind
 * cycle that updates no views, because nothing in this layout is bound to data.
 */
package app.core;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

public class AccountButtonsLandscapeLayoutBinding extends AccountButtonsBaseBinding {
    private static final IncludeInfo includedLayouts =
            null;
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        // Slot numbers index the array from mapBindings; slot 0 is the root, so the array needs 3
        // entries.
        viewIdMap.put(com.galvidex.ppa.R.id.btn_save, 1);
        viewIdMap.put(com.galvidex.ppa.R.id.btn_logout, 2);
    }

    // views
    private final RelativeLayout rootLayout;
    /**
     * -1 sets every bit, so the binding counts as dirty from construction onward.
     */
    private long dirtyFlags = -1;

    public AccountButtonsLandscapeLayoutBinding(BindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includedLayouts, viewIdMap));
    }

    private AccountButtonsLandscapeLayoutBinding(BindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (View) bindings[2], (View) bindings[1]);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        executeBindings();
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
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void bindViews() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Clearing the flags under the lock makes updateRegistration return false until
            // executeBindings sets them again.
            this.dirtyFlags = 0;
        }
    }
}
