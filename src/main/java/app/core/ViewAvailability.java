// Stands in for AdColony's per-zone count of reward views left; no AdColony SDK is linked here, so a zone has none.
package app.core;

/**
 * How many AdColony views a zone can still show. Without the network's SDK no zone is filled.
 */
public class ViewAvailability {
    private final String zoneId;

    public ViewAvailability(String zoneId) {
        this.zoneId = zoneId;
    }

    public int getAvailableViews() {
        return 0;
    }
}
