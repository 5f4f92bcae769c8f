/*
 * Shows a titled list dialog whose entries come from the host activity, which must implement the
 * nested listener interface. onAttach captures that activity, and onCreateDialog reads its items
 * and gives item clicks to an ActivityChooserItemListener built around this fragment.
 */
package app.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.galvidex.ppa.R;

@TargetApi(11)
public final class ActivityChooserDialog extends DialogFragment {
   ActivityChooserDialog.ActivityChooserListener listener;

   public void onAttach(Activity activity) {
      super.onAttach(activity);
      if(activity instanceof ActivityChooserDialog.ActivityChooserListener) {
         this.listener = (ActivityChooserDialog.ActivityChooserListener)activity;
      }

   }

   public Dialog onCreateDialog(Bundle savedInstanceState) {
      // A host that does not implement the listener leaves this field null, and then no dialog is
      // built.
      if(this.listener == null) {
         return null;
      } else {
         AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
         builder.setTitle(R.string.activity_chooser_dialog_title).setItems(this.listener.getActivityChooserItems(), new ActivityChooserItemListener(this));
         return builder.create();
      }
   }

   public interface ActivityChooserListener {
      void activityChosen(int which);

      CharSequence[] getActivityChooserItems();
   }
}
