package app.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads the HTTP cache headers of a response into the disk cache entry that stores it.
 */
public class HttpHeaderParser {

    /**
     * Null when the response may not be stored (Cache-Control no-cache or no-store). The entry
     * stays fresh for max-age seconds when given, else until Expires (both counted from the server
     * Date), and is revalidated over the network once it has expired.
     */
    public static CacheData parseCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;

        long serverDate = 0;
        long serverExpires = 0;
        long maxAge = 0;
        boolean hasMaxAge = false;

        String value = header(headers, "Date");
        if (value != null) {
            serverDate = parseDate(value);
        }

        value = header(headers, "Cache-Control");
        if (value != null) {
            for (String token : value.split(",")) {
                token = token.trim();
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return null;
                } else if (token.startsWith("max-age=")) {
                    try {
                        maxAge = Long.parseLong(token.substring(8));
                        hasMaxAge = true;
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }

        value = header(headers, "Expires");
        if (value != null) {
            serverExpires = parseDate(value);
        }

        long softExpire = 0;
        if (hasMaxAge) {
            softExpire = now + maxAge * 1000;
        } else if (serverDate > 0 && serverExpires >= serverDate) {
            softExpire = now + (serverExpires - serverDate);
        }

        CacheData entry = new CacheData();
        entry.data = response.data;
        entry.mimeType = header(headers, "Content-Type");
        entry.headers = headers;
        entry.timestamp = serverDate > 0 ? serverDate : now;
        entry.softTtl = softExpire;
        entry.ttl = softExpire;
        return entry;
    }

    /** Header names are matched without regard to case. */
    private static String header(Map<String, String> headers, String name) {
        if (headers == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** An RFC 1123 date in ms since the epoch, 0 when it does not parse. */
    private static long parseDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
