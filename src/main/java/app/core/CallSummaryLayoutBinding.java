/*
 * Binds the call summary layout to typed fields and applies one text style to its seven text
 * views. The constructor fills an 18-slot array with mapBindings, casts each slot to its field,
 * and then calls executeBindings. That call sets a dirty bit and requests a rebind. bindViews
 * later consumes the bit and styles the text views. The static bind method first checks the root's
 * tag to confirm that the view was inflated from this layout before it builds a binding.
 */
package app.core;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.textfree.call.ui.TFProfilePictureView;

public class CallSummaryLayoutBinding extends BaseViewBinding {
    private static final IncludeInfo includedLayouts =
            null;
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        // Only slots 8 to 17 are keyed by view id here. The root (slot 0) and the text views in
        // slots 1 to 7 have no entry, and the constructor resets their tags to null after casting
        // them.
        viewIdMap.put(com.galvidex.ppa.R.id.call_details_container, 8);
        viewIdMap.put(com.galvidex.ppa.R.id.profile_picture_view, 9);
        viewIdMap.put(com.galvidex.ppa.R.id.outgoing_call_container, 10);
        viewIdMap.put(com.galvidex.ppa.R.id.call_ended_icon, 11);
        viewIdMap.put(com.galvidex.ppa.R.id.redial_btn, 12);
        viewIdMap.put(com.galvidex.ppa.R.id.call_icon, 13);
        viewIdMap.put(com.galvidex.ppa.R.id.send_text_btn, 14);
        viewIdMap.put(com.galvidex.ppa.R.id.message_icon, 15);
        viewIdMap.put(com.galvidex.ppa.R.id.add_or_favorite_contact, 16);
        viewIdMap.put(com.galvidex.ppa.R.id.add_icon, 17);
    }

    // views
    public final ImageView addIcon;
    public final RelativeLayout addOrFavoriteContainer;
    public final TextView callTimeText;
    public final RelativeLayout callDetailsContainer;
    public final TextView callDateText;
    public final ImageView callEndedIcon;
    public final ImageView callIcon;
    public final TextView callTypeText;
    private final RelativeLayout rootLayout;
    public final TextView callerNameText;
    private final TextView callNumberText;
    private final TextView callDurationText;
    public final ImageView messageIcon;
    public final RelativeLayout outgoingCallContainer;
    public final TFProfilePictureView profilePictureView;
    public final RelativeLayout redialButton;
    public final RelativeLayout sendTextButton;
    public final TextView callLabelText;
    /**
     * Starts at -1 so every bit is set until executeBindings or bindViews replaces it.
     */
    private long dirtyFlags = -1;

    public CallSummaryLayoutBinding(BindingComponent bindingComponent, View root) {
        // localFieldCount is 0 because the layout observes no data fields.
        super(bindingComponent, root, 0);
        // Size 18 covers slots 0 through 17, the highest slot in the id map.
        final Object[] bindings = mapBindings(bindingComponent, root, 18, includedLayouts, viewIdMap);
        this.addIcon = (ImageView) bindings[17];
        this.addOrFavoriteContainer = (RelativeLayout) bindings[16];
        this.callTimeText = (TextView) bindings[7];
        this.callTimeText.setTag(null);
        this.callDetailsContainer = (RelativeLayout) bindings[8];
        this.callDateText = (TextView) bindings[4];
        this.callDateText.setTag(null);
        this.callEndedIcon = (ImageView) bindings[11];
        this.callIcon = (ImageView) bindings[13];
        this.callTypeText = (TextView) bindings[1];
        this.callTypeText.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.callNumberText = (TextView) bindings[3];
        this.callNumberText.setTag(null);
        this.callerNameText = (TextView) bindings[5];
        this.callerNameText.setTag(null);
        this.callDurationText = (TextView) bindings[6];
        this.callDurationText.setTag(null);
        this.messageIcon = (ImageView) bindings[15];
        this.outgoingCallContainer = (RelativeLayout) bindings[10];
        this.profilePictureView = (TFProfilePictureView) bindings[9];
        this.redialButton = (RelativeLayout) bindings[12];
        this.sendTextButton = (RelativeLayout) bindings[14];
        this.callLabelText = (TextView) bindings[2];
        this.callLabelText.setTag(null);
        // All fields are assigned before this point, so the rebind that executeBindings requests
        // can use every view.
        setRootTag(root);
        executeBindings();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // Bit 0x1 is the only bit bindViews tests; setting it schedules the font pass.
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
        // The flags are copied and cleared in one locked step. An executeBindings call on another
        // thread after this point sets the bit again and is not lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // When bit 0x1 is set, all seven text views get the same font constant; the image and
        // container views are left unchanged.
        if ((dirtyFlags & 0x1L) != 0) {
            TextViewBinder.bindText(this.callTimeText, AppConfig.ViewHelpers.InfoColumns.ROBOTO_REGULAR);
            TextViewBinder.bindText(this.callDateText, AppConfig.ViewHelpers.InfoColumns.ROBOTO_REGULAR);
            TextViewBinder.bindText(this.callTypeText, AppConfig.ViewHelpers.InfoColumns.ROBOTO_REGULAR);
            TextViewBinder.bindText(this.callNumberText, AppConfig.ViewHelpers.InfoColumns.ROBOTO_REGULAR);
            TextViewBinder.bindText(this.callerNameText, AppConfig.ViewHelpers.InfoColumns.ROBOTO_REGULAR);
            TextViewBinder.bindText(this.callDurationText, AppConfig.ViewHelpers.InfoColumns.ROBOTO_REGULAR);
            TextViewBinder.bindText(this.callLabelText, AppConfig.ViewHelpers.InfoColumns.ROBOTO_REGULAR);

        }
    }

    /**
     * Throws RuntimeException when the tag differs from "layout/call_summary_layout_0". For
     * example, a view tagged "layout/other_0" fails, and the message includes that tag.
     */
    public static CallSummaryLayoutBinding bind(View view, BindingComponent bindingComponent) {
        if (!"layout/call_summary_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CallSummaryLayoutBinding(bindingComponent, view);
    }
}
