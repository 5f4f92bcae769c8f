/*
 * One row of a recent-accounts list, showing username, email, phone and last login next to a
 * checkbox. bind fills the texts: an empty username hides both its label and value, and an empty
 * phone shows the "expired" string in red. Tapping the row does not change the checkbox. Instead
 * it reports the opposite of the current checked state to the RecentAccountListener, and the
 * listener decides whether to call setChecked.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;

import app.core.AppConfig;
import app.core.FontUtils;

public class RecentAccountItemView extends LinearLayout implements View.OnClickListener{

    private AppCompatCheckBox checkBox;
    private TextView emailView;
    private TextView phoneView;
    private TextView lastLoginView;
    private TextView usernameView;
    private TextView usernameLabel;
    private View rowView;

    private RecentAccountListener listener;

    public RecentAccountItemView(Context context) {
        this(context, null);
    }

    public RecentAccountItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RecentAccountItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }


    private void initView(Context context){
        // inflate with a root attaches the layout and returns that root, so rowView is this view
        // itself and its click listener covers the whole row.
        rowView = LayoutInflater.from(context).inflate(R.layout.recent_account_item, this);

        checkBox = (AppCompatCheckBox) findViewById(R.id.cb_account);
        usernameView = (TextView) findViewById(R.id.tv_username);
        usernameLabel = (TextView) findViewById(R.id.tv_username_label);
        emailView = (TextView) findViewById(R.id.tv_email);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        lastLoginView = (TextView) findViewById(R.id.tv_last_login);

        rowView.setOnClickListener(this);

        // Each value view and each label below is given the Roboto Regular typeface from the app's
        // assets.
        FontUtils.apply(getContext(), usernameView, "fonts/Roboto-Regular.ttf");
        FontUtils.apply(getContext(), emailView, "fonts/Roboto-Regular.ttf");
        FontUtils.apply(getContext(), phoneView, "fonts/Roboto-Regular.ttf");
        FontUtils.apply(getContext(), lastLoginView, "fonts/Roboto-Regular.ttf");

        TextView usernameLabelTv = (TextView) findViewById(R.id.tv_username_label);
        FontUtils.apply(getContext(), usernameLabelTv, "fonts/Roboto-Regular.ttf");
        TextView emailLabel = (TextView) findViewById(R.id.tv_email_label);
        FontUtils.apply(getContext(), emailLabel, "fonts/Roboto-Regular.ttf");
        TextView phoneLabel = (TextView) findViewById(R.id.tv_phone_label);
        FontUtils.apply(getContext(), phoneLabel, "fonts/Roboto-Regular.ttf");
        TextView lastLoginLabel = (TextView) findViewById(R.id.tv_last_login_label);
        FontUtils.apply(getContext(), lastLoginLabel, "fonts/Roboto-Regular.ttf");
    }


    public void bind(String username, String email, String phone, String lastLogin){

        emailView.setText(email);
        lastLoginView.setText(lastLogin);
        // The label and the value are hidden together, so no empty "username" caption is left
        // behind.
        usernameLabel.setVisibility(TextUtils.isEmpty(username) ? View.GONE : View.VISIBLE);
        usernameView.setVisibility(TextUtils.isEmpty(username) ? View.GONE : View.VISIBLE);
        usernameView.setText(username);
        // Only a non-empty phone is passed to formatForDisplay; null or empty shows the expired
        // text, and the next line colors it red.
        phoneView.setText(TextUtils.isEmpty(phone) ? getResources().getString(R.string.expired) : AppConfig.PhoneFormatter.formatForDisplay(phone));
        phoneView.setTextColor(getResources().getColor(TextUtils.isEmpty(phone) ? R.color.red_87_opacity:R.color.black_87_opacity));
    }

    public void setRecentAccountListener(RecentAccountListener recentAccountListener){
        listener = recentAccountListener;
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public boolean isChecked(){
        return checkBox.isChecked();
    }

    /**
     * Reads back whatever text the last bind put on screen, not a separately stored value.
     */
    public String getEmail(){
        return emailView.getText().toString();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == rowView.getId() && listener != null) {
            // Sends the state the row would move to; with the box checked, the listener receives
            // false.
            listener.onItemToggled(rowView, !isChecked());
        }
    }

    public interface RecentAccountListener {
        public void onItemToggled(View rowView, boolean isChecked);
    }
}
