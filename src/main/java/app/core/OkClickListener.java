package app.core;

import android.content.DialogInterface;

import com.galvidex.textfree.call.activities.Servers;

/**
 * OK on the server change confirmation: closes the dialog and applies the chosen server.
 */
public class OkClickListener implements DialogInterface.OnClickListener {
    final Servers servers;

    public OkClickListener(Servers servers) {
        this.servers = servers;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Servers.getAlertDialog(servers).dismiss();
        Servers.saveServer(servers);
    }
}
