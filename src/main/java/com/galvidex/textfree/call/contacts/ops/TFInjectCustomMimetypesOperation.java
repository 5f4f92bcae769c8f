package com.galvidex.textfree.call.contacts.ops;

import app.core.AppConfig;
import app.core.ComponentAnnotation;

/**
 * Flavored version of the custom mimetype injection: the "Call/Text via app" rows go to the device numbers
 * the app can call and text, the valid phone numbers (a tapped row opens its number through TFSplash).
 */
@ComponentAnnotation
public class TFInjectCustomMimetypesOperation extends InjectCustomMimetypesOperation {

    @Override
    protected boolean shouldInjectNumber(String phoneNumber) {
        return AppConfig.NumberValidator.isValid(phoneNumber);
    }
}
