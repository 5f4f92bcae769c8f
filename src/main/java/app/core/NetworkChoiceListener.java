package app.core;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.galvidex.adlib.activities.AdsSupportScreen;

/**
 * The network picker of the ad support screen: the picked network becomes the screen's pending
 * choice and is shown in its row.
 */
public class NetworkChoiceListener implements DialogInterface.OnClickListener {
    final AdsSupportScreen screen;
    final View row;

    public NetworkChoiceListener(AdsSupportScreen screen, View row) {
        this.screen = screen;
        this.row = row;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String network = AdsSupportScreen.selectNetwork(screen, which);
        TextView info = (TextView) row.findViewById(ResourceIds.ViewIds.itemInfo);
        info.setText(String.format(screen.getString(ResourceIds.StringIds.selected_network), network));
        dialog.dismiss();
    }
}
