/*
 * Displays the statistics stored for a call, as held in Preferences.callStatistics. onCreate loads
 * the layout and reads the saved snapshot and the call type text into fields. Only when a snapshot
 * exists does bindViews look up each TextView and fill it from those two fields, so the fields
 * must be set before bindViews runs. With no snapshot, every view keeps its layout content.
 */
package com.galvidex.textfree.call.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;
import com.galvidex.voice.system.CallStatisticsSnapshot;

/**
 * Shows the statistics of a stored call snapshot.
 */
public class CallStatisticsActivity extends TFActivity
{
    private TextView sipCallIdView;
    private TextView callTypeView;
    private TextView networkTypeView;
    private TextView terminatedByView;
    private TextView codecUsedView;
    private TextView packetsSentView;
    private TextView bytesSentView;
    private TextView packetsReceivedView;
    private TextView bytesReceivedView;
    private TextView callDurationView;
    private TextView averageCallQualityView;
    private TextView averageJitterView;
    private TextView maxJitterView;
    private TextView packetsDiscardedView;
    private String callTypeText;
    private CallStatisticsSnapshot snapshot;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_statistics);
        // Both values are read once here and nothing in this activity reads them again, so the
        // screen shows what was stored when the activity was created.
        snapshot = Preferences.callStatistics.getSnapshot();
        callTypeText = Preferences.callStatistics.getCallType();

        // A null snapshot skips all binding, because bindViews calls a getter on snapshot for
        // every data view.
        if(snapshot != null)
            bindViews();
    }



    /**
     * Precondition: snapshot is non-null. Each view is looked up by id first, and then one
     * snapshot value is written into it.
     */
    private void bindViews()
    {
        sipCallIdView = (TextView) findViewById(R.id.sip_call_id_data);
        callTypeView = (TextView) findViewById(R.id.call_type_data);
        networkTypeView = (TextView) findViewById(R.id.network_type_data);
        terminatedByView = (TextView) findViewById(R.id.cde_terminated_by_data);
        codecUsedView = (TextView) findViewById(R.id.coded_used_data);
        packetsSentView = (TextView) findViewById(R.id.packets_sent_data);
        bytesSentView = (TextView) findViewById(R.id.bytes_sent_data);
        packetsReceivedView = (TextView) findViewById(R.id.packets_received_data);
        bytesReceivedView = (TextView) findViewById(R.id.bytes_received_data);
        callDurationView = (TextView) findViewById(R.id.call_duration_data);
        averageCallQualityView = (TextView) findViewById(R.id.average_call_quility_data);
        averageJitterView = (TextView) findViewById(R.id.average_jitter_data);
        maxJitterView = (TextView) findViewById(R.id.max_jitter_data);
        packetsDiscardedView = (TextView) findViewById(R.id.packets_discarded_data);
        // The call type comes from its own preference, not from the snapshot; when it is null the
        // view keeps its layout text.
        if(callTypeText != null)
            callTypeView.setText(callTypeText);

        sipCallIdView.setText(snapshot.getCallId());
        // Network type is the only snapshot value checked for null, so name() is never called on a
        // null enum; the disposition and codec on the next lines are dereferenced without a check.
        networkTypeView.setText(snapshot.getNetworkType() != null ? snapshot.getNetworkType().name() : null);
        terminatedByView.setText(snapshot.getCallDisposition().name());
        codecUsedView.setText(snapshot.getCodecUsed().name());
        // Numbers become text by concatenation with "", so a value of 1500 shows as "1500", with
        // no unit or grouping added.
        packetsSentView.setText(snapshot.getTotalPreviousPacketsSent() + "");
        bytesSentView.setText(snapshot.getTotalBytesSent() + "");
        packetsReceivedView.setText(snapshot.getTotalPreviousPacketsReceived() + "");
        bytesReceivedView.setText(snapshot.getTotalBytesReceived() + "");
        callDurationView.setText(snapshot.getCallDurationSeconds() + "");
        averageCallQualityView.setText(snapshot.getAverageCallQuality() + "");
        averageJitterView.setText(snapshot.getAverageJitterMsec() + "");
        maxJitterView.setText(snapshot.getMaxJitterMsec() + "");
        packetsDiscardedView.setText(snapshot.getTotalPacketsDiscarded() + "");
    }

}
