/*
 * Builds a RubiconAdRequest in prepare from the RubiconAdapter placement, the preferences,
 * AdlibManager session and tag data, device build fields and the current connection, and returns
 * it from getRequestBuilder. The network type is "3" for an active non-wifi connection; with no
 * network and on wifi it is the value from decodeText. The size code is chosen from the ad type,
 * and the request is always marked secure.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * An implementation of AbstractAdRequest that takes care of initializing the RubiconAdRequest object.
 */
public class ConnectionRequestSetup extends AbstractAdRequest {
    private static int counterA = 0;
    private static int counterB = 1;
    private static final byte[] encodedBytes = {84, 7, 20, -38};
    private static int seed = 197;
    private RubiconAdRequest adRequest;

    @Override
    public void prepare(AdLoadContext context, AdPreferences preferences, AdRequest jsonAdRequest, AdPlacementBase request) {
        Context ctx = context.getContext();
        ConnectivityManager mgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = mgr.getActiveNetworkInfo();

        String networkType;
        if (activeNetwork == null) {
            // No active network takes the same branch value as a wifi connection. intern returns
            // the shared canonical instance of the string.
            networkType = decodeText((short) 0, 0, (short) 0).intern();
        } else {
            networkType = activeNetwork.getType() != ConnectivityManager.TYPE_WIFI ? "3" : decodeText((short) 0, 0, (short) 0).intern();
        }

        // The cast throws ClassCastException if the placement is not a RubiconAdapter.
        RubiconAdapter rubiconAdapter = (RubiconAdapter) request;
        adRequest = new RubiconAdRequest(rubiconAdapter.getAccountId(), rubiconAdapter.getSiteId(), rubiconAdapter.getPlacement(),
                preferences.getUserAgent(), preferences.isAdTestMode());
        adRequest.setPackageName(context.getContext().getPackageName());
        adRequest.setSizeCode(getSizeCode(jsonAdRequest.getAdType()));
        adRequest.setSessionId(AdlibManager.getInstance().getAdServerSessionId());
        // The advertising id is read from the AdPreferences singleton, not from the preferences
        // argument.
        adRequest.setAdvertisingId(AdPreferences.getInstance().getGoogleAdvertisingId());
        adRequest.setEncodedTags(AdlibManager.getInstance().getEncodedTags());
        adRequest.setSecure(true);
        adRequest.setManufacturer(Build.MANUFACTURER);
        adRequest.setModel(Build.MODEL);
        adRequest.setOsVersion(String.valueOf(android.os.Build.VERSION.SDK_INT));
        adRequest.setNetworkType(networkType);
        adRequest.setGeo(AdUtils.getLatitude(), AdUtils.getLongitude());
    }

    @Override
    public BaseAdRequest getRequestBuilder() {
        return adRequest;
    }

    /**
     * BANNER maps to "43", RECT to "15" and FULL_SCREEN to "67". Any other ad type gives an empty
     * string, and a null ad type makes the switch throw NullPointerException.
     */
    private String getSizeCode(AdType adType) {
        switch (adType) {
            case BANNER:
                return "43";
            case RECT:
                return "15";
            case FULL_SCREEN:
                return "67";
            default:
                return "";
        }
    }

    // Decodes an obfuscated string stored in encodedBytes
    private static String decodeText(short lengthKey, int valueKey, short indexKey) {
        // The keys set the start position in the table (indexKey * 3 + 4), the first byte value
        // (valueKey * 2 + 50) and the output length (lengthKey * 4 + 1). For example, a lengthKey
        // of 1 yields 5 bytes.
        int index = indexKey * 3 + 4;
        byte[] data = encodedBytes;
        int value = valueKey * 2 + 50;
        int length = lengthKey * 4 + 1;
        int position = 0;
        byte[] decoded = new byte[length];
        int last = length - 1;
        if (data == null) {
            int startIndex = index;
            int next = counterA + 37;
            counterB = next % 128;
            index++;
            value = startIndex - value;
        }
        // Each pass stores the current value as a byte and returns once the last position is
        // filled. Otherwise it subtracts the next table byte from the running value. The String
        // constructor with a high byte of 0 turns each stored byte into one char from 0 to 255.
        while (true) {
            decoded[position] = (byte) value;
            if (position++ == last) {
                return new String(decoded, 0);
            }
            int delta = -data[index];
            index++;
            value += delta;
        }
    }
}
