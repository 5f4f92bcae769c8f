/*
 * Shows a profile picture, a display name and a call status stacked vertically, with the picture
 * sized from an XML dimension attribute or a default dimension resource. Construction inflates the
 * layout, reads the size, then forces both picture dimensions to it before caching the two text
 * views. The public methods are thin forwards to ProfilePictureView or to the two labels, and text
 * sizes passed to the size setters are in pixels.
 */
package com.galvidex.textfree.call.ui.callscreen;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.ui.ProfilePictureView;

import app.core.AttrRes;
import app.core.BuildFlags;
import app.core.FontUtils;
import app.core.DebugChecksBase;

/**
 * View displaying the {@link com.galvidex.textfree.call.ui.ProfilePictureView}, the user's display name, and the call status
 */

public class UserCallDetailsView extends LinearLayout {

    private TextView                    displayNameView;
    private TextView                    callStatusView;
    private ProfilePictureView          profilePicture;

    /**
     * Initialized before the constructor body runs, so readAttributes can use it as the fallback.
     */
    private final float                 defaultPictureSize = this.getResources().getDimension(R.dimen.profile_picture_size);
    private float                       profilePictureSize;

    private Context context;

    public UserCallDetailsView(Context context) {
        this(context, null);
    }

    public UserCallDetailsView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs){
        // Overrides any orientation given in XML, since the LinearLayout constructor has already
        // applied it.
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.user_call_details_layout, this);
        // The size must be known before the picture's layout params are set just below.
        readAttributes(attrs);

        profilePicture = (ProfilePictureView)findViewById(R.id.profile_picture);
        // LayoutParams here is LinearLayout.LayoutParams, so the picture's parent must be a
        // LinearLayout. The float pixel size is truncated, e.g. 72.9 becomes 72, and used for both
        // width and height so the picture is square; setPictureSize receives the untruncated
        // value.
        LayoutParams profilePictureLayoutParams = (LayoutParams) profilePicture.getLayoutParams();
        profilePictureLayoutParams.height = (int)profilePictureSize;
        profilePictureLayoutParams.width = (int)profilePictureSize;
        profilePicture.setLayoutParams(profilePictureLayoutParams);
        profilePicture.setPictureSize(profilePictureSize);

        displayNameView = (TextView)findViewById(R.id.display_name);
        callStatusView = (TextView)findViewById(R.id.call_status);
    }

    private void readAttributes(AttributeSet attrs){
        if (attrs != null){
            TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, AttrRes.Styleable.UserCallDetailsView, 0, 0);
            try {
                // Index 0 of AttrRes.Styleable.UserCallDetailsView; getDimension converts the
                // attribute to pixels, falling back to defaultPictureSize.
                profilePictureSize = attributes.getDimension(0, defaultPictureSize);
            } finally {
                attributes.recycle();
            }
        }
        else {
            profilePictureSize = defaultPictureSize;
        }
    }

    /**
     * Sets whether to use the small picture or not.
     *
     * @param useHugePicture if this is a large picture
     */
    public void setHuge(boolean useHugePicture){
        profilePicture.setHuge(useHugePicture);
    }

    /**
     * Sets the picture from a drawable resource.
     *
     * @param drawableResId the drawable resource id containing the picture
     */
    public void setPicture(int drawableResId){
        profilePicture.setImage(drawableResId);
    }

    /**
     * Sets a picture from a URL.
     *
     * @param url url of the picture
     */
    public void setPicture(String url){
        profilePicture.setImageUrl(url);
    }

    /**
     * Sets initials to display in place of a picture.
     *
     * @param initials initials that will be shown in place of a picture
     */
    public void setPictureInitials(String initials){
        profilePicture.setText(initials);
    }

    public void setDisplayName(String name){
        DebugChecksBase.checkState(BuildFlags.DEBUG && (name != null), "name should not be empty");
        displayNameView.setText(name);
    }

    public void setDisplayNameFont(String font){
        FontUtils.setFont(context, displayNameView, font);
    }

    public void setDisplayNameSize(float size){
        // COMPLEX_UNIT_PX means size is taken as raw pixels, e.g. a value from
        // Resources.getDimension, not as sp.
        displayNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setDisplayNameColor(int color){
        displayNameView.setTextColor(color);
    }

    public void setCallStatusFont(String font){
        FontUtils.setFont(context, callStatusView, font);
    }

    public void setCallStatusSize(float size){
        // Same pixel unit as setDisplayNameSize.
        callStatusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setCallStatusColor(int color){
        callStatusView.setTextColor(color);
    }

    public String getDisplayName(){
        return displayNameView.getText().toString();
    }

    public void appendDisplayName(String charactersToBeAdded){
        DebugChecksBase.checkState(BuildFlags.DEBUG && !TextUtils.isEmpty(charactersToBeAdded), "charactersToBeAdded should not be empty");
        // Concatenation turns the label's CharSequence into a plain String, so any styling spans
        // are dropped; e.g. "Ann" plus "a" shows "Anna".
        displayNameView.setText(displayNameView.getText() + charactersToBeAdded);
    }

    public void setCallStatus(String callStatus){
        DebugChecksBase.checkState(BuildFlags.DEBUG && callStatus != null, "call status should not be empty");
        callStatusView.setText(callStatus);
    }

}
