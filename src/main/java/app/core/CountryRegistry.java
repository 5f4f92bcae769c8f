package app.core;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The countries phone numbers can belong to (libphonenumber's regions), with their names in the device language
 * and their dial codes, sorted by name.
 */
public final class CountryRegistry {

    private static CountryRegistry instance;

    private final List<Country> countries = new ArrayList<Country>();
    private final Map<String, Country> byCode = new HashMap<String, Country>();

    private CountryRegistry() {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        for (String region : util.getSupportedRegions()) {
            String name = new Locale("", region).getDisplayCountry();
            Country country = new Country(region, name, "+" + util.getCountryCodeForRegion(region), true);
            countries.add(country);
            byCode.put(region, country);
        }
        Collections.sort(countries);
    }

    public static synchronized CountryRegistry getInstance() {
        if (instance == null) {
            instance = new CountryRegistry();
        }
        return instance;
    }

    public List<Country> getCountries() {
        return countries;
    }

    /**
     * The country with the ISO code; for an unknown code an entry that is not valid.
     */
    public Country findCountry(String countryCode) {
        Country country = countryCode == null ? null : byCode.get(countryCode.toUpperCase(Locale.US));
        return country != null ? country : new Country(countryCode, countryCode, null, false);
    }

    /**
     * The dial code ("+1") of the country, or null when the code is unknown.
     */
    public String getPrefix(String countryCode) {
        return findCountry(countryCode).getDialCode();
    }

    /**
     * The country an international number belongs to.
     */
    public Country findByPhoneNumber(String number) {
        try {
            Phonenumber.PhoneNumber parsed = PhoneNumberUtil.getInstance().parse(number, null);
            return findCountry(PhoneNumberUtil.getInstance().getRegionCodeForNumber(parsed));
        } catch (NumberParseException e) {
            return findCountry(null);
        }
    }
}
