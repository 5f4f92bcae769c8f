/*
 * Requests window feature 12 on the conversation activity and sets a 400 ms Fade as its exit (mode
 * 2) and enter (mode 1) transitions. Window features must be requested before content is added, or
 * requestFeature throws, so this has to run early.
 */
package app.core;

import android.annotation.TargetApi;
import android.transition.Fade;

import com.galvidex.textfree.call.activities.ConversationActivity;

public class TransitionSetup implements Runnable {
   final ConversationActivity activity;

   public TransitionSetup(ConversationActivity activity) {
      this.activity = activity;
   }

   @TargetApi(21)
   public void run() {
      this.activity.getWindow().requestFeature(12);
      this.activity.getWindow().setExitTransition((new Fade(2)).setDuration(400L));
      this.activity.getWindow().setEnterTransition((new Fade(1)).setDuration(400L));
   }
}
