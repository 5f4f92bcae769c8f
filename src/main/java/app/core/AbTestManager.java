/*
 * Runs client-side A/B tests. submitAbTests sends one AbTestingRequest per ActionDescriptor in a
 * single BatchRequest, and the answers reach onRequestCompleted under message code 1055. A
 * successful answer that arrives while logged out is stored in the private abtesting
 * SharedPreferences as a feature name to option pair. It is also applied at once to the
 * native-communication or upsell preferences. trackSavedAbTests later turns each stored pair into
 * an AbTrackRequest, and each success reported under code 1056 removes that pair, so only
 * unconfirmed choices are sent again.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.app.TFService;

import java.util.ArrayList;
import java.util.List;

public class AbTestManager implements RequestCallback
{
    /**
     * Lazily created on the first getInstance call and kept for the life of the process.
     */
    private static AbTestManager instance;

    /**
     * Keys are feature names and values are the option names the server chose; written by
     * saveAndApplyResponse, read by trackSavedAbTests, trimmed by the 1056 handler.
     */
    protected SharedPreferences prefs;

    private AbTestManager()
    {
        prefs = TFApplication.getTFApplication().getApplicationContext().
                getSharedPreferences( "com.galvidex.textfree.settings.abtesting", Context.MODE_PRIVATE );

        // Both codes are registered here, so the single instance is the callback for test answers
        // (1055) and tracking confirmations (1056).
        EventBus.getInstance().register(1055, this);
        EventBus.getInstance().register(1056, this);
    }

    public static AbTestManager getInstance()
    {
        if( instance == null )
        {
            instance = new AbTestManager();
        }
        return instance;
    }

    /**
     * With no arguments nothing is enqueued; otherwise all descriptors go out together in one
     * batch rather than as separate requests.
     */
    public void submitAbTests(ActionDescriptor... abAction)
    {
        if(abAction.length > 0)
        {
            List<RestApiRequest> abRequestList = new ArrayList<>();

            for(ActionDescriptor action : abAction)
            {
                abRequestList.add(createRequest(action));
            }

            new BatchRequest(abRequestList).enqueue();
        }
    }

    /**
     * The login state is read when the request is built, so it reflects the moment of submission,
     * not of the answer.
     */
    public AbTestingRequest createRequest(ActionDescriptor abTestDescription) {
        return new AbTestingRequest(TFService.getTFInstance().isLogged(),
                abTestDescription.getName(), abTestDescription.getParams(),
                PingerApplication.getInstance().getVersionName(), Preferences.User.Identity.getId());
    }

    public void trackSavedAbTests() {
        // An empty store returns early, so no batch is built.
        if(prefs.getAll().isEmpty())
        {
            AppLogger.getInstance().info("AbTestManager: requestAbTestingTrackAsync(): nothing to track" );
            return;
        }

        List<RestApiRequest> abTrackRequestList = new ArrayList<>();
        for (String key : prefs.getAll().keySet())
        {
            String trackedOption = prefs.getString(key, null );
            // Entries whose stored value is null or empty are skipped, so only pairs with a real
            // option are reported.
            if ( !TextUtils.isEmpty( trackedOption ) )
            {
                abTrackRequestList.add( new AbTrackRequest(key, trackedOption,
                        TFApplication.getInstance().getVersionName(), Preferences.User.Identity.getId()));
            }
        }

        new BatchRequest(abTrackRequestList).enqueue();
    }

    public void clearSavedAbTests() {
        prefs.edit().clear().apply();
    }

    @Override
	public void onRequestCompleted( Request request, Message message )
	{
		switch( message.what )
		{
			case 1055:
                // Save the result only if the user is not logged in
                if(!MessageDescriptions.isError(message))
                {
                    // On success the message payload is an AbTestOption, and the feature name
                    // comes from the option's owner rather than from the request.
                    AbTestingRequest.AbTestOption responseOption = (AbTestingRequest.AbTestOption) message.obj;

                    String featureName = responseOption.getOwner().getFeatureName();
                    String featureStatus = responseOption.getOptionName();

                    if (!TFService.getTFInstance().isLogged())
                    {
                        saveAndApplyResponse( featureName, featureStatus );

                        AppLogger.getInstance().info( "AbTestManager: saved abTesting response for later tracking. " + "Feature: " + featureName +
                                ", option: " + featureStatus );
                    }
                    else
                    {
                        AppLogger.getInstance().warning( "AbTestManager: abTesting response not saved for tracking! " + "Feature: " + featureName +
                                ", option: " + featureStatus + " (" + TFService.getTFInstance().isLogged() + ")" );
                    }
                }
                else
                {
                    // On error there is no option payload, so the feature name is taken from the
                    // original request instead.
                    AbTestingRequest abTrackRequest = (AbTestingRequest) request;
                    String featureName = abTrackRequest.getFeatureName();

                    handleTrackedFeature(featureName);
                }
				break;

			case 1056:

                // A failed tracking call leaves its pair in prefs, so the next trackSavedAbTests
                // sends it again.
                if (!MessageDescriptions.isError( message ))
                {
                    AppLogger.getInstance().info( "AbTestManager: successfully sent the abTesting tracking info" );

                    AbTrackRequest trackRequest = (AbTrackRequest) request;
                    String trackedName = trackRequest.getFeatureName();
                    String trackedStatus = trackRequest.getOptionName();

                    if ( !TextUtils.isEmpty(trackedName ))
                    {
                        // Removing the key by feature name marks this test as reported; a pair
                        // stored again later under the same name would be tracked anew.
                        prefs.edit().remove( trackedName ).apply();

                        AppLogger.getInstance().info( "AbTestManager: abTesting tracked featureName: " + trackedName +
                                ". Server commanded: " + trackedStatus );
                    }
                }
                break;
        }
    }
            /*
             * On a failed request, fall back to the existing upsell flow
             */
    private void handleTrackedFeature(String featureName)
    {
        // Null or empty names change nothing; for "Show Native" a failure also leaves the current
        // settings untouched.
        if(!TextUtils.isEmpty(featureName))
        {
            switch(featureName) {
                case "Textfree upsell subscription at registration - Android":

                    applyUpsellFlow("keep existing flow");
                    break;
                case "Show Native":
                    break;
            }
        }
    }

    private void saveAndApplyResponse( String featureName, String featureOption )
    {
        // Save the information about current feature for later tracking
        if(!TextUtils.isEmpty(featureName) && !TextUtils.isEmpty(featureOption))
        {
            // Stored before applying, so the pair is kept for tracking even when the option
            // matches none of the cases below.
            instance.prefs.edit().putString( featureName, featureOption ).apply();

            // After saving everything, adapt the code in conformity with the received feature information
            switch(featureName)
            {
                case "Show Native":
                    applyNativeCommunicationsMode(featureOption);
                    break;

                case "Textfree upsell subscription at registration - Android":
                    applyUpsellFlow(featureOption);
                    break;
            }
        }
    }

    /**
     * Only the strings "disabled", "messages only" and "enabled" change settings; any other option
     * leaves both preferences as they are.
     */
    private void applyNativeCommunicationsMode(String mode)
    {
        switch (mode)
        {
            case "disabled":
                Preferences.User.NativeImport.setEnabled(false);
                Preferences.User.NativeCalls.setDisabled(true);
                break;
            case "messages only":
                // Import is switched on only when the can_import_native_communications resource
                // allows it; when it doesn't, the import setting is left unchanged, not turned
                // off.
                if (TFApplication.getTFApplication().getApplicationContext().getResources().getBoolean(R.bool.can_import_native_communications))
                    Preferences.User.NativeImport.setEnabled(true);
                Preferences.User.NativeCalls.setDisabled(true);
                break;
            case "enabled":
                if (TFApplication.getTFApplication().getApplicationContext().getResources().getBoolean(R.bool.can_import_native_communications))
                    Preferences.User.NativeImport.setEnabled(true);
                Preferences.User.NativeCalls.setDisabled(false);
                break;
        }
    }

    private void applyUpsellFlow(String flow)
    {
        // The option name is stored verbatim as the flow, so on failure the stored flow becomes
        // "keep existing flow".
        Preferences.Upsell.setFlow(flow);
    }
}
