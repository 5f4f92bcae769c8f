/*
 * Mutable region record that defaults to version "1", country "US" and three-letter code "USA"
 * until setters replace them. The setters accept any value, including null, without checks.
 */
package app.core;

public class RegionInfo implements Validatable<RegionInfo> {

    private String version = "1";
    private String country = "US";
    private String countryCode3 = "USA";

    public String getVersion() {
        return version;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode3() {
        return countryCode3;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode3(String countryCode3) {
        this.countryCode3 = countryCode3;
    }

    @Override
    public boolean isValid() {
        return false;
    }
}
