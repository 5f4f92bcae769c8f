/*
 * Static string helpers: hex-encoded MD5, SHA1 and SHA256 digests, a 16-character random hex
 * string, a compact text encoding of a location, and UTF-8 URL encoding.
 */
package app.core;

import android.location.Location;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class HashUtil {
    private static int letterBase = 'a';
    private static int radix = 16;

    public static String md5(String s) {
        return digest("MD5", s);
    }

    public static String sha1(String recipientNumbers) {
        return digest("SHA1", recipientNumbers);
    }

    public static String sha256(String s) {
        return digest("SHA256", s);
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns lowercase hex, two
     * characters per byte. Returns null if the named algorithm is unavailable.
     */
    private static String digest(String algorithmName, String sourceString) {
        byte[] plainText = sourceString.getBytes();
        StringBuffer hexValue = new StringBuffer();
        MessageDigest algorithm;
        try {
            algorithm = MessageDigest.getInstance(algorithmName);
            algorithm.reset();
            algorithm.update(plainText);
            byte[] messageDigest = algorithm.digest();
            for (int i = 0; i < messageDigest.length; i++) {
                // Adding 256 forces three hex digits, so substring(1) keeps a zero-padded pair:
                // byte 0x0A gives 266, then "10a", then "0a"; byte -1 gives 511, then "1ff", then
                // "ff".
                hexValue.append(Integer.toString((messageDigest[i] & 255) + 256, 16).substring(1));
            }
            return hexValue.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds 16 characters, one per capacity slot; the buffer keeps its initial capacity of 16
     * because exactly 16 single characters are appended.
     */
    public static String randomHex() {
        Random rando = new Random();
        StringBuffer b = new StringBuffer(radix);
        for (int i = 0; i < b.capacity(); i++) {
            int tgt = rando.nextInt(radix);
            // Values 10 to 15 become letters, since 10 % 10 + 'a' is 'a' and 15 gives 'f'; values
            // 0 to 9 are appended as their digit.
            if (tgt >= radix - 6) {
                tgt = (tgt % 10) + letterBase;
                b.append((char)tgt);
            } else {
                b.append(tgt);
            }
        }
        return b.toString();
    }

    /**
     * Encodes latitude and longitude as variable-length 5-bit chunks,
     * with digit and symbol characters swapped afterwards.
     */
    public static String encodeGeohash(Location location) {
        // Degrees are scaled by 100000 and truncated toward zero, so 12.345678 becomes 1234567.
        int latitude  = (int) (location.getLatitude() * 100000);
        int longitude = (int) (location.getLongitude() * 100000);

        // Shifting left and inverting negatives makes every value non-negative, with the sign in
        // the lowest bit: 1 becomes 2, while -1 becomes -2 and then 1.
        latitude = latitude << 1;
        if (latitude < 0)
            latitude = ~latitude;

        longitude = longitude << 1;
        if (longitude < 0)
            longitude = ~longitude;

        StringBuffer buffer = new StringBuffer();

        // Emits five bits at a time from the low end. The 0x20 bit marks that more chunks follow,
        // and adding 63 shifts each chunk into printable ASCII. Value 40 gives (32 | 8) + 63 =
        // 103, 'g', then 1 + 63 = 64, '@', which maps to '9', so the output is "g9".
        while (latitude >= 0x20) {
            int nextValue = (0x20 | (latitude & 0x1f)) + 63;
            buffer.append(mapGeohashChar((char) nextValue));
            latitude >>= 5;
        }
        // The final chunk has no 0x20 flag, so it lies between 63 and 94, while flagged chunks lie
        // between 95 and 126.
        latitude += 63;
        buffer.append(mapGeohashChar((char) latitude));

        // Longitude chunks follow the latitude chunks in the same buffer; the unflagged chunk
        // marks where latitude ends.
        while (longitude >= 0x20) {
            int nextValue = (0x20 | (longitude & 0x1f)) + 63;
            buffer.append(mapGeohashChar((char) nextValue));
            longitude >>= 5;
        }
        longitude += 63;
        buffer.append(mapGeohashChar((char) longitude));

        return buffer.toString();
    }

    // Swaps digits with symbols in both directions
    private static char mapGeohashChar(char raw) {
        // Characters from '?' upward take the first switch and lower ones take the second;
        // anything not listed is returned unchanged, so '?' itself and the letters pass through.
        if (raw >= '?') {
            switch (raw) {
                case '@':  return '9';
                case '[':  return '6';
                case '\\': return '3';
                case ']':  return '7';
                case '^':  return '4';
                case '`':  return '8';
                case '{':  return '0';
                case '|':  return '2';
                case '}':  return '1';
                case '~':  return '5';
                default:   return raw;
            }
        }
        switch (raw) {
            case '0': return '{';
            case '1': return '}';
            case '2': return '|';
            case '3': return '\\';
            case '4': return '^';
            case '5': return '~';
            case '6': return '[';
            case '7': return ']';
            case '8': return '`';
            case '9': return '@';
            default:  return raw;
        }
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the checked exception is rethrown as
     * a RuntimeException rather than declared.
     */
    public static String urlEncode(String input) {
        try {
            return URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // we don't expect this
            throw new RuntimeException(e);
        }
    }
}
