/*
 * Builds and parses native ad requests. The constructor runs the parent setup with message id
 * 2115, then replaces the endpoint and the format parameter. Callers mark asset ids as required
 * with setRequired before getFullUrl, which serializes a fixed spec of five assets (image ids 6
 * and 4, title id 1, data ids 12 and 22) into the nativeContent parameter. parseBody rejects 204
 * responses, copies each returned asset by id into an AdConfig along with the link and tracker
 * lists, and fails when an asset marked required came back empty.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.adlib.net.base.exceptions.HandleException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InactiveAdRequest extends InneractiveAdRequest {

    /**
     * Maps asset id to its required flag; ids that were never set count as optional.
     */
    private Map<Integer, Boolean> requiredAssets;

    public InactiveAdRequest(String siteId) {
        super(2115, siteId);

        baseUrl = "http://m2m1.inner-active.mobi/simpleM2M/requestNativeAd";
        requiredAssets = new HashMap<Integer, Boolean>();

        addParameter("f", "128");
    }

    /**
     * The empty string makes the parent constructor skip the "po" parameter. It is called from
     * inside that constructor, so it must not read fields of this class, which are still
     * unassigned at that point.
     */
    @Override
    protected String getPublisherOption() {
        return "";
    }

    /**
     * The empty body means no campaign id parameter is ever added for this request type.
     */
    @Override
    public void setCampaignId(String campaignId) {
    }

    public void setRequired(int assetId, boolean isRequired) {
        requiredAssets.put(assetId, isRequired);
    }

    public boolean isRequired(int assetId) {
        // Checking containsKey first avoids unboxing a null for unknown ids. For example,
        // setRequired(4, true) makes isRequired(4) true while isRequired(7) stays false.
        return requiredAssets.containsKey(assetId) && requiredAssets.get(assetId);
    }

    public JSONObject buildNativeJson() {
        JSONObject nativeJson = new JSONObject();

        try {
            JSONObject nativeContentJson = new JSONObject().
                    put("plcmtcnt", 1).
                    put("adunit", 5).
                    put("ver", "1.0").
                    put("layout", 1);

            JSONArray assetsJson = new JSONArray();
            // Each asset's required flag is read when the JSON is built, so it reflects the
            // setRequired calls made before getFullUrl.
            assetsJson.put(createAsset(6).put("img", new JSONObject().put("hmin", 250).put("wmin", 300).put("type", 3)));
            assetsJson.put(createAsset(4).put("img", new JSONObject().put("hmin", 32).put("wmin", 32).put("type", 1)));
            assetsJson.put(createAsset(1).put("title", new JSONObject().put("len", 25)));
            assetsJson.put(createAsset(12).put("data", new JSONObject().put("len", 100).put("type", 2)));
            assetsJson.put(createAsset(22).put("data", new JSONObject().put("len", 25).put("type", 12)));

            nativeContentJson.put("assets", assetsJson);

            // "native" is attached last, so after a JSONException the returned object is empty if
            // AdAssert.fail returns.
            nativeJson.put("native", nativeContentJson);
        } catch (JSONException ex) {
            AdAssert.fail("Unable to create native content json");
        }

        return nativeJson;
    }

    public JSONObject createAsset(int assetId) throws JSONException {
        return new JSONObject().
                put("id", assetId).
                put("required", isRequired(assetId) ? 1 : 0);
    }

    @Override
    public String getFullUrl() {
        JSONObject nativeJson = buildNativeJson();
        // The JSON is rebuilt on every call, so the parameter follows the current required flags.
        addParameter("nativeContent", nativeJson.toString());

        return super.getFullUrl();
    }

    @Override
    protected void parseBody(String body, Message handlerMessage) throws HandleException {
        // HTTP 204 means no ad was returned; it fails before the body is parsed.
        if (getStatusCode() == 204) {
            throw new HandleException("Unfilled ad");
        }

        AdConfig config = new AdConfig();
        try {
            JSONObject rootJson = new JSONObject(body);
            JSONObject nativeContentJson = rootJson.getJSONObject("native");

            // Parse native content; asset ids are the ones requested in buildNativeJson
            JSONArray assetsJsonArray = nativeContentJson.getJSONArray("assets");
            for (int cnt = 0; cnt < assetsJsonArray.length(); ++cnt) {
                JSONObject assetJson = assetsJsonArray.getJSONObject(cnt);
                // A missing or non-numeric id becomes -1, and any id outside the five requested
                // falls to default, where it is logged and skipped.
                switch (assetJson.optInt("id", -1)) {
                    case 1:
                        config.setAdType(assetJson.getJSONObject("title").getString(decodeKey((byte) 0, (byte) 0, (short) 0).intern()));
                        break;

                    case 4:
                        config.setAdProvider(assetJson.getJSONObject("img").getString("url"));
                        break;

                    case 6:
                        config.setVideoUrl(assetJson.getJSONObject("img").getString("url"));
                        break;

                    case 12:
                        config.setAdUrl(assetJson.getJSONObject("data").getString("value"));
                        break;

                    case 22:
                        config.setPlacement(assetJson.getJSONObject("data").getString("value"));
                        break;

                    default:
                        AdlibLogger.getInstance().debug(getLogArea(), "Unhandled asset: " + assetJson);
                        break;
                }
            }

            // getJSONObject throws when "link" is absent, which fails the whole parse; the tracker
            // arrays are read with optJSONArray and may be absent.
            JSONObject linkJson = nativeContentJson.getJSONObject("link");
            config.setLandingPage(linkJson.getString("url"));
            config.setImpressionUrls(AdUtils.parseTrackers(linkJson.optJSONArray("clicktrackers")));
            config.setTrackers(AdUtils.parseTrackers(nativeContentJson.optJSONArray("imptrackers")));
            config.setClickUrls(AdUtils.parseTrackers(nativeContentJson.optJSONArray("viewabilitytrackers")));

            // Check required assets
            checkRequiredAsset(6, config.getVideoUrl());
            checkRequiredAsset(4, config.getAdProvider());
            checkRequiredAsset(1, config.getAdType());
            checkRequiredAsset(12, config.getAdUrl());
            checkRequiredAsset(22, config.getPlacement());
        } catch (Exception ex) {
            errorMessage = "Error parsing response: " + ex.toString();
            throw new HandleException("Error parsing response", ex);
        }

        // Reached only when parsing and every required check succeed; on failure
        // handlerMessage.obj is left untouched.
        handlerMessage.obj = config;
    }

    private void checkRequiredAsset(int assetId, String assetValue) throws HandleException {
        // An empty string counts as missing, just like null; an optional asset may be absent.
        if (isRequired(assetId) && TextUtils.isEmpty(assetValue)) {
            throw new HandleException("Missing asset: " + assetId);
        }
    }

    private final static byte[] encodedKey = new byte[]{103, -22, 77, 119, -17, 17, -6};
    private static int flagB = 0;
    private static int flagA = 14;
    private static int flagC = 1;

    /**
     * Builds lengthSeed * 2 + 4 bytes. The first byte is 116 - valueSeed * 2, and each later byte
     * adds the next encodedKey entry plus 2, starting at index 4 - offsetSeed * 4. Each byte
     * becomes one char with a zero high byte.
     */
    private static String decodeKey(byte offsetSeed, byte lengthSeed, short valueSeed) {
        int skip = 116 - valueSeed * 2;
        int length = lengthSeed * 2 + 4;
        int position = 0;
        byte[] table = encodedKey;
        int cnt = 4 - offsetSeed * 4;
        byte[] result = new byte[length];
        if (table == null) {
            flagB = (flagC + 59) % 128;
            skip = length + skip + 2;
            cnt++;
        }
        while (true) {
            result[position++] = (byte) skip;
            if (position == length) {
                return new String(result, 0);
            }
            byte delta = table[cnt];
            flagC = (flagB + 7) % 128;
            skip = skip + delta + 2;
            cnt++;
        }
    }
}
