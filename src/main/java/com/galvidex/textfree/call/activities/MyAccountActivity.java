package com.galvidex.textfree.call.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.PhotoPickerActivity;
import com.galvidex.textfree.call.fragments.MyAccountFragment;
import com.galvidex.textfree.call.fragments.TextfreeMyAccountFragment;

/**
 * My account: hosts the profile fragment and gives it the photo picker (gallery or camera). The
 * picked photo goes back to the fragment, which uploads it.
 */
public class MyAccountActivity extends PhotoPickerActivity implements MyAccountFragment.ProfilePhotoCallbacks {

    private static final String TAG_MY_ACCOUNT_FRAGMENT = "my_account_fragment";

    private MyAccountFragment myAccountFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account_activity_layout);

        FragmentManager fragmentManager = getSupportFragmentManager();
        myAccountFragment = (MyAccountFragment) fragmentManager.findFragmentByTag(TAG_MY_ACCOUNT_FRAGMENT);
        if (myAccountFragment == null) {
            myAccountFragment = new TextfreeMyAccountFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, myAccountFragment, TAG_MY_ACCOUNT_FRAGMENT)
                    .commit();
        }
    }

    @Override
    public void openPhotoPicker() {
        showPhotoMenu();
    }

    @Override
    public void onProfileChanged() {
        setResult(RESULT_OK);
    }

    @Override
    public void onPhotoPicked(String photo) {
        myAccountFragment.onPhotoPicked(photo);
    }

    /**
     * The fragment's photo view opens the menu itself (through openPhotoPicker), so no view is bound
     * here; the photo view anchors the menu.
     */
    @Override
    public int getPickerViewId() {
        return -1;
    }

    @Override
    public int getDefaultViewId() {
        return R.id.iv_profile_photo;
    }

    @Override
    public int getGalleryMenuId() {
        return R.id.menu_gallery;
    }

    @Override
    public int getCameraMenuId() {
        return R.id.menu_camera;
    }

    @Override
    public int getContextMenuLayout() {
        return R.menu.photo_picker_menu;
    }
}
