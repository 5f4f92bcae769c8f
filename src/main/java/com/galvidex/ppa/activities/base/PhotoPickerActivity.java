/*
 * Base activity for picking a photo from the gallery or the camera through a context menu on a
 * trigger view. onResume attaches the click listener, and a click opens the context menu, which is
 * registered only for that one show. A gallery item launches a pick intent with request code 1,
 * and a camera item launches a capture intent with request code 2 that writes to picturePath.
 * Results are posted to the handler as GalleryResultTask or CameraResultTask. picturePath is saved
 * and restored across recreation, and subclasses supply the menu layout, item ids, trigger view id
 * and onPhotoSelected.
 */
package com.galvidex.ppa.activities.base;

import com.galvidex.textfree.call.activities.base.TFActivity;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import java.io.File;

import app.core.Analytics;
import app.core.BuildFlags;
import core.CameraResultTask;
import app.core.ErrorReporter;
import core.GalleryResultTask;
import app.core.Validator;

public abstract class PhotoPickerActivity extends TFActivity implements View.OnClickListener {

    /**
     * Set when the camera item is chosen or when state is restored; restoring with no saved value
     * gives "" rather than null.
     */
    private String picturePath;
    private View photoButton;

    /**
     * Reads the field of the given activity, which is null until a camera item is chosen or state
     * is restored.
     */
    public static String getPicturePath(PhotoPickerActivity pickerActivity) {
        return pickerActivity.picturePath;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getTriggerViewId() != -1) {
            // The view is looked up again and the listener attached again on every resume.
            photoButton = findViewById(getTriggerViewId());
            photoButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == getTriggerViewId()) {
            showPickerMenu();
        }
    }

    protected void showPickerMenu() {
        Analytics.trackClick("Profile Picture");
        // Registering only around showContextMenu means a long press on the button does not open
        // the menu at other times.
        registerForContextMenu(photoButton);
        photoButton.showContextMenu();
        unregisterForContextMenu(photoButton);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        // A gallery result needs RESULT_OK and a data URI; the task is posted to
                        // the handler, so it runs after this callback returns.
                        handler.post(new GalleryResultTask(this, data));
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    ErrorReporter.getInstance().info("Back from Camera, taken picture path=" + picturePath);
                    // No data is checked here, because the camera writes the image to the
                    // EXTRA_OUTPUT file at picturePath.
                    handler.post(new CameraResultTask(this));
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The activity may be destroyed while the camera runs, so the target path must survive
        // recreation for CameraResultTask.
        outState.putString("picture_path", picturePath);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        final String path = savedInstanceState.getString("picture_path");
        picturePath = path != null ? path : "";
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final android.view.View v,
                                    final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        Validator.check(BuildFlags.DEBUG && getMenuLayoutId() != -1, "Photo picker menu layout is -1");

        // The menu is inflated only for the trigger view, so context menus for other views get
        // nothing from here.
        if (v.getId() == getTriggerViewId()) {
            getMenuInflater().inflate(getMenuLayoutId(), menu);
        }
    }

    protected abstract int getMenuLayoutId();

    protected abstract int getGalleryItemId();

    protected abstract int getCameraItemId();

    @SuppressLint("InlinedApi")
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        if (item.getItemId() == getGalleryItemId()) {
            Analytics.trackEvent("Clicks", "Clicks Gallery");
            final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            // EXTRA_LOCAL_ONLY is added only on Honeycomb and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            }
            startActivityForResult(intent, 1);
            return true;
        } else if (item.getItemId() == getCameraItemId()) {
            Analytics.trackEvent("Clicks", "Clicks Camera");

            // The file name comes from the current time in milliseconds, so a value of 12345 gives
            // "tf12345.jpg" after the cache directory path, and each capture gets a new file.
            picturePath = Environment.getExternalStorageDirectory().getPath() + String.format(getCacheDir() +
                    "/tf%d.jpg", System.currentTimeMillis());
            final File picture = new File(picturePath);

            // make sure the directory exists
            picture.getParentFile().mkdirs();

            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full image to this file instead of returning
            // it in the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));
            startActivityForResult(intent, 2);

            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * @return the resource id of the view to register/unregister for context menu
     * and on which to show the context menu
     */
    protected abstract int getTriggerViewId();

    public abstract void onPhotoSelected(String path);
}
