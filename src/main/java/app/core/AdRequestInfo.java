/*
 * Collects ad request settings in a mutable Builder, then freezes them into an AdRequestInfo whose
 * getters expose the values. Callers fill the Builder with keywords, test devices, per-adapter
 * network extras, gender, birthday, location and personalization and child-directed flags. They
 * then pass it to a constructor, optionally with a SharedAppInfo. The sets and the extras map are
 * exposed as read-only views, while the Bundles, Date and Location are held by reference.
 * isTestDevice matches the current device id against the collected test device set.
 */
package app.core;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Keep
public final class AdRequestInfo {
    /**
     * The builder should not be changed after it is passed to a constructor, since the request's
     * read-only views and Bundles stay backed by its collections.
     */
    public static final class Builder
    {

        private String adUnitId;
        private final Bundle adapterExtras = new Bundle();
        private Date birthday;
        private int childDirectedTag;
        private String contentUrl;
        private final HashMap<Class<? extends Object>, Object> customExtras = new HashMap<>();
        private int gender;
        private final HashSet<String> keywordExclusions = new HashSet<>();
        private final HashSet<String> keywords = new HashSet<>();
        private final Bundle networkExtras = new Bundle();
        private boolean nonPersonalized;
        private String requestAgent;
        private boolean testMode;
        private final HashSet<String> testDevices = new HashSet<>();
        private Location location;

        /**
         * Gender and child-directed tag start at -1, meaning no value was given.
         */
        public Builder()
        {
            gender = -1;
            testMode = false;
            childDirectedTag = -1;
        }

        /**
         * Duplicate keywords collapse into one entry in the set.
         */
        public void addKeyword(String s)
        {
            keywords.add(s);
        }

        public void addTestDevice(String s)
        {
            testDevices.add(s);
        }

        /**
         * Extras are keyed by the adapter's fully qualified class name, the same key
         * getNetworkExtrasFor reads; a second call for the same class replaces the earlier bundle.
         */
        public void putNetworkExtras(Class<? extends MediationAdapter> adapterClass, Bundle bundle)
        {
            networkExtras.putBundle(adapterClass.getName(), bundle);
        }

        public void removeTestDevice(String s)
        {
            testDevices.remove(s);
        }

        public void setBirthday(Date date)
        {
            birthday = date;
        }

        public void setChildDirectedTag(boolean flag)
        {
            // true stores 1 and false stores 0, so the -1 default remains only while this is never
            // called.
            childDirectedTag = flag?1:0;
        }

        public void setGender(int i)
        {
            gender = i;
        }

        public void setLocation(Location location1)
        {
            location = location1;
        }

        public void setNonPersonalized(boolean flag)
        {
            nonPersonalized = flag;
        }
    }


    /**
     * Read once, when the class is initialised, from DeviceInfo2's "emulator" property.
     */
    public static final String emulatorDeviceId = DeviceInfo2.getInstance().getProperty("emulator");
    
    private final Date birthday;
    private final Bundle adapterExtras;
    private final Location location;
    private final Bundle networkExtras;
    private final SharedAppInfo appInfo;
    private final String requestAgent;
    private final String adUnitId;
    private final boolean testMode;
    private final String contentUrl;
    private final int gender;
    private final boolean nonPersonalized;
    private final int childDirectedTag;
    private final Set<String> keywords;
    private final Set<String> testDevices;
    private final Set<String> keywordExclusions;
    private final Map<Class<? extends Object>, Object> customExtras;

    public AdRequestInfo(Builder builder) {
        // Delegates with a null SharedAppInfo, so getAppInfo returns null for requests built this
        // way.
        this(builder, (SharedAppInfo)null);
    }

	public AdRequestInfo(Builder builder, SharedAppInfo appinfo) {
        birthday = builder.birthday;
        contentUrl = builder.contentUrl;
        gender = builder.gender;
        // unmodifiableSet wraps rather than copies, so later changes to the builder's keywords
        // show through this view; the same holds for the other sets and the extras map.
        keywords = Collections.unmodifiableSet(builder.keywords);
        location = builder.location;
        testMode = builder.testMode;
        // The Bundle is shared with the builder, not copied.
        networkExtras = builder.networkExtras;
        customExtras = Collections.unmodifiableMap(builder.customExtras);
        requestAgent = builder.requestAgent;
        adUnitId = builder.adUnitId;
        appInfo = appinfo;
        childDirectedTag = builder.childDirectedTag;
        testDevices = Collections.unmodifiableSet(builder.testDevices);
        adapterExtras = builder.adapterExtras;
        keywordExclusions = Collections.unmodifiableSet(builder.keywordExclusions);
        nonPersonalized = builder.nonPersonalized;
	}

    public String getAdUnitId() {
        return adUnitId;
    }

    public SharedAppInfo getAppInfo() {
        return appInfo;
    }

    public Bundle getNetworkExtras() {
        return networkExtras;
    }

    public Bundle getNetworkExtrasFor(Class<? extends MediationAdapter> adapterClass) {
        // Returns null when no extras were put for this adapter class.
        return networkExtras.getBundle(adapterClass.getName());
    }

    public String getRequestAgent() {
        return requestAgent;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public boolean isTestDevice(Context context) {
        boolean flag;
        // The device id is fetched from DeviceInfo2 on every call and must match exactly one of
        // the ids added through the builder.
        if(testDevices.contains(DeviceInfo2.getInstance().getDeviceId(context)))
            flag = true;
        else
            flag = false;
        return flag;
    }

    public int getGender() {
        return gender;
    }

    public Map<Class<? extends Object>, Object> getCustomExtras() {
    	return customExtras;
    }

    public Date getBirthday() {
        return birthday;
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public Location getLocation() {
        return location;
    }

    public Bundle getAdapterExtras() {
        return adapterExtras;
    }

    public boolean isNonPersonalized() {
    	return nonPersonalized;
    }

    public int getChildDirectedTag() {
    	return childDirectedTag;
    }

    public String getContentUrl() {
        return contentUrl;
    }
    
    public Set<String> getKeywordExclusions() {
    	return keywordExclusions;
    }
}
