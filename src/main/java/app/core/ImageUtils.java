package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Puts the app's own icon on a view: as its image for an ImageView, else as its background.
 */
public class ImageUtils {

    public static void loadImage(Context context, View view) {
        Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(icon);
        } else {
            view.setBackgroundDrawable(icon);
        }
    }
}
