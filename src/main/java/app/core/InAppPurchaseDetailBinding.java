package app.core;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Binds in_app_purchase_detail_fragment_layout into 17 slots, all found by id through viewIdMap.
 * Slots 15 and 16 are the monthly and yearly plan rows; each gets its own PlanBinding over its
 * children.
 */
public class InAppPurchaseDetailBinding extends PlainViewBinding {
    private static final IncludeInfo includedLayouts =
            null;
    /**
     * Maps view ids to binding slots. Every slot must stay below the 17 passed to mapBindings.
     * The first view found with an id keeps the slot, so price_text is the one above the plan rows.
     */
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(com.galvidex.ppa.R.id.icon_view, 1);
        viewIdMap.put(com.galvidex.ppa.R.id.title_text, 2);
        viewIdMap.put(com.galvidex.ppa.R.id.details_text, 3);
        viewIdMap.put(com.galvidex.ppa.R.id.price_text, 4);
        viewIdMap.put(com.galvidex.ppa.R.id.plan_selector, 5);
        viewIdMap.put(com.galvidex.ppa.R.id.subscription_button, 6);
        viewIdMap.put(com.galvidex.ppa.R.id.subscribe_button_text, 7);
        viewIdMap.put(com.galvidex.ppa.R.id.extra_text, 8);
        viewIdMap.put(com.galvidex.ppa.R.id.status_text, 9);
        viewIdMap.put(com.galvidex.ppa.R.id.subscription_fine_print_yearly, 10);
        viewIdMap.put(com.galvidex.ppa.R.id.subscription_fine_print_legacy, 11);
        viewIdMap.put(com.galvidex.ppa.R.id.subscription_monthly, 15);
        viewIdMap.put(com.galvidex.ppa.R.id.subscription_yearly, 16);
    }

    // views
    private final ScrollView rootScrollView;
    public final ImageView iconView;
    public final TextView titleText;
    public final TextView detailsText;
    public final TextView priceText;
    public final View planSelector;
    public final View purchaseButton;
    public final TextView subscribeButtonText;
    public final TextView extraText;
    public final TextView statusText;
    public final TextView finePrintYearly;
    public final TextView finePrintLegacy;
    public final PlanBinding monthlyPlan;
    public final PlanBinding yearlyPlan;

    public InAppPurchaseDetailBinding(BindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        final Object[] bindings = mapBindings(bindingComponent, root, 17, includedLayouts, viewIdMap);
        this.rootScrollView = (ScrollView) root;
        this.iconView = (ImageView) bindings[1];
        this.titleText = (TextView) bindings[2];
        this.detailsText = (TextView) bindings[3];
        this.priceText = (TextView) bindings[4];
        this.planSelector = (View) bindings[5];
        this.purchaseButton = (View) bindings[6];
        this.subscribeButtonText = (TextView) bindings[7];
        this.extraText = (TextView) bindings[8];
        this.statusText = (TextView) bindings[9];
        this.finePrintYearly = (TextView) bindings[10];
        this.finePrintLegacy = (TextView) bindings[11];
        this.monthlyPlan = new PlanBinding(bindingComponent, (View) bindings[15]);
        this.yearlyPlan = new PlanBinding(bindingComponent, (View) bindings[16]);
        setRootTag(root);
        executeBindings();
    }

    @Override
    public void executeBindings() {
        monthlyPlan.executeBindings();
        yearlyPlan.executeBindings();
        super.executeBindings();
    }

    @Override
    public boolean updateRegistration() {
        // A pending rebind in either plan row makes this binding report pending too.
        return super.updateRegistration() || monthlyPlan.updateRegistration() || yearlyPlan.updateRegistration();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // This binding sets no views of its own; the plan rows are flushed with it.
        this.monthlyPlan.executePendingBindings();
        this.yearlyPlan.executePendingBindings();
    }

    /**
     * One plan row (monthly or yearly): its price, an optional note, the selection mark and, on the
     * yearly row, the savings.
     */
    public static class PlanBinding extends PlainViewBinding {
        private static final SparseIntArray planIdMap = new SparseIntArray();

        static {
            planIdMap.put(com.galvidex.ppa.R.id.price_text, 0);
            planIdMap.put(com.galvidex.ppa.R.id.note_text, 1);
            planIdMap.put(com.galvidex.ppa.R.id.selected_indicator, 2);
            planIdMap.put(com.galvidex.ppa.R.id.savings_text, 3);
        }

        // views
        public final TextView priceText;
        public final TextView noteText;
        public final View selectedIndicator;
        public final TextView savingsText;

        PlanBinding(BindingComponent bindingComponent, View root) {
            super(bindingComponent, root);
            final Object[] bindings = mapBindings(bindingComponent, root, 4, null, planIdMap);
            this.priceText = (TextView) bindings[0];
            this.noteText = (TextView) bindings[1];
            this.selectedIndicator = (View) bindings[2];
            // Only the yearly row has a savings view; on the monthly row this stays null.
            this.savingsText = (TextView) bindings[3];
            setRootTag(root);
            executeBindings();
        }
    }
}
