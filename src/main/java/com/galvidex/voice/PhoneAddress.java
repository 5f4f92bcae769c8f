package com.galvidex.voice;

/**
 * A number to call or calling. Anything after the first ',' is the post-answer string: DTMF
 * tones dialed once the call is answered, each ',' a pause.
 */
public class PhoneAddress {
    private final String mNumber;
    private final String mPostAnswerDTMFString;

    public PhoneAddress(String address) {
        if (address == null) {
            address = "";
        }
        int comma = address.indexOf(',');
        if (comma < 0) {
            mNumber = address;
            mPostAnswerDTMFString = "";
        } else {
            mNumber = address.substring(0, comma);
            mPostAnswerDTMFString = address.substring(comma);
        }
    }

    public String getNumber() {
        return mNumber;
    }

    public String getPostAnswerDTMFString() {
        return mPostAnswerDTMFString;
    }

    @Override
    public String toString() {
        return mNumber + mPostAnswerDTMFString;
    }
}
