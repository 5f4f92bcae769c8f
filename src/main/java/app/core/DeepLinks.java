package app.core;

import android.net.Uri;
import android.text.TextUtils;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.ppa.R;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

/**
 * Deep Links.
 * This class evaluate if an Uri is a DeepLink and also works as factory to resolve the right LinkAction.
 */
public class DeepLinks
{
    public interface LinkAction
    {
        boolean hasToBeLoggedIn();
    }

    //Deep Links schemes we support
    public static final List<String> SCHEMES = Arrays.asList("textfree-android", "linkapp", "sideline-android", "sideline");

    //Deep Links host we support
    private static final String HOST_WWW = "www.app.example";

    //Deep Links destination param.
    private static final String PARAM_ACTION = "action";
    //Deep Links category name param.
    static final String PARAM_CATEGORY_NAME = "categoryName";

    //Static method to determine if is a Dep Link and to resolve the right LinkAction

    /**
     * Check if the Uri could be resolved on Action or Flavored Action, or and Ext Action.
     *
     * @param uri : the uri to check
     *
     * @return the specific link action to execute, or null
     */
    public static LinkAction resolve(Uri uri) {
        // Any Throwable here is logged and reported, and the method returns null instead of
        // throwing. A uri with an unsupported scheme or host goes to DeepLinkDestination.fromUri
        // instead.
        try {
            //check if we support the scheme and host
            if (uri != null && SCHEMES.contains(uri.getScheme()) && HOST_WWW.equals(uri.getHost())) {
                //Dep Link destination param.
                final ActionType linkType = EnumLookup.findByText(ActionType.class, uri.getQueryParameter(PARAM_ACTION));
                // ActionType values take precedence. The flavored enum is consulted only when the
                // action text matches no ActionType.
                if (linkType != null) {
                    return linkType;
                } else {
                    // The flavored enum class is named by a string resource and loaded by
                    // reflection. A missing or mistyped class ends in the catch and yields null.
                    try {
                        //support flavored link
                        Class<? extends SharedActionTarget> flavoredLinkType = (Class<? extends SharedActionTarget>) Class.forName(PingerApplication.getInstance().getString(R.string.component_flavored_link));
                        return EnumLookup.findByText(flavoredLinkType, uri.getQueryParameter(PARAM_ACTION));
                    } catch (Throwable t) {
                        Preconditions2.check(false, "Cannot convert to flavored link: " + uri);
                        AppLogger.getInstance().logStackTrace(Level.SEVERE, t);
                    }
                }

            } else if (uri != null) {
                //fall back to the destination parsed from the uri
                return DeepLinkDestination.fromUri(uri);
            }
        } catch (Throwable e) {
            AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
            DebugChecksBase.check(false, "must crash on dev builds");
        }
        // Reached for a null uri, an unresolvable action on a supported link, or after any
        // failure.
        return null;
    }

    /**
     * Returns <tt>true</tt> if the given URL starts with one of the supported schemes.
     *
     * @param url App Link URL to validate
     *
     * @return true if the url is a valid app link
     */
    public static boolean isLinkUrl(String url) {
        DebugChecksBase.check(BuildFlags.DEBUG && !TextUtils.isEmpty(url), "URL must not be empty");

        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            for (String scheme : SCHEMES) {
                // This is a plain prefix test on the lowercased url, so "sideline" also covers
                // "sideline-android". The order of SCHEMES does not matter here.
                if (url.toLowerCase().startsWith(scheme)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Category name.
     * Query param holding the category name from the deep link.
     *
     * @param uri the uri containing the category.
     *
     * @return the category name (can be null).
     */
    public static String getCategoryName(final Uri uri) {
        // This is null when the uri is null or has no categoryName parameter.
        return uri != null ? uri.getQueryParameter(PARAM_CATEGORY_NAME) : null;
    }

}
