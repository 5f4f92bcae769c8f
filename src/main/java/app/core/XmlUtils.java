/*
 * Helpers over an XmlPullParser's current event, where 2 and 3 are XmlPullParser's START_TAG and
 * END_TAG constants.
 */
package app.core;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlUtils {
    public static boolean isStartTag(XmlPullParser parser, String name) throws XmlPullParserException {
        return (parser.getEventType() == 2) && (name.equals(parser.getName()));
    }

    public static boolean isEndTag(XmlPullParser parser, String name) throws XmlPullParserException {
        return (parser.getEventType() == 3) && (name.equals(parser.getName()));
    }

    /**
     * The greedy pattern strips through the last colon: "a:b:c" becomes "c", and a name without a
     * colon is unchanged.
     */
    public static String stripPrefix(String name) {
        return name.replaceFirst("^.*:", "");
    }
}
