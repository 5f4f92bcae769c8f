/*
 * Shows the app name and an unread message counter in a toolbar, both set in the Roboto Regular
 * font after inflation. Only the counter changes after construction, through setUnreadCount.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;

import app.core.FontUtils;

/**
 * Navigation toolbar view showing the app name and the unread message counter
 */
public class NavigationToolbarAvatar extends RelativeLayout {

    private TextView unreadCounter;
    private TextView appNameText;

    public NavigationToolbarAvatar(Context context) {
        this(context, null);
    }

    public NavigationToolbarAvatar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationToolbarAvatar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.navigation_toolbar_avatar_layout, this);
        unreadCounter = (TextView) findViewById(R.id.unread_message_counter);
        appNameText = (TextView) findViewById(R.id.app_name_tv);
        FontUtils.applyFont(getContext(), unreadCounter, "fonts/Roboto-Regular.ttf");
        FontUtils.applyFont(getContext(), appNameText, "fonts/Roboto-Regular.ttf");
    }

    public void setUnreadCount(int unreadCount) {
        // Zero hides the counter entirely. Any other value, including negatives, is shown in
        // parentheses, so 5 becomes "(5)".
        if (unreadCount == 0) {
            unreadCounter.setVisibility(GONE);
        } else {
            unreadCounter.setVisibility(VISIBLE);
            unreadCounter.setText("(" + unreadCount + ")");
        }
    }

}
