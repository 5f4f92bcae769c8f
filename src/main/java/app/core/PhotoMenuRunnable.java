package app.core;

import com.galvidex.textfree.call.activities.base.PhotoPickerActivity;

/**
 * Back from the camera: the picture it wrote to the picker's file is handed on as the picked
 * photo.
 */
public class PhotoMenuRunnable implements Runnable {
    final PhotoPickerActivity activity;

    public PhotoMenuRunnable(PhotoPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onPhotoPicked(PhotoPickerActivity.getPicturePath(activity));
    }
}
