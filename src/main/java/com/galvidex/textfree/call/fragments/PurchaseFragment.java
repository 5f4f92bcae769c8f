/*
 * Shows a purchase detail screen for one product picked by SKU from the fragment arguments, and
 * runs the billing flow for it. onCreateView reads the product and flags from the arguments.
 * onViewCreated then registers for bus events, binds clicks, fills texts through setUpUI, sets
 * visibility through updateUI, may auto-start a purchase, and logs analytics. Each buy/status
 * decision rests on getDetectedPurchaseState, which combines BillingManager data with gifted
 * feature flags. Subclasses may set monthlyProduct and yearlyProduct and call setupYearlyUI for a
 * two-plan selector, where plan clicks repoint productToBuy, the field the purchase checks read.
 */
package com.galvidex.textfree.call.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.billing.product.SubscriptionProduct;

import app.core.AnalyticsEvent;
import app.core.AnalyticsHelper;
import app.core.AnswersEvents;
import app.core.AppConfig;
import app.core.AppLogger;
import app.core.BaseFragment;
import app.core.Request;
import app.core.BillingManager;
import app.core.BrandColumns;
import app.core.BuildFlags;
import app.core.ComponentAnnotation;
import app.core.EventBus;
import app.core.FeatureFlag;
import app.core.InAppPurchaseDetailBinding;
import app.core.Preconditions2;
import app.core.DebugChecksBase;
import app.core.Product;
import app.core.ProductCatalog;
import app.core.PurchaseAutoStarter;
import app.core.PurchaseUiUpdater;
import app.core.UniqueIdHolder;

@ComponentAnnotation
public class PurchaseFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key for the SKU looked up in ProductCatalog; onCreateView reads the arguments
     * bundle without a null check, so the fragment must be created with arguments.
     */
    public static final String EXTRA_PRODUCT_SKU = "product_sku";
    /**
     * Free-form origin string passed through to the add-to-cart and checkout analytics calls.
     */
    public static final String EXTRA_STARTED_FROM = "extra_started_from";
    /**
     * When true, the purchase flow launches as soon as the view is ready; it is written back as
     * false once a launch succeeds.
     */
    public static final String EXTRA_START_SUBSCRIPTION = "extra_should_start_subscription";

    /**
     * Used only to turn a monthly price into a yearly total for the savings percentage.
     */
    private static final int MONTHS_IN_YEAR = 12;

    /**
     * Inflated in onCreateView; every UI method dereferences it, so none of them may run before
     * that.
     */
    protected InAppPurchaseDetailBinding binding;

    // Data items
    public Product productToBuy;
    protected String startedFrom;
    /**
     * Copy of the argument flag, cleared together with the argument after a successful launch.
     */
    protected boolean shouldAutoStartPurchase;

    // Monthly and yearly plan products; this may never be set.
    protected Product yearlyProduct, monthlyProduct;

    /**
     * Maps a subscription to the feature flag that grants the same benefit without payment; both
     * reserve-number variants share one flag. Non-subscriptions and unlisted subscriptions get
     * null, which getDetectedPurchaseState reads as not gifted.
     */
    protected FeatureFlag getCOSCorrespondingToProduct(Product product) {
        if (product.isSubscription()) {
            switch ((SubscriptionProduct) product) {
                case RESERVE_NUMBER:
                case RESERVE_NUMBER_YEARLY:
                    return FeatureFlag.PHONE_NOT_EXPIRABLE;
                case NO_ADS:
                    return FeatureFlag.HIDE_ADS;
                case VOICEMAIL_TO_TEXT:
                    return FeatureFlag.VOICEMAIL_TRANSCRIPTION;
            }
        }

        return null;
    }

    /**
     * Sends at most one internal event, keyed by the unique-id provider, and one event through
     * AnalyticsHelper.AdjustEvents. Both reserve-number variants report the same monthly names. A
     * null, non-subscription or unlisted product leaves both names null, so nothing is sent.
     */
    protected void logScreenLoadEvents(@Nullable Product product) {
        DebugChecksBase.check(BuildFlags.DEBUG && null != product, "Product is null");

        String pingerEvent = null;
        String appsFlyerEvent = null;

        if (null != product && product.isSubscription()) {
            switch ((SubscriptionProduct) product) {
                case RESERVE_NUMBER:
                case RESERVE_NUMBER_YEARLY:
                    pingerEvent = "view_reservenumber_monthly";
                    appsFlyerEvent = getString(R.string.view_reserve_number_screen);
                    break;
                case NO_ADS:
                    pingerEvent = "view_noads_monthly";
                    appsFlyerEvent = getString(R.string.view_no_ads_screen);
                    break;
                case VOICEMAIL_TO_TEXT:
                    pingerEvent = "view_vmailtranscription_monthly";
                    appsFlyerEvent = getString(R.string.view_voicemail_transcription_screen);
                    break;
            }
        }

        if (!TextUtils.isEmpty(pingerEvent)) {
            AnalyticsEvent.create(pingerEvent)
                    .withKey(AnalyticsEvent.AnalyticsEventKey.FB, UniqueIdHolder.uniqueIdProvider)
                    .send();
        }

        if (!TextUtils.isEmpty(appsFlyerEvent)) {
            AnalyticsHelper.AdjustEvents.trackEvent(appsFlyerEvent);
        }
    }

    // ############### BEGIN: Setup

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = BrandColumns.inflate(inflater, R.layout.in_app_purchase_detail_fragment_layout, container, false);
        Bundle args = getArguments();
        // The product may be swapped later: setupUIWithSubscription replaces RESERVE_NUMBER_YEARLY
        // with RESERVE_NUMBER, and plan clicks replace it with monthlyProduct or yearlyProduct.
        productToBuy = ProductCatalog.getProductForSku(args.getString(EXTRA_PRODUCT_SKU));
        startedFrom = args.getString(EXTRA_STARTED_FROM);
        shouldAutoStartPurchase = args.getBoolean(EXTRA_START_SUBSCRIPTION);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: setUpUI may replace productToBuy, and updateUI, the auto-start and both
        // logging calls read the field afterwards, so they all see the replaced product.
        super.onViewCreated(view, savedInstanceState);

        // Registration
        registerListener();

        // Click handling
        binding.purchaseButton.setOnClickListener(this);
        binding.monthlyPlan.getRoot().setOnClickListener(this);
        binding.yearlyPlan.getRoot().setOnClickListener(this);

        // Set up UI based on Product found by ProductCatalog
        setUpUI(productToBuy);

        // Determine UI state
        updateUI(productToBuy);

        // Launches only when the argument flag is set and canPurchaseProduct allows it; otherwise
        // the flag stays set for a later attempt.
        autoStartPurchaseFlowIfAppropriate();
        logScreenLoadEvents(productToBuy);

        // SKU details are looked up for the possibly replaced product; productToBuy must be
        // non-null here or getSku throws.
        AnswersEvents.logAddToCart(productToBuy, BillingManager.getInstance().getSkuDetails(productToBuy.getSku()), startedFrom);
    }

    public final void autoStartPurchaseFlowIfAppropriate() {
        // The flag is cleared only after a launch actually started, so a refused attempt can be
        // retried. Writing false into the arguments keeps a recreated fragment, which receives the
        // same arguments, from launching again.
        if (shouldAutoStartPurchase && startPurchaseFlowIfPossible()) {
            shouldAutoStartPurchase = false;
            getArguments().putBoolean(EXTRA_START_SUBSCRIPTION, false);
        }
    }

    protected void registerListener() {
        // These four message codes are exactly those handled in onRequestCompleted; adding one
        // here needs a matching case there.
        EventBus.getInstance().register(2182, this);
        EventBus.getInstance().register(4037, this);
        EventBus.getInstance().register(4019, this);
        EventBus.getInstance().register(1067, this);
    }

    // ############### END: Setup

    // ############### BEGIN: UI

    /**
     * Initial setup for the UI. Sets up texts for the fragment; only subscription products are
     * handled here.
     */
    protected void setUpUI(Product productToBuy) {
        // Test for subscription
        if (productToBuy.isSubscription()) {
            // Non-subscription products get no texts here, so the views keep their layout
            // defaults.
            setupUIWithSubscription((SubscriptionProduct) productToBuy);
        }
    }

    /**
     * Does the actual business of setting up UI for for a subscription.
     */
    protected void setupUIWithSubscription(SubscriptionProduct subscriptionProduct) {
        // Price text comes from the product's default USD price, not from store SKU details; for
        // example a price of 4.99 goes into the monthly-price format as the string "4.99".
        String defaultMonthlyPrice = getString(R.string.purchase_price_month, String.valueOf(subscriptionProduct.getDefaultPriceUSD()));

        switch (subscriptionProduct) {
            case RESERVE_NUMBER:
            case RESERVE_NUMBER_YEARLY:
                // Both variants are offered as the monthly plan
                productToBuy = SubscriptionProduct.RESERVE_NUMBER;
                String reserveNumberPrice = getString(R.string.purchase_price_month,
                        String.valueOf(SubscriptionProduct.RESERVE_NUMBER.getDefaultPriceUSD()));
                setupUI(getString(R.string.reserve_number), getString(R.string.reserve_number_info),
                        R.drawable.ic_reserve_number, reserveNumberPrice, getString(R.string.subscribe), null);
                // getSupportActionBar is dereferenced directly, so the hosting activity must have
                // an action bar.
                getTFActivity().getSupportActionBar().setTitle(getString(R.string.reserve_number));
                break;
            case NO_ADS:
                setupUI(getString(R.string.remove_ads), getString(R.string.remove_ads_info, getString(R.string.sku_category)),
                        R.drawable.ic_remove_ads, defaultMonthlyPrice, getString(R.string.subscribe), null);
                getTFActivity().getSupportActionBar().setTitle(getString(R.string.remove_ads));
                break;
            case VOICEMAIL_TO_TEXT:
                setupUI(getString(R.string.voicemail_to_text), getString(R.string.voicemail_to_text_info),
                        R.drawable.ic_voice_text, defaultMonthlyPrice, getString(R.string.subscribe), null);
                getTFActivity().getSupportActionBar().setTitle(getString(R.string.voicemail_to_text));
                break;
            // Any other subscription logs at severe level and finishes the hosting activity.
            default:
                boolean debuggable = BuildFlags.DEBUG;
                Preconditions2.check(false, "unknown subscription");
                AppLogger.getInstance().severe("Unknown subscription: " + subscriptionProduct);
                getActivity().finish();
        }
    }

    /**
     * Sets up UI based on parameters.
     *
     * @param title           Promo title.
     * @param info            Promo information.
     * @param iconId          Resource id of promo icon.
     * @param priceStr        Price string of promo.
     * @param subsription     Subscription text.
     * @param subsriptionInfo Subscription information text.
     */
    protected void setupUI(String title, String info, @DrawableRes int iconId, String priceStr, String subsription, String subsriptionInfo) {
        // Delegates with a null extra, which leaves the extra text view empty.
        setupUI(title, info, iconId, priceStr, subsription, subsriptionInfo, null);
    }

    /**
     * Sets up UI based on parameters.
     *
     * @param title           Promo title.
     * @param info            Promo information.
     * @param iconId          Resource id of promo icon.
     * @param priceStr        Price string of promo.
     * @param subsription     Subscription text.
     * @param subsriptionInfo Subscription information text.
     * @param extra           Extra text.
     */
    protected void setupUI(String title, String info, @DrawableRes int iconId, String priceStr, String subsription, String subsriptionInfo, String extra) {
        DebugChecksBase.check(BuildFlags.DEBUG && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(info), "Purchase name and details should not be empty");

        binding.titleText.setText(title);
        binding.detailsText.setText(info);
        binding.iconView.setImageResource(iconId);
        // Tints the icon with the primary_75_opacity colour in SRC_IN mode, which keeps the icon's
        // shape and replaces its colours.
        binding.iconView.getDrawable().setColorFilter(getResources().getColor(R.color.primary_75_opacity),
                PorterDuff.Mode.SRC_IN);
        binding.priceText.setText(priceStr);
        binding.subscribeButtonText.setText(subsription);
        // The fine print goes to the yearly or legacy view depending on whether yearlyProduct is
        // set, so set yearlyProduct before calling this for the yearly layout.
        getSubscriptionFinePrint().setText(subsriptionInfo);
        binding.extraText.setText(extra);
    }

    /**
     * Switches to the two-plan layout: the single price is hidden, each plan row shows its own
     * price and an optional shared note, and the yearly row adds a savings percentage. Prices are
     * passed in, not read from the products.
     */
    protected void setupYearlyUI(String subscription, String finePrint, int iconId, float monthly, float yearly, String extra) {
        binding.finePrintYearly.setVisibility(View.VISIBLE);
        binding.finePrintLegacy.setVisibility(View.GONE);

        // Bind strings
        setupUI(subscription, finePrint, iconId, null, getString(R.string.button_continue), null);

        String monthlyString = getString(R.string.purchase_price_month, String.valueOf(monthly));
        String yearlyString = getString(R.string.purchase_price_yearly, String.valueOf(yearly));

        // Configure strings
        binding.priceText.setVisibility(View.GONE);
        binding.planSelector.setVisibility(View.VISIBLE);

        binding.monthlyPlan.priceText.setText(monthlyString);
        binding.yearlyPlan.priceText.setText(yearlyString);

        // A null or empty extra leaves both note views in their layout state rather than hiding
        // them.
        if (!TextUtils.isEmpty(extra)) {
            binding.monthlyPlan.noteText.setVisibility(View.VISIBLE);
            binding.monthlyPlan.noteText.setText(extra);

            binding.yearlyPlan.noteText.setVisibility(View.VISIBLE);
            binding.yearlyPlan.noteText.setText(extra);
        }

        // Savings against twelve monthly payments, rounded to a whole percent; for example monthly
        // 4.99 and yearly 49.99 give 49.99 / 59.88 ≈ 0.835, and 100 × 0.165 rounds to 17.
        int savings = Math.round(100.0f * (1.0f - (yearly / (MONTHS_IN_YEAR * monthly))));
        binding.yearlyPlan.savingsText.setVisibility(View.VISIBLE);
        binding.yearlyPlan.savingsText.setText(getString(R.string.subscription_plan_percent_saved, savings));
    }

    /**
     * Updates purchase button and state text.
     */
    public void updateUI(Product productToBuy) {
        // Assigned in exactly one branch below; buying is enabled only when nothing is bought or
        // pending, and gifted access still counts as buyable.
        final boolean enablePurchase;

        if (null != yearlyProduct && null != monthlyProduct) {
            DetectedPurchaseState monthlyState = getDetectedPurchaseState(monthlyProduct);
            DetectedPurchaseState yearlyState = getDetectedPurchaseState(yearlyProduct);

            // In plan mode both plans must be buyable; a synced or pending purchase of either plan
            // disables buying both.
            enablePurchase = (monthlyState == DetectedPurchaseState.GIFTED || monthlyState == DetectedPurchaseState.NOT_PURCHASED)
                    && (yearlyState == DetectedPurchaseState.GIFTED || yearlyState == DetectedPurchaseState.NOT_PURCHASED);

            // Set state string
            binding.statusText.setText(monthlyState == DetectedPurchaseState.PURCHASED_SYNCED ? getString(R.string.subscription_on_monthly) : getString(R.string.syncing));
            // Yearly status wins: if both are synced the text ends as the yearly one, and if
            // neither is synced it stays the syncing text, which also covers pending.
            if (yearlyState == DetectedPurchaseState.PURCHASED_SYNCED) {
                binding.statusText.setText(getString(R.string.subscription_on_yearly));
            }

            // The plan selector is hidden while either plan is bought or pending, so no second
            // plan can be picked.
            binding.planSelector.setVisibility(!isPurchaseRestricted() && enablePurchase ? View.VISIBLE : View.GONE);
        } else {
            // Single-product mode: only this product's state counts, and the status thanks the
            // user only once the purchase is synced.
            DetectedPurchaseState purchaseState = getDetectedPurchaseState(productToBuy);
            enablePurchase = purchaseState == DetectedPurchaseState.GIFTED || purchaseState == DetectedPurchaseState.NOT_PURCHASED;

            // Set state string
            binding.statusText.setText(purchaseState == DetectedPurchaseState.PURCHASED_SYNCED ? getString(R.string.thanks_for_subscribing) : getString(R.string.syncing));

            // Set price text
            binding.priceText.setVisibility(!isPurchaseRestricted() && enablePurchase ? View.VISIBLE : View.GONE);
        }

        // Set purchase button
        binding.purchaseButton.setVisibility(!isPurchaseRestricted() && enablePurchase ? View.VISIBLE : View.GONE);
        // The purchase button and status text are mutually exclusive: exactly one is visible
        // unless purchases are restricted, in which case both are hidden.
        binding.statusText.setVisibility(!isPurchaseRestricted() && !enablePurchase ? View.VISIBLE : View.GONE);
    }

    /**
     * Subclass hook; returning true hides the button, price, plan selector and status text
     * together.
     */
    protected boolean isPurchaseRestricted() {
        return false;
    }

    // ############### END: UI

    // ############### BEGIN: Click handling

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subscription_button:
                // Purchase if possible
                boolean debuggable = BuildFlags.DEBUG;
                String cantBuyMessage = "Cannot buy in state: " + getDetectedPurchaseState(productToBuy);
                DebugChecksBase.check(debuggable && canPurchaseProduct(), cantBuyMessage);

                logSubscribeFlowIfPossible();
                // The result is ignored; if canPurchaseProduct refuses, nothing launches and the
                // screen stays unchanged.
                startPurchaseFlowIfPossible();
                break;
            case R.id.subscription_monthly:
                // Plan rows only repoint productToBuy and the selection visuals; no purchase
                // starts until the button is clicked.
                setToProperSubscriptionPlan(true);
                break;
            case R.id.subscription_yearly:
                setToProperSubscriptionPlan(false);
                break;
            case R.id.subscription_fine_print_yearly:
            case R.id.subscription_fine_print_legacy:
                AppConfig.PurchaseLoggerLocator.open(getContext());
                break;
            default:
                break;
        }
    }

    /**
     * Keeps exactly one row selected with its indicator shown; INVISIBLE keeps the hidden
     * indicator's space so the rows do not shift. The matching plan product must be set first,
     * since productToBuy takes its value and the purchase checks dereference it.
     */
    protected void setToProperSubscriptionPlan(boolean useMonthly) {
        if (useMonthly) {
            binding.monthlyPlan.getRoot().setSelected(true);
            binding.yearlyPlan.getRoot().setSelected(false);
            binding.monthlyPlan.selectedIndicator.setVisibility(View.VISIBLE);
            binding.yearlyPlan.selectedIndicator.setVisibility(View.INVISIBLE);
            productToBuy = monthlyProduct;

        } else {
            binding.monthlyPlan.getRoot().setSelected(false);
            binding.yearlyPlan.getRoot().setSelected(true);
            binding.monthlyPlan.selectedIndicator.setVisibility(View.INVISIBLE);
            binding.yearlyPlan.selectedIndicator.setVisibility(View.VISIBLE);
            productToBuy = yearlyProduct;
        }
    }

    /**
     * Empty hook called just before the button starts a purchase; subclasses can add their own
     * logging.
     */
    protected void logSubscribeFlowIfPossible() {

    }

    /**
     * Checkout analytics are logged only when BillingManager reports that the flow launched; the
     * return value decides whether autoStartPurchaseFlowIfAppropriate clears its flag.
     */
    private boolean startPurchaseFlowIfPossible() {
        if (canPurchaseProduct()) {
            boolean launched = BillingManager.getInstance().launchPurchaseFlow(getActivity(), productToBuy);
            if (launched) {
                AnswersEvents.logStartCheckout(BillingManager.getInstance().getSkuDetails(productToBuy.getSku()), startedFrom);
            }
            return launched;
        }

        return false;
    }

    protected boolean canPurchaseProduct() {
        // GIFTED counts as buyable, while PURCHASED_SYNCED and PURCHASE_PENDING block another
        // launch.
        DetectedPurchaseState purchaseState = getDetectedPurchaseState(productToBuy);
        return purchaseState == DetectedPurchaseState.NOT_PURCHASED
                || purchaseState == DetectedPurchaseState.GIFTED;
    }

    // ############### END: Click handling

    // ############### BEGIN: Subscription state

    /**
     * Determines if subscription has been purchased or gifted, or if the user is in the middle of purchasing.
     *
     * @return Returns the detected purchase state.
     */
    protected DetectedPurchaseState getDetectedPurchaseState(Product product) {
        // hasPurchase serves only as the pending signal, checked after the synced and gifted
        // cases.
        boolean hasPurchaseInProgress = BillingManager.getInstance().hasPurchase(product);
        FeatureFlag relatedFlag = getCOSCorrespondingToProduct(product);
        boolean isGifted = null != relatedFlag && Preferences.FeatureFlags.isEnabled(relatedFlag);

        // Subscriptions resolve in priority order: gifted and not purchased gives GIFTED, then any
        // purchase gives PURCHASED_SYNCED, then a purchase in progress gives PURCHASE_PENDING,
        // else NOT_PURCHASED. For example gifted plus purchased yields PURCHASED_SYNCED.
        if (product.isSubscription()) {
            boolean isPurchased = BillingManager.isSubscriptionPurchased((SubscriptionProduct) product);
            return isGifted && !isPurchased ? DetectedPurchaseState.GIFTED : isPurchased ? DetectedPurchaseState.PURCHASED_SYNCED : hasPurchaseInProgress ? DetectedPurchaseState.PURCHASE_PENDING : DetectedPurchaseState.NOT_PURCHASED;
        }

        // For other products a gift counts as fully purchased; with the base flag mapping
        // relatedFlag is null here, so this line yields only PURCHASE_PENDING or NOT_PURCHASED.
        return isGifted ? DetectedPurchaseState.PURCHASED_SYNCED : hasPurchaseInProgress ? DetectedPurchaseState.PURCHASE_PENDING : DetectedPurchaseState.NOT_PURCHASED;
    }

    protected TextView getSubscriptionFinePrint() {
        // Chooses between the two fine print views only on whether a yearly product was assigned.
        return yearlyProduct != null ? binding.finePrintYearly : binding.finePrintLegacy;
    }

    // ############### END: Subscription state

    // ############### BEGIN: Event handler

    @Override
    public void onRequestCompleted(Request request, Message message) {
        super.onRequestCompleted(request, message);

        switch (message.what) {
            // Code 4019 retries the auto-start while the other registered codes refresh the UI,
            // both through runSafely.
            case 4019:
                runSafely(new PurchaseAutoStarter(this));
                break;
            case 2182:
            case 4037:
            case 1067:
                runSafely(new PurchaseUiUpdater(this));
                break;
            default:
                break;
        }
    }

    // ############### END: Event handler

    public enum DetectedPurchaseState {
        PURCHASED_SYNCED, NOT_PURCHASED, GIFTED, PURCHASE_PENDING
    }
}
