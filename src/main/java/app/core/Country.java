package app.core;

/**
 * A country of the CountryRegistry; an unknown code gives an entry that is not valid.
 */
public class Country extends SortableEntry {

    private final boolean valid;

    Country(String code, String name, String dialCode, boolean valid) {
        super(code, name, dialCode, null, 0d, 0d);
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    public String getCountryCode() {
        return getCode();
    }
}
