/*
 * Wraps the conversation activity's header configuration as an ActivityBoundTask created with a
 * host activity.
 */
package app.core;

import com.galvidex.textfree.call.activities.ConversationActivity;
import com.galvidex.textfree.call.activities.base.TFActivity;

public class HeaderUpdater extends ActivityBoundTask {
   final ConversationActivity activity;

   public HeaderUpdater(ConversationActivity activity, TFActivity hostActivity) {
      super(hostActivity);
      this.activity = activity;
   }

   public void onRun() {
      this.activity.configureHeader();
   }
}
