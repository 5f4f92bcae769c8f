package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvidex.ppa.R;

/**
 * Inflates data-binding layouts and creates the binding that belongs to each of them. A layout
 * without a binding class gives null.
 */
public class BrandColumns {

    /**
     * Inflates the layout and binds it. When the views are attached to the parent, the views
     * added to it are bound.
     */
    public static <T extends BaseViewBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        final boolean useChildren = parent != null && attachToParent;
        final int startChildren = useChildren ? parent.getChildCount() : 0;
        final View view = inflater.inflate(layoutId, parent, attachToParent);
        if (!useChildren) {
            return bindView(null, view, layoutId);
        }
        final int added = parent.getChildCount() - startChildren;
        if (added == 1) {
            return bindView(null, parent.getChildAt(startChildren), layoutId);
        }
        View[] views = new View[added];
        for (int i = 0; i < added; i++) {
            views[i] = parent.getChildAt(startChildren + i);
        }
        return bindViews(null, views, layoutId);
    }

    /**
     * The root tag tells the variant of the layout, for example "layout/my_account_buttons_layout_0".
     */
    @SuppressWarnings("unchecked")
    public static <T extends BaseViewBinding> T bindView(BindingComponent bindingComponent, View root, int layoutId) {
        Object tag = root.getTag();
        if (layoutId == R.layout.call_summary_layout) {
            return (T) CallSummaryLayoutBinding.bind(root, bindingComponent);
        }
        if (layoutId == R.layout.my_account_fragment_layout) {
            return (T) MyAccountFragmentLayoutBinding.bind(root, bindingComponent);
        }
        if (layoutId == R.layout.my_account_buttons_layout) {
            if ("layout/my_account_buttons_layout_0".equals(tag)) {
                return (T) new AccountButtonsLayoutBinding(bindingComponent, root);
            }
            if ("layout-land/my_account_buttons_layout_0".equals(tag)) {
                return (T) new AccountButtonsLandscapeLayoutBinding(bindingComponent, root);
            }
            throw new IllegalArgumentException("The tag for my_account_buttons_layout is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.in_app_purchase_detail_fragment_layout) {
            return (T) new InAppPurchaseDetailBinding(bindingComponent, root);
        }
        if (layoutId == R.layout.upsell_registration_layout) {
            return (T) new UpsellRegistrationBinding(bindingComponent, root);
        }
        if (layoutId == R.layout.voicemail_transcript_fragment_layout) {
            return (T) VoicemailTranscriptionBinding.bind(root, bindingComponent);
        }
        return null;
    }

    /**
     * For layouts whose root is a merge of several views. No layout of this app is bound that way.
     */
    public static <T extends BaseViewBinding> T bindViews(BindingComponent bindingComponent, View[] roots, int layoutId) {
        return null;
    }
}
