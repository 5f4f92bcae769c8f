package app.core;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Binds upsell_registration_layout into 7 slots, all found by id through viewIdMap.
 * UpsellRegistrationFragment puts the action label ("go ad free", "reserve my number") on
 * actionText and handles clicks on continue_text as the purchase and on maybe_later_text as the
 * decline, listening on continueText and actionText: so actionText is the continue_text view and
 * continueText the maybe_later_text view.
 */
public class UpsellRegistrationBinding extends PlainViewBinding {
    private static final IncludeInfo includedLayouts =
            null;
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(com.galvidex.ppa.R.id.icon, 1);
        viewIdMap.put(com.galvidex.ppa.R.id.title_text, 2);
        viewIdMap.put(com.galvidex.ppa.R.id.description_text, 3);
        viewIdMap.put(com.galvidex.ppa.R.id.pricing_text, 4);
        viewIdMap.put(com.galvidex.ppa.R.id.continue_text, 5);
        viewIdMap.put(com.galvidex.ppa.R.id.maybe_later_text, 6);
    }

    // views
    private final LinearLayout rootLayout;
    public final ImageView icon;
    public final TextView titleText;
    public final TextView descriptionText;
    public final TextView pricingText;
    public final TextView actionText;
    public final TextView continueText;

    public UpsellRegistrationBinding(BindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, includedLayouts, viewIdMap);
        this.rootLayout = (LinearLayout) root;
        this.icon = (ImageView) bindings[1];
        this.titleText = (TextView) bindings[2];
        this.descriptionText = (TextView) bindings[3];
        this.pricingText = (TextView) bindings[4];
        this.actionText = (TextView) bindings[5];
        this.continueText = (TextView) bindings[6];
        setRootTag(root);
        executeBindings();
    }
}
