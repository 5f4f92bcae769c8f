/*
 * Runs in the background from GoogleNativeAdAdapter.onLoad to fill the owner's adRequestBuilder
 * and targetingBuilder, which GoogleLoadTask later builds and loads. It registers the owner for
 * both native formats, applies age, gender, location and keyword targeting, and logs the applied
 * values as an ad event.
 */
package app.core;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class AdRequestTask implements Runnable {

    final GoogleNativeAdAdapter owner;
    final AdLoadContext loadContext;
    final AdPlacementBase placement;

    AdRequestTask(GoogleNativeAdAdapter self, AdLoadContext loadContext, AdPlacementBase placementInfo) {
        this.owner = self;
        this.loadContext = loadContext;
        placement = placementInfo;
    }

    @Override
    public void run() {

        // The loader reports failures through the owner's LoadListener, and loaded ads through the
        // owner's content and app-install callbacks.
        owner.adRequestBuilder = new GoogleAds.AdLoaderBuilder(loadContext.getContext(), placement.getPlacement
                ())
                .withAdListener(owner.new LoadListener())
                .withSdkHelper(owner.sdkHelper.getHelperKey());

        // The two formats are registered in random order, with each order chosen for about half
        // the calls.
        if (Math.random() > 0.5) {
            owner.adRequestBuilder.forContentAds(owner);
            owner.adRequestBuilder.forAppInstallAds(owner);
        } else {
            owner.adRequestBuilder.forAppInstallAds(owner);
            owner.adRequestBuilder.forContentAds(owner);
        }

        Map<String, String> paramValues = new HashMap<String, String>();
        paramValues.put("trackId", placement.getPlacement());

        owner.targetingBuilder = new GoogleTargeting.TargetingBuilder();
        if (owner.isAgeEligible(owner.request)) {
            // The birthday is the current time minus getAgeMin() times the fixed millisecond
            // multiplier; it is set only when the request is age-eligible.
            Date birthday = new Date(System.currentTimeMillis() - owner.getAgeMin() * 31449600000L);
            owner.targetingBuilder.setBirthday(birthday);
            paramValues.put("birthday", String.valueOf(birthday));
        }

        if (owner.isGenderEligible(owner.request)) {
            // A getAgeMax() of 1 gives gender 1 and any other value gives 2; requests that are not
            // gender-eligible get 0.
            int gender = owner.getAgeMax() == 1 ?
                    1 :
                    2;
            owner.targetingBuilder.setGender(gender);
            paramValues.put("gender", String.valueOf(gender));
        } else {
            owner.targetingBuilder.setGender(0);
        }

        if (owner.isLocationEligible(owner.request)) {
            owner.targetingBuilder.setLocation(owner.getLocation());
            paramValues.put("latitude", String.valueOf(owner.getLocation().getLatitude()));
            paramValues.put("longitude", String.valueOf(owner.getLocation().getLongitude()));
        }

        // Each stored keyword is added separately to the targeting, while the log records the
        // joined keyword string.
        for (String key : KeywordStore.getInstance().getKeywordList()) {
            owner.targetingBuilder.addKeyword(key);
        }
        paramValues.put("keywords", KeywordStore.getInstance().getKeywordString());

        AdUtils.logAdEvent(owner.request.getAdType(), owner.request.getAdNetwork().getType(),
                owner.request.getCountry(), paramValues);

    }
}
