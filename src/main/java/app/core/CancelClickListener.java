package app.core;

import android.content.DialogInterface;

import com.galvidex.textfree.call.activities.Servers;

/**
 * Cancel on the server change confirmation: closes the dialog and keeps the current server.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {
    final Servers servers;

    public CancelClickListener(Servers servers) {
        this.servers = servers;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Servers.getAlertDialog(servers).dismiss();
    }
}
