/*
 * Abstract base for the bindings of a save-and-logout button bar. Each concrete layout binding
 * passes its two button views up through this constructor, so code that holds the base type can
 * reach both buttons whichever subclass built it.
 */
package app.core;

import android.view.View;

public abstract class AccountButtonsBaseBinding extends BaseViewBinding {
    // views
    public final View logoutButton;
    public final View saveButton;
    protected AccountButtonsBaseBinding(BindingComponent bindingComponent, View root, int localFieldCount, View logoutButton, View saveButton) {
        super(bindingComponent, root, localFieldCount);
        this.logoutButton = logoutButton;
        this.saveButton = saveButton;
    }

}
