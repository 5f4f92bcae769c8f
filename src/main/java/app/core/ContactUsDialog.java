/*
 * Dialog fragment that shows contact information in one of two layouts: a plain title and message
 * taken from bundle arguments, or an inflated custom title and body. The static show and
 * newInstance methods always take the custom-view branch, while create can also build the plain
 * one. buildDialog reads the arguments, records contactInfo and assembles an AlertDialogCompat.
 * The dialog itself is the click listener for the body's clickable email text and its copy and
 * close buttons, and onClick passes those clicks to an optional ContactUsListener.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;

public final class ContactUsDialog extends DialogHelper.BaseDialogFragment implements View.OnClickListener {
    /**
     * Held only in a field, not in the arguments bundle, so it is null unless set through create
     * or setListener. While it is null, content and copy clicks do nothing and close only
     * dismisses.
     */
    private ContactUsListener listener;
    /**
     * Set in buildDialog, from either the messageContent argument or AppConfig contact info. This
     * is the string handed to the listener on content and copy clicks.
     */
    private String contactInfo;

    public ContactUsDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return this.buildDialog(savedInstanceState);
    }

    public static void show(FragmentManager manager, ContactUsListener listener, String tag) {
        DialogHelper.showDialog(manager, newInstance(listener), tag);
    }

    public static DialogFragment newInstance(ContactUsListener listener) {
        return create(listener, null, null, null, true);
    }

    public void setListener(ContactUsListener listener) {
        this.listener = listener;
    }

    /**
     * Packs the layout choice into the arguments. Title and message strings are stored only for
     * the plain layout, so the custom path carries just the customViews flag.
     */
    private static DialogFragment create(ContactUsListener listener, String messageTitle, String messageContent, String title, boolean customViews) {
        ContactUsDialog dialog = new ContactUsDialog();
        Bundle arguments = new Bundle();
        arguments.putBoolean("customViews", customViews);
        if (!customViews) {
            arguments.putString("title", title);
            arguments.putString("messageTitle", messageTitle);
            arguments.putString("messageContent", messageContent);
        }

        dialog.setArguments(arguments);
        dialog.setListener(listener);
        return dialog;
    }

    public AlertDialogCompat buildDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialogCompat.AlertBuilder builder = new AlertDialogCompat.AlertBuilder(this.getActivity());
        Bundle arguments = this.getDialogArguments(savedInstanceState);
        if (!arguments.getBoolean("customViews")) {
            this.contactInfo = arguments.getString("messageContent");
            // The message is messageTitle and messageContent joined with no separator. Under Java
            // string concatenation a missing messageTitle would show as the text "null".
            builder.setTitle(arguments.getString("title")).setMessage(arguments.getString("messageTitle") + arguments.getString("messageContent"));
        } else {
            // In this branch contactInfo comes from AppConfig rather than the arguments, and this
            // dialog is passed in as the click listener for the custom body.
            this.contactInfo = AppConfig.ViewHelpers.getContactInfo(this.getContext(), false);
            builder.setCustomTitle(createTitleView(this.getContext())).setCustomView(createContactView(this.getContext(), this));
        }

        return builder.create();
    }

    /**
     * Inflates the contact body and fills in the device id, app name, login and phone fields.
     * Labels get the regular font and values the medium one, the email inside the content text
     * becomes clickable, and the copy and close buttons are wired to the given listener. Being
     * static, it depends only on its arguments, not on dialog state.
     */
    public static View createContactView(Context context, View.OnClickListener listener) {
        View root = LayoutInflater.from(context).inflate(R.layout.contact_us_dialog_layout, null);
        TextView textView = (TextView) root.findViewById(R.id.contact_us_content);
        TextView deviceIdLabel = (TextView) root.findViewById(R.id.contact_device_id);
        TextView deviceIdContent = (TextView) root.findViewById(R.id.contact_device_id_content);
        TextView appNameLabel = (TextView) root.findViewById(R.id.contact_app_name);
        TextView appNameContent = (TextView) root.findViewById(R.id.contact_app_name_content);
        TextView loginLabel = (TextView) root.findViewById(R.id.contact_login);
        TextView loginContent = (TextView) root.findViewById(R.id.contact_login_content);
        TextView phoneLabel = (TextView) root.findViewById(R.id.contact_phone_number);
        TextView phoneContent = (TextView) root.findViewById(R.id.contact_phone_number_content);
        String loginName = AppConfig.ContentValuesHelper.getLoginName();
        String phoneNumber = AppConfig.ContentValuesHelper.getPhoneNumber();
        textView.setOnClickListener(listener);
        deviceIdContent.setText(Preferences.Device.Identity.getDeviceId());
        appNameContent.setText(context.getString(R.string.app_name));
        // A null or empty login shows a no-credentials message naming the app, and the colour set
        // below turns red. Otherwise the login name shows in the normal colour.
        loginContent.setText(TextUtils.isEmpty(loginName) ? context.getString(R.string.contact_us_no_credentials, context.getString(R.string.app_name)) : loginName);
        // A null or empty phone number shows a dash.
        phoneContent.setText(TextUtils.isEmpty(phoneNumber) ? "-" : phoneNumber);
        loginContent.setTextColor(context.getResources().getColor(TextUtils.isEmpty(loginName) ? R.color.red : R.color.black_87_opacity));
        FontUtils.applyFont(context, textView, "fonts/Roboto-Regular.ttf");
        FontUtils.applyFont(context, deviceIdLabel, "fonts/Roboto-Regular.ttf");
        FontUtils.applyFont(context, appNameLabel, "fonts/Roboto-Regular.ttf");
        FontUtils.applyFont(context, loginLabel, "fonts/Roboto-Regular.ttf");
        FontUtils.applyFont(context, phoneLabel, "fonts/Roboto-Regular.ttf");
        FontUtils.applyFont(context, deviceIdContent, "fonts/Roboto-Medium.ttf");
        FontUtils.applyFont(context, appNameContent, "fonts/Roboto-Medium.ttf");
        FontUtils.applyFont(context, loginContent, "fonts/Roboto-Medium.ttf");
        FontUtils.applyFont(context, phoneContent, "fonts/Roboto-Medium.ttf");
        String email = context.getString(R.string.reset_password_email);
        // The span range comes from searching the displayed content text for the email string, so
        // it covers exactly that substring. For example, start 20 and an email of length 15 give
        // the range 20 to 35.
        int start = textView.getText().toString().indexOf(email);
        AppConfig.ViewHelpers.setClickableSpan(textView, textView.getText(), start, start + email.length(), listener, false, context.getResources().getColor(R.color.primary_color));
        // The copy and close views are cast to TextView only to apply the font. Their clicks go to
        // the same listener as the content text.
        View button = root.findViewById(R.id.copy_info);
        textView = (TextView) button;
        button.setOnClickListener(listener);
        FontUtils.applyFont(context, textView, "fonts/Roboto-Medium.ttf");
        button = root.findViewById(R.id.close);
        textView = (TextView) button;
        button.setOnClickListener(listener);
        FontUtils.applyFont(context, textView, "fonts/Roboto-Medium.ttf");
        return root;
    }

    public static View createTitleView(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.contact_us_dialog_title_layout, null);
        TextView titleView = (TextView) root.findViewById(R.id.contact_us_title);
        FontUtils.applyFont(context, titleView, "fonts/Roboto-Regular.ttf");
        titleView.setText(context.getString(R.string.reset_pass_contact_us));
        return root;
    }

    @Override
    public void onClick(View view) {
        // Dispatch is by view id, so the ids wired in createContactView must match these cases.
        switch (view.getId()) {
            case R.id.contact_us_content:
                if (this.listener != null) {
                    this.listener.onContentClick(this.contactInfo);
                    return;
                }
                break;
            case R.id.copy_info:
                if (this.listener != null) {
                    this.listener.onCopyClick(this.contactInfo);
                    return;
                }
                break;
            case R.id.close:
                // Dismissal comes before the listener call, so close still works with no listener
                // set.
                this.dismiss();
                if (this.listener != null) {
                    this.listener.onCloseClick();
                    return;
                }
                break;
            default:
        }

    }

    /**
     * Callback for the dialog's three actions. Content and copy receive the stored contactInfo,
     * and close receives nothing.
     */
    public interface ContactUsListener {
        void onContentClick(String contactInfo);

        void onCopyClick(String contactInfo);

        void onCloseClick();
    }
}
