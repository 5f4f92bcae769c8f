package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeaturesRequest extends ApiRequest2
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
        final List<FeatureFlag> list = new ArrayList<FeatureFlag>();
        final List<FeatureFlag> list2 = new ArrayList<FeatureFlag>();
        // Every FeatureFlag lands in exactly one list. A missing key or any value other than 1
        // counts as disabled.
        for (final FeatureFlag featureFlag : FeatureFlag.values()) {
            if (jsonObject.optInt(featureFlag.getFeatureName(), 0) == 1) {
                list.add(featureFlag);
            }
            else {
                list2.add(featureFlag);
            }
        }
        // The constructor takes the enabled list first, then the disabled one.
        message.obj = new FeaturesResponse(list, list2);
    }
    
    public class FeaturesResponse extends BaseRequest3.RequestRef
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
