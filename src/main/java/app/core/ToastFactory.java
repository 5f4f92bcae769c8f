/*
 * Builds, but does not show, a Toast whose view carries the given id; the caller must call show().
 */
package app.core;

import static app.core.BuildFlags.debug;
import static app.core.DebugChecksBase.check;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

public class ToastFactory {

    /**
     * Silences the lint warning about makeText not being followed by show(), since showing is left
     * to the caller.
     */
    @SuppressLint("ShowToast")
    public static Toast makeToast(Context c, CharSequence text, int duration, int id) {
        check(debug && c != null, "Context can't be null!");
        check(debug && id != 0, "We need a valid ID!");
        Toast toast = Toast.makeText(c, text, duration);
        toast.getView().setId(id);
        return toast;
    }
}
