/*
 * Binds the my-account screen to typed fields, including an included button-bar layout whose
 * binding is kept as includedButtons. The static IncludeInfo tells mapBindings to place the
 * include's binding in slot 2 inside the container in slot 1, and the id map assigns slots 3 to
 * 19. Each lifecycle call is forwarded to the child: executeBindings marks both bindings dirty,
 * and updateRegistration is true if either is dirty. bindViews clears this binding's flags and
 * then runs the child's pending bindings. bind() checks the root's tag before it builds the
 * binding.
 */
package app.core;

import android.support.v7.widget.AppCompatCheckBox;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvidex.textfree.call.ui.FormImageValidationEditText;
import com.galvidex.textfree.call.ui.FormValidationEditText;
import com.galvidex.textfree.call.ui.SettingsItemView;
import com.galvidex.textfree.call.volley.PingerNetworkImageView;

public class MyAccountFragmentLayoutBinding extends BaseViewBinding {
    /**
     * Sized 20, matching the number of slots mapBindings fills for this layout.
     */
    private static final IncludeInfo includedLayouts =
            new IncludeInfo(20);
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        // The include sits in the container at slot 1, and its binding occupies slot 2.
        includedLayouts.setIncludeInfo(1,
                new String[]{"my_account_buttons_layout"},
                new int[]{2},
                new int[]{com.galvidex.ppa.R.layout.my_account_buttons_layout});
        // Slots 3 to 19 are keyed by view id; slots 0 to 2 are covered by the root and the include
        // entry.
        viewIdMap.put(com.galvidex.ppa.R.id.rl_picture_layout, 3);
        viewIdMap.put(com.galvidex.ppa.R.id.iv_profile_photo, 4);
        viewIdMap.put(com.galvidex.ppa.R.id.ll_content, 5);
        viewIdMap.put(com.galvidex.ppa.R.id.sideline_number, 6);
        viewIdMap.put(com.galvidex.ppa.R.id.more_button, 7);
        viewIdMap.put(com.galvidex.ppa.R.id.device_number, 8);
        viewIdMap.put(com.galvidex.ppa.R.id.my_number_layout_container, 9);
        viewIdMap.put(com.galvidex.ppa.R.id.tv_my_number, 10);
        viewIdMap.put(com.galvidex.ppa.R.id.tv_phone_number, 11);
        viewIdMap.put(com.galvidex.ppa.R.id.fv_first_name, 12);
        viewIdMap.put(com.galvidex.ppa.R.id.fv_last_name, 13);
        viewIdMap.put(com.galvidex.ppa.R.id.fv_email, 14);
        viewIdMap.put(com.galvidex.ppa.R.id.company_layout_container, 15);
        viewIdMap.put(com.galvidex.ppa.R.id.fv_old_password, 16);
        viewIdMap.put(com.galvidex.ppa.R.id.fv_new_password, 17);
        viewIdMap.put(com.galvidex.ppa.R.id.tv_forgot_password, 18);
        viewIdMap.put(com.galvidex.ppa.R.id.cb_show_password, 19);
    }

    // views
    public final AccountButtonsBaseBinding includedButtons;
    public final RelativeLayout companyLayoutContainer;
    public final SettingsItemView deviceNumberItem;
    public final FormImageValidationEditText emailField;
    private final ScrollView rootScrollView;
    private final LinearLayout buttonsContainer;
    public final ImageView moreButton;
    public final LinearLayout contentLayout;
    public final LinearLayout myNumberLayoutContainer;
    public final RelativeLayout pictureLayout;
    public final SettingsItemView sidelineNumberItem;
    public final PingerNetworkImageView profilePhotoView;
    public final TextView forgotPasswordText;
    public final FormImageValidationEditText firstNameField;
    public final FormValidationEditText lastNameField;
    public final TextView myNumberText;
    public final FormValidationEditText newPasswordField;
    public final FormImageValidationEditText oldPasswordField;
    public final AppCompatCheckBox showPasswordCheckBox;
    public final TextView phoneNumberText;
    private long dirtyFlags = -1;

    public MyAccountFragmentLayoutBinding(BindingComponent bindingComponent, View root) {
        // localFieldCount 1, unlike the button bindings, which pass 0.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 20, includedLayouts, viewIdMap);
        // Cast to the base type, so either AccountButtonsBaseBinding subclass in slot 2 fits.
        this.includedButtons = (AccountButtonsBaseBinding) bindings[2];
        this.showPasswordCheckBox = (AppCompatCheckBox) bindings[19];
        this.companyLayoutContainer = (RelativeLayout) bindings[15];
        this.deviceNumberItem = (SettingsItemView) bindings[8];
        this.emailField = (FormImageValidationEditText) bindings[14];
        this.firstNameField = (FormImageValidationEditText) bindings[12];
        this.lastNameField = (FormValidationEditText) bindings[13];
        this.newPasswordField = (FormValidationEditText) bindings[17];
        this.oldPasswordField = (FormImageValidationEditText) bindings[16];
        this.profilePhotoView = (PingerNetworkImageView) bindings[4];
        this.contentLayout = (LinearLayout) bindings[5];
        this.rootScrollView = (ScrollView) bindings[0];
        // Only the root and the buttons container have their tags reset here; the views found by
        // id keep theirs.
        this.rootScrollView.setTag(null);
        this.buttonsContainer = (LinearLayout) bindings[1];
        this.buttonsContainer.setTag(null);
        this.moreButton = (ImageView) bindings[7];
        this.myNumberLayoutContainer = (LinearLayout) bindings[9];
        this.pictureLayout = (RelativeLayout) bindings[3];
        this.sidelineNumberItem = (SettingsItemView) bindings[6];
        this.forgotPasswordText = (TextView) bindings[18];
        this.myNumberText = (TextView) bindings[10];
        this.phoneNumberText = (TextView) bindings[11];
        setRootTag(root);
        executeBindings();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // Sets 0x2 rather than 0x1; bindViews here tests no bit and only delegates to the
            // child.
            dirtyFlags = 0x2L;
        }
        // The child is marked dirty before this binding requests its own rebind. When bindViews
        // then calls executePendingBindings on the child, the child already has work to run.
        includedButtons.executeBindings();
        requestRebind();
    }

    @Override
    public boolean updateRegistration() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Reports dirty when this binding is clean but the included button bar still has flags
        // set.
        if (includedButtons.updateRegistration()) {
            return true;
        }
        return false;
    }

    @Override
    protected void bindViews() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The child's bindings run every time this method runs, whatever the copied flags hold.
        this.includedButtons.executePendingBindings();
    }

    /**
     * Throws RuntimeException when the tag is not "layout/my_account_fragment_layout_0", and the
     * message shows the actual tag.
     */
    public static MyAccountFragmentLayoutBinding bind(View view, BindingComponent bindingComponent) {
        if (!"layout/my_account_fragment_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MyAccountFragmentLayoutBinding(bindingComponent, view);
    }
}
