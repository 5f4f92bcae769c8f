/*
 * Fetches the account's feature switches, stores them in preferences and reports what changed.
 * handleResult sorts every FeatureFlag into an enabled or disabled list from the answer. It then
 * snapshots which flags were enabled in preferences and overwrites each stored value. The old and
 * new lists go into a FeaturesResult in message.obj, so callers can compare getPreviousFeatures
 * with getCurrentFeatures.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;
import com.galvidex.common.store.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeaturesRequest extends RestApiRequest
{
    public FeaturesRequest() {
        super(1066, "/account/features");
    }
    
    @Override
    protected String getScheme() {
        return "https";
    }
    
    @Override
    protected int getAuthLevel() {
        return 4;
    }
    
    @Override
    protected String getRestMethod() {
        return "GET";
    }
    
    @Override
    protected JSONObject getPayload() throws JSONException {
        return null;
    }
    
    @Override
    protected void handleResult(final JSONObject jsonObject, final Message message) throws JSONException, HandleException {
        final List<FeatureFlag> enabled = new ArrayList<FeatureFlag>();
        final List<FeatureFlag> disabled = new ArrayList<FeatureFlag>();
        for (final FeatureFlag featureFlag : FeatureFlag.values()) {
            // Only exactly 1 enables a flag. A missing key, a non-numeric value, 0 or 2 all
            // disable it, so each flag lands in exactly one list.
            if (jsonObject.optInt(featureFlag.getFeatureName(), 0) == 1) {
                enabled.add(featureFlag);
            }
            else {
                disabled.add(featureFlag);
            }
        }
        // The flags enabled before this answer are read before the answer is stored.
        final List<FeatureFlag> previous = new ArrayList<FeatureFlag>();
        for (final FeatureFlag featureFlag : FeatureFlag.values()) {
            if (Preferences.Features.isEnabled(featureFlag)) {
                previous.add(featureFlag);
            }
            // Every flag is written even when unchanged, so preferences match the answer exactly,
            // and flags absent from it are stored as disabled.
            Preferences.Features.setEnabled(featureFlag, enabled.contains(featureFlag));
        }
        message.obj = new FeaturesResult(previous, enabled, disabled);
    }

    /**
     * The answer together with the flags that were enabled before it.
     */
    public class FeaturesResult extends FeaturesResponse
    {
        /**
         * The flags enabled before this answer, in FeatureFlag declaration order.
         */
        private List<FeatureFlag> previousFeatures;

        public FeaturesResult(final List<FeatureFlag> previousFeatures, final List<FeatureFlag> featuresEnabled, final List<FeatureFlag> featuresDisabled) {
            super(featuresEnabled, featuresDisabled);
            this.previousFeatures = previousFeatures;
        }

        public List<FeatureFlag> getPreviousFeatures() {
            return this.previousFeatures;
        }

        /**
         * Returns the same list as getEnabledFeatures.
         */
        public List<FeatureFlag> getCurrentFeatures() {
            return getEnabledFeatures();
        }
    }
    
    /**
     * Both lists follow FeatureFlag declaration order and together cover every flag once.
     */
    public class FeaturesResponse extends Request.RequestRef
    {
        private List<FeatureFlag> featuresDisabled;
        private List<FeatureFlag> featuresEnabled;
        
        public FeaturesResponse(final List<FeatureFlag> featuresEnabled, final List<FeatureFlag> featuresDisabled) {
            this.featuresEnabled = featuresEnabled;
            this.featuresDisabled = featuresDisabled;
        }
        
        public List<FeatureFlag> getEnabledFeatures() {
            return this.featuresEnabled;
        }
        
        public List<FeatureFlag> getDisabledFeatures() {
            return this.featuresDisabled;
        }
    }
}
