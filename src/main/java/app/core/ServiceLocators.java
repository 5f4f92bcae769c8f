package app.core;

import android.text.TextUtils;

import com.galvidex.common.store.Preferences;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

/**
 * Holder of the helpers the contact sync operations look up.
 */
public final class ServiceLocators {

    public static final class PhoneNumberHelper {

        /**
         * The country (upper-case region code, e.g. "US") the number belongs to. Numbers without a
         * country prefix are read as numbers of the user's region, else of the device locale's.
         * Empty when the number cannot be parsed or its country is unknown.
         */
        public static String getCountryCode(String phoneNumber) {
            if (TextUtils.isEmpty(phoneNumber)) {
                return "";
            }
            String region = Preferences.User.Region.getCountryCode();
            if (TextUtils.isEmpty(region)) {
                region = Locale.getDefault().getCountry();
            }
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            try {
                Phonenumber.PhoneNumber parsed = util.parse(phoneNumber, region.toUpperCase(Locale.US));
                String code = util.getRegionCodeForNumber(parsed);
                return code == null || "ZZ".equals(code) ? "" : code;
            } catch (NumberParseException e) {
                return "";
            }
        }
    }

    private ServiceLocators() {
    }
}
