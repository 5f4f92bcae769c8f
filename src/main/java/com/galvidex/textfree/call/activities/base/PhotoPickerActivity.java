package com.galvidex.textfree.call.activities.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.galvidex.textfree.call.adlib.activities.AdlibBannerAdActivity;

import java.io.File;

import app.core.AnalyticsEvent;
import app.core.AppConfig;
import app.core.AppLogger;
import app.core.BuildFlags;
import app.core.PhotoLoadTask;
import app.core.PhotoMenuRunnable;
import app.core.DebugChecksBase;
import app.core.UniqueIdHolder;

/**
 * Activity class that supports photo picking from gallery or camera taking
 */
public abstract class PhotoPickerActivity extends AdlibBannerAdActivity implements View.OnClickListener, PhotoLoadTask.PhotoLoadCallback {

    /**
     * Path of the file the camera writes to. It is saved and restored under "picture_path" so it
     * outlives activity recreation while the camera is open.
     */
    private String picturePath;
    private View pickerView;

    /**
     * Static accessor for the pending camera path. It is null until a camera capture starts and ""
     * after a restore with no saved value.
     */
    public static String getPicturePath(PhotoPickerActivity photoPickerActivity) {
        return photoPickerActivity.picturePath;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A picker view id of -1 means the subclass has none. The listener is bound on every
        // resume, so the view must exist by then.
        if (getPickerViewId() != -1) {
            pickerView = findViewById(getPickerViewId());
            pickerView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getPickerViewId()) {
            showPhotoMenu();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getOptionsMenuItemId() != -1 && getOptionsMenuItemId() == item.getItemId()) {
            showPhotoMenu();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Displays the photo change menu by registerinf context menu, showing it and unregistering again
     */
    protected void showPhotoMenu() {
        AnalyticsEvent.create("Account Info")
                .withProvider(UniqueIdHolder.uniqueIdProvider)
                .withLabel("Account Info", "Profile Picture")
                .send();
        // Falls back to the default view when onResume bound no picker view.
        View anchor = pickerView != null ? pickerView : findViewById(getDefaultViewId());
        // Registering only around this one call keeps a long press on the anchor from opening the
        // menu later.
        registerForContextMenu(anchor);
        anchor.showContextMenu();
        unregisterForContextMenu(anchor);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 1 matches the gallery intent below. The picked Uri goes to
            // PhotoLoadTask, which reports through onPhotoLoaded or onPhotoLoadFailed.
            case 1:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    AppConfig.ContentValuesHelper.execute(new PhotoLoadTask(this, this, data.getData()), new Void[0]);
                }
                break;
            // Request code 2 matches the camera intent. The image is written to picturePath via
            // EXTRA_OUTPUT, so the result data is not read.
            case 2:
                if (resultCode == RESULT_OK) {
                    AppLogger.getLogger().info("Back from Camera, taken picture path=" + picturePath);
                    handler.post(new PhotoMenuRunnable(this));
                }
                break;
        }
    }
    @Override
    public void onPhotoLoaded(String path) {
        onPhotoPicked(path);
    }
    @Override
    public void onPhotoLoadFailed() {
        // A failed load is reported as null, which onPhotoPicked treats as a reset.
        onPhotoPicked(null);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("picture_path", picturePath);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String savedPath = savedInstanceState.getString("picture_path");
        // A missing key restores as "" rather than null.
        picturePath = savedPath != null ? savedPath : "";
    }
    /**
     * Callback method called when profile photo has been picked or reset in case of <code>null</code> photo
     *
     * @param photo the photo picked, or null if reset
     */
    public abstract void onPhotoPicked(String photo);
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        DebugChecksBase.checkArgument(BuildFlags.DEBUG && getContextMenuLayout() != -1, "Photo picker menu layout is -1");
        int viewId = v.getId();
        // The menu is inflated only for the picker or default view, so other context menus get
        // just what super adds.
        if (viewId == getPickerViewId() || viewId == getDefaultViewId()) {
            getMenuInflater().inflate(getContextMenuLayout(), menu);
        }
    }
    @SuppressLint("InlinedApi")
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == getGalleryMenuId()) {
            AnalyticsEvent.create("Account Info")
                    .withProvider(UniqueIdHolder.uniqueIdProvider)
                    .withLabel("Account Info", "Clicks Gallery")
                    .send();
            // Trigger intent for photo gallery
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, 1);
            return true;
        }
        else if (itemId == getCameraMenuId()) {
            AnalyticsEvent.create("Account Info")
                    .withProvider(UniqueIdHolder.uniqueIdProvider)
                    .withLabel("Account Info", "Clicks Camera")
                    .send();
            // Trigger intent for camera
            picturePath = Environment.getExternalStorageDirectory().getPath() +
                    String.format(getCacheDir() + "/tf%d.jpg", System.currentTimeMillis());
            File picture = new File(picturePath);
            // Creates the parent directories so the camera app has a folder to write into.
            picture.getParentFile().mkdirs();

            Intent cameraPickerIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));
            startActivityForResult(cameraPickerIntent, 2);
            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * @return the id of the options menu item that shows the photo menu. A {@code id} value of {@code -1}
     *         indicates no such item
     */
    public int getOptionsMenuItemId() {
        // The default -1 means no options item opens the photo menu. Override to enable one.
        return -1;
    }

    /**
     * @return the id of the default view to be picked on context menu dispatching
     */
    public int getDefaultViewId() {
        return -1;
    }

    /**
     * @return the id of the photo picker view that will trigger photo menu on click, or {@code -1} if none
     */
    public abstract int getPickerViewId();

    /**
     * @return the menu id used for Gallery button from context menu
     */
    public abstract int getGalleryMenuId();
    /**
     * @return the menu id used for Camera button from context menu
     */
    public abstract int getCameraMenuId();

    public abstract int getContextMenuLayout();
}
