/*
 * Helpers for building OAuth-style request parts: a list of name/value headers joined into one
 * string, a random lowercase nonce, and a Base64 MAC signature of data under a key.
 */
package com.galvidex.common.util;

import com.galvidex.common.net.Tag;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

import app.core.HashUtil;
import app.core.OAuthHeader;

@Tag(value = "LcE4dvbGrwR4PT")
public class OAuth {
    public static final String ALGORITHM_HMAC_SHA1 = "HmacSHA1";

    public static final String SIGNATURE_METHOD_HMAC_SHA1 = "HMAC-SHA1";
    public static final int DEFAULT_NONCE_LENGTH = 16;

    /**
     * One shared SecureRandom instance is reused for every generated nonce.
     */
    private static Random nonceRandomGenerator = new SecureRandom();

    /**
     * Example: headers a=1 and b=2 with "," and "\"" as separators, not encoded, build
     * a="1",b="2". An empty list returns an empty string.
     */
    public static String concatenateHeaders(final List<OAuthHeader> headers, final String headersConcatenator,
                                            final String keyValueConcatenator, final boolean urlEncode) {
        String result = "";

        for (OAuthHeader headerEntry : headers) {
            if (result.length() != 0) {
                // close the previous value before the next header
                result += keyValueConcatenator;
                result += headersConcatenator;
            }

            result += (urlEncode) ? HashUtil.urlEncode(headerEntry.getName()) : headerEntry.getName();
            result += "=";
            result += keyValueConcatenator;
            result += (urlEncode) ? HashUtil.urlEncode(headerEntry.getValue()) : headerEntry.getValue();
        }

        if (result.length() != 0) {
            // Closes the last value; skipped for an empty list so that no lone separator is
            // returned.
            result += keyValueConcatenator;
        }

        return result;
    }

    public static String generateNonce(final int length) {
        String nonceStr = "";

        char c;
        for(int i = 0; i < length; i++) {
            // nextDouble lies in [0, 1), so the value runs from 97 up to just under 123, and the
            // cast truncates it to a char from 'a' through 'z'.
            c = (char)(nonceRandomGenerator.nextDouble() * 26 + 97);
            nonceStr += c;
        }

        return HashUtil.urlEncode(nonceStr);
    }

    public static String generateNonce() {
        return generateNonce(DEFAULT_NONCE_LENGTH);
    }

    public static String generateSignature(final String signatureAlgorithm, final String key, final String data)
            throws NoSuchAlgorithmException, InvalidKeyException {

        // Both the key and the data are converted to bytes with the platform default charset.
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), signatureAlgorithm);
        Mac mac = Mac.getInstance(signatureAlgorithm);
        mac.init(secretKeySpec);
        byte[] hash = mac.doFinal(data.getBytes());

        // NO_WRAP yields a single Base64 line with no trailing newline, so the signature can be
        // placed directly into a header value.
        return new String(Base64.encode(hash, Base64.NO_WRAP));
    }
}
