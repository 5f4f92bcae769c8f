package app.core;

/**
 * Two-letter uppercase country codes in ISO 3166-1 form. These fields are not final.
 */
public class CountryCodes2 {
    public static String countryUs = "US";
    public static String countryCa = "CA";
    public static String countryFr = "FR";
    public static String countryIt = "IT";
    public static String countryGb = "GB";
    public static String countryAu = "AU";
    public static String countryNl = "NL";
}
