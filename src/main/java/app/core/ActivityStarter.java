/*
 * Contract for starting an activity from an Intent plus an options Bundle.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;

public interface ActivityStarter {
    public void startActivityActual(Intent intent, Bundle bundle);


}
