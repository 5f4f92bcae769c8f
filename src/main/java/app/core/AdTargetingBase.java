/*
 * Decides which targeting values an adapter may send and reads them from the config's Info, giving
 * -1 or an empty string when there is no Info.
 */
package app.core;

import android.location.Location;

public abstract class AdTargetingBase implements AdInterface {
    private Location lastLocation;

    /**
     * Age and gender are dropped for "low" priority; location is dropped for "low" and "medium".
     * Example: priority "Medium" with Info present and a known location keeps age and gender but
     * not location.
     */
    public boolean isAgeEligible(AdRequest request) {
        return getAgeMin() != -1 && !matchesPriority(request, "low");
    }

    public boolean isGenderEligible(AdRequest request) {
        return getAgeMax() != -1 && !matchesPriority(request, "low");
    }

    public boolean isLocationEligible(AdRequest request) {
        return getLocation() != null && !matchesPriority(request, "medium") && !matchesPriority(request, "low");
    }

    /**
     * The case-insensitive compare needs a non-null priority on the request.
     */
    private boolean matchesPriority(AdRequest request, String priority) {
        return request.getPriority().equalsIgnoreCase(priority);
    }

    private Info getTargeting() {
        return AdlibManager.getInstance().getConfig().getInfo();
    }

    public int getAgeMin() {
        return getTargeting() != null ? getTargeting().getCount() : -1;
    }

    public int getAgeMax() {
        return getTargeting() != null ? getTargeting().getCode() : -1;
    }

    public String getGender() {
        return getTargeting() != null ? getTargeting().getGenderName() : "";
    }

    public Location getLocation() {
        // A found location is cached for this instance. While it stays null, every call asks
        // AdlibManager again.
        if (lastLocation == null) {
            lastLocation = AdlibManager.getInstance().getBestLocation();
        }
        return lastLocation;
    }
}
