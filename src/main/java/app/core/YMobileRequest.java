/*
 * Builds a query-string ad request to a caller-supplied URL. The constructor adds fixed required
 * parameters, one of them computed by decodeString from the encodedBytes table, and the setters
 * add further parameters under short codes. configure adds signed headers fetched from the API
 * endpoint for the final URL and its x-rest-method header, plus optional base, timeout and
 * X-Forwarded-For headers. parseBody accepts any JSON object whose root has no non-empty error
 * value. buildUserAgent assembles a user-agent string from package and device information.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.adlib.net.base.exceptions.HandleException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * YMobile ad request
 *
 */
public class YMobileRequest extends BaseAdRequest {

    /**
     * A negative value, such as the initial -1, means no x-timeout header is sent.
     */
    private float timeout;
    private String forwardedFor;

    /**
     * False by default, so base headers are added only after setIncludeBaseHeaders(true).
     */
    private boolean includeBaseHeaders;

    /**
     * Static counters shared by all decodeString calls; each call rewrites them as it runs, and
     * they do not change the bytes it returns.
     */
    private static int decodeOffset = 0;
    private static int decodeStep = 1;
    private static final byte[] encodedBytes = new byte[]{7, 79, 0, -3};
    private static int decodeSeed = 144;

    protected YMobileRequest(int what, String url, String sc) {
        super(what);

        // Base URL
        baseUrl = url;
        timeout = -1;

        // Required parameters
        addParameter("format", "json");
        // All three decodeString arguments are the same table entry; intern returns the pooled
        // copy of the result.
        addParameter("ve", decodeString(encodedBytes[2], encodedBytes[2], encodedBytes[2]).intern());
        addParameter("sc", sc);
        addParameter("cc", "STRM");
        addParameter("tk", "1");
        addParameter("sl", "en");
    }

    public YMobileRequest(String url, String sc) {
        this(2094, url, sc);
    }

    /**
     * Overriden to pass the "x-timeout" in the headers
     */
    @Override
    public void configure(HttpConnection client) throws Exception {
        if (includeBaseHeaders) {
            // Add base headers
            super.configure(client);
        }

        // Add signed headers
        List<Pair<String, String>> signedHeaders = AdlibManager.getInstance().getConfig().getApiEndpoint().fetchHeaders(
                client.getUrl(),
                client.getHeaderValues("x-rest-method")[0],
                1,
                shouldRetry());
        // fetchHeaders above indexes the first x-rest-method value, so that header must already be
        // on the client when configure runs. A null list adds no signed headers but does not stop
        // the request.
        if (signedHeaders != null) {
            for (Pair<String, String> header : signedHeaders) {
                client.addHeader(header.first, header.second);
            }
        }

        if (timeout >= 0) {
            client.addHeader("x-timeout", String.valueOf(timeout));
        }
        // Both null and empty strings skip the header.
        if(!TextUtils.isEmpty(forwardedFor)) {
            client.addHeader("X-Forwarded-For", forwardedFor);
        }
    }

    /**
     * Setting this to <code>true</code> will include the base headers from <code>{@link BaseAdRequest}</code>
     */
    public void setIncludeBaseHeaders(boolean include) {
        includeBaseHeaders = include;
    }

    public void setUserAgent(String userAgent) {
        addParameter("ua", userAgent);
    }

    public void setForwardedFor(String ip) {
        this.forwardedFor = ip;
    }

    public void setTimeout(float timeout) {
        this.timeout = timeout;
    }

    /**
     * For example, 42 adds ri=42 and pb=||YOUR_APP_ID|STRM|42.
     */
    public void setRequestId(int ri) {
        String id = String.valueOf(ri);
        addParameter("ri", id);
        addParameter("pb", "||YOUR_APP_ID|STRM|" + id);
    }

    public void setMediaId(String mediaId) {
        addParameter("mi", mediaId);
    }

    public void setNoRetry(boolean noRetry) {
        addParameter("nr", noRetry ? "1" : "0");
    }

    public void setPublisherId(String pu) {
        addParameter("pu", pu);
    }

    /**
     * Packs size code, scale and carrier into one di value: (3, 2, "Carr", true) gives
     * DI/1.0(3;2;[Carr,WIFI]), while no carrier and no Wi-Fi gives DI/1.0(3;2;[]).
     */
    public void setDeviceInfo(int sizeCode, int scale, String carrierName, boolean onWifi) {
        StringBuilder diBuilder = new StringBuilder("DI/1.0(");
        diBuilder.append(sizeCode).append(";");
        diBuilder.append(scale).append(";[");
        if (!TextUtils.isEmpty(carrierName)) {
            diBuilder.append(onWifi ? carrierName + ",WIFI" : carrierName);
        } else {
            diBuilder.append(onWifi ? "WIFI" : "");
        }
        diBuilder.append("])");
        addParameter("di", diBuilder.toString());
    }

    @Override
    public void setAge(int age) {
        addParameter("ag", String.valueOf(age));
    }

    @Override
    public void setGender(int gender) {
        // Codes other than 1 and 2 still send ge, with an empty value.
        String g = "";
        if(gender == 1) g = "M";
        else if(gender == 2) g = "F";

        addParameter("ge", g);
    }

    @Override
    public void setLocation(Location location) {
        addParameter("la", String.valueOf(location.getLatitude()));
        addParameter("lo", String.valueOf(location.getLongitude()));
    }

    @Override
    public void setZip(String zipCode) {
        // NOP
    }

    /**
     * Body text that is not a JSON object, or whose root error value is non-empty, fails as a
     * HandleException with errorMessage set. Otherwise the parsed object itself goes into msg.obj.
     */
    @Override
    protected void parseBody(String body, Message msg) throws HandleException {
        JSONObject json = null;
        try {
            json = new JSONObject(body);

            // If the json has an "error" property at its root, then we have an error response
            String errorContent = JsonHelper.getString(json, "error");
            if(!TextUtils.isEmpty(errorContent)) {
                errorMessage = "Error message in JSON Object: " + errorContent;
                throw new HandleException(errorMessage);
            }

            msg.obj = json;
        } catch(JSONException e) {
            errorMessage = "Exception: " + e.toString();
            throw new HandleException(errorMessage);
        }
    }

    /**
     * Produces
     * YMobile/1.0(package/versionName;Android/release;display;device;manufacturer;model;connection;widthxheight;).
     * When package info cannot be read, the package segment is left out and the rest is still
     * built.
     */
    public static String buildUserAgent(AdLoadContext lc) {
        Context activity = lc.getContext();
        StringBuilder uaBuilder = new StringBuilder();
        uaBuilder.append("YMobile/1.0(");
        try {
            // Can throw NameNotFoundException
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            if (packageInfo != null) {
                uaBuilder.append(activity.getPackageName()).append("/").append(packageInfo.versionName).append(";");
            }
        } catch (PackageManager.NameNotFoundException e) {
            AdlibLogger.getInstance().logThrowable(AdlibLogger.LogArea.BASIC, e);
        }
        uaBuilder.append("Android/").append(Build.VERSION.RELEASE).append(";");
        uaBuilder.append(Build.DISPLAY).append(";");
        uaBuilder.append(Build.DEVICE).append(";");
        uaBuilder.append(Build.MANUFACTURER).append(";");
        uaBuilder.append(Build.MODEL).append(";");
        uaBuilder.append(AdUtils.getConnectionType(activity)).append(";");
        uaBuilder.append(AdUtils.getScreenWidth()).append("x").append(AdUtils.getScreenHeight()).append(";");
        uaBuilder.append(")");
        return uaBuilder.toString();
    }

    public void setAppBundle(String bundle) {
        addParameter("appBndl", bundle);
    }

    public void setAppVersion(String version) {
        addParameter("appVer", version);
    }

    public void setDeviceBuild(String devBuild) {
        addParameter("devBld", devBuild);
    }

    public void setDeviceName(String devName) {
        addParameter("devNme", devName);
    }

    public void setDeviceManufacturer(String devManufacturer) {
        addParameter("devMnf", devManufacturer);
    }

    public void setModel(String model) {
        addParameter("model", model);
    }

    public void setScreenSize(String screenSize) {
        addParameter("scrSz", screenSize);
    }

    // Decodes an obfuscated string from encodedBytes.
    private static String decodeString(byte start, byte position, short size) {
        // Allocates 1 - 2*size bytes and fills them in order as a running sum. The first byte is
        // start*4 + 50, and each later byte adds the next signed entry of encodedBytes to the byte
        // before it, reading from index 3 - 2*position + 1 onward. The array becomes a String
        // through the String(byte[], int) constructor with high byte 0, so each byte maps to one
        // char.
        try {
            int counter = 0;
            int value = start * 4 + 50;
            int index = 3 - position * 2;
            byte[] source;
            byte[] result;
            int lastIndex;
            int previous = 0;
            int delta = 0;
            Exception error;
            int state;
            init: {
                try {
                    source = encodedBytes;
                    int length = 1 - size * 2;
                    result = new byte[length];
                    lastIndex = length - 1;
                    // encodedBytes is a non-null final array, so this leaves the init block with
                    // state 0, and the decode loop then stores the first byte.
                    if (source != null) {
                        state = 0;
                        break init;
                    }
                } catch (Exception e) {
                    error = e;
                    throw error;
                }
                previous = lastIndex;
                delta = index;
                int step = decodeOffset + 25;
                decodeStep = step % 128;
                int branch = 0;
                int pending;
                if (step % 2 == 0) {
                    branch = 0;
                    pending = 1;
                } else {
                    pending = 0;
                }
                while (true) {
                    if (pending != 0) {
                        switch (branch) {
                            case 0:
                                value = previous + delta;
                                state = 0;
                                break;
                            case 1:
                                state = 1;
                                break;
                            default:
                                pending = 0;
                                continue;
                        }
                        break;
                    }
                    branch = 1;
                    pending = 1;
                }
            }
            decode: while (true) {
                store: {
                    if (state != 0) {
                        value = previous + delta;
                        int step = decodeOffset + 15;
                        decodeStep = step % 128;
                        int branch = 0;
                        int pending;
                        // Both parity branches end by storing value at the current counter, so the
                        // parity of the step counter only decides the route, not the byte written.
                        if (step % 2 == 0) {
                            branch = 57;
                            pending = 1;
                        } else {
                            pending = 0;
                        }
                        while (true) {
                            if (pending != 0) {
                                switch (branch) {
                                    case 50:
                                        state = 0;
                                        continue decode;
                                    case 57:
                                        result[counter] = (byte) value;
                                        // After the last index is stored, control falls through to
                                        // the String conversion and return.
                                        if (counter == lastIndex) {
                                            break;
                                        }
                                        break store;
                                    default:
                                        pending = 0;
                                        continue;
                                }
                                break;
                            }
                            branch = 50;
                            pending = 1;
                        }
                    } else {
                        result[counter] = (byte) value;
                        if (counter != lastIndex) {
                            break store;
                        }
                    }
                    try {
                        return new String(result, 0);
                    } catch (Exception e) {
                        error = e;
                        break;
                    }
                }
                // Advance: the stored value becomes the base for the next sum, and the next table
                // entry becomes the delta.
                previous = value;
                index++;
                counter++;
                delta = source[index];
                int current;
                try {
                    current = decodeStep;
                } catch (Exception e) {
                    throw e;
                }
                // Moves the shared counters on by 25 modulo 128 per byte; they are never read back
                // into result.
                int next = current + 25;
                int wrapped = next % 128;
                try {
                    decodeOffset = wrapped;
                } catch (Exception e) {
                    error = e;
                    break;
                }
                if (next % 2 != 0) {
                    state = 1;
                    continue;
                }
                state = 1;
            }
            // Reached only when the String conversion or the counter update throws; that exception
            // is rethrown.
            throw error;
        } catch (Throwable throwable) {
            // Every Throwable, checked or not, leaves through sneakyThrow without being wrapped.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The cast to T is erased at run time, so the given Throwable is rethrown unchanged while the
     * compiler treats it as unchecked. The RuntimeException return type only lets callers write
     * throw before the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
