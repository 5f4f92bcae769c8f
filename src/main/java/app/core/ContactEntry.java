/*
 * Holds one contact or conversation entry and derives the text shown for it, with compareTo
 * ordering entries newest first by timestamp. For key type 3, names and subtitles come from a
 * lookup in AppConfig.contentValuesHelper. Other entries use the stored name or fallback name.
 * getFormattedDisplayName passes the display name to the phone formatter unless it equals the
 * fallback name.
 */
package app.core;

import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;

public class ContactEntry implements Comparable {
    private final String uri;
    private String name;
    private String fallbackName;
    private final long timestamp;
    private final ContactKey key;
    private String number;
    private final ConversationAddress source;

    @Override
    public int compareTo(Object another) {
        // Casts its argument, so comparing with anything other than a ContactEntry throws
        // ClassCastException.
        return compareTimestamps((ContactEntry) another);
    }

    /**
     * Identity of an entry: equal keys need both the same id and the same type.
     */
    public static class ContactKey {
        private byte type;
        private long id;

        public ContactKey(long id, byte type) {
            this.id = id;
            this.type = type;
        }

        public long getId() {
            return id;
        }

        public byte getType() {
            return type;
        }

        @Override
        public int hashCode() {
            // XOR of id and type, cut to the low 32 bits; id 5 with type 3 hashes to 6.
            return (int) (this.id ^ this.type);
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof ContactKey) {
                return id == ((ContactKey)o).getId() && type == ((ContactKey)o).getType();
            }
            // For an object that is not a ContactKey this is Object identity, which cannot match,
            // so the result is false.
            return super.equals(o);
        }
    }

    public ContactEntry(String name, String fallbackName, String number, String uri, ContactKey key, long timestamp, ConversationAddress source) {
        this.name = name;
        this.fallbackName = fallbackName;
        this.number = number;
        this.uri = uri;
        this.key = key;
        this.timestamp = timestamp;
        this.source = source;
    }

    public ConversationAddress getSource() {
        return source;
    }

    public String getDisplayName()
    {
        // group conversation
        if (key.getType() == 3)
        {
            Pair<String, String> lookupNameInfo;
            // The uri is looked up instead of the number only when the number has no colon and the
            // uri is non-empty and contains one.
            if (!number.contains(":") && !TextUtils.isEmpty(uri) && uri.contains(":"))
            {
                lookupNameInfo = AppConfig.contentValuesHelper.lookupNameInfo(uri);
            } else
                lookupNameInfo = AppConfig.contentValuesHelper.lookupNameInfo(number);
            // With no lookup name, the stored name is used, and if that is empty too, the generic
            // group string resource.
            if (lookupNameInfo == null || TextUtils.isEmpty((CharSequence) lookupNameInfo.first)) {
                if (!TextUtils.isEmpty(name))
                    return name;
                else
                    return TFApplication.getTFApplication().getApplicationContext().getString(R.string.group);
            }

            return lookupNameInfo.first;
        } else {
            // A name that the phone validator accepts as a number is passed over in favour of
            // fallbackName.
            if (!TextUtils.isEmpty(name) && !AppConfig.phoneValidator.isPhoneNumber(name))
                return name;
            else
                return fallbackName;
        }
    }

    public String getSubtitle()
    {
        if (key.getType() == 3)
        {
            // Unlike getDisplayName, the subtitle lookup uses the number and never the uri.
            Pair<String, String> lookupNameInfo = AppConfig.contentValuesHelper.lookupNameInfo(number);
            if (lookupNameInfo != null && !TextUtils.isEmpty((CharSequence) lookupNameInfo.second))
                return lookupNameInfo.second;
        }

        if (!TextUtils.isEmpty(number)) {
            return number;
        }
        return "";
    }

    public String getUri() {
        return uri;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ContactKey getKey() {
        return key;
    }

    public String getFallbackName() {
        return fallbackName;
    }

    public String getName() {
        return name;
    }

    public int compareTimestamps(ContactEntry another) {
        Long anotherTimestamp = another.getTimestamp();
        // Arguments are reversed, so timestamps 200 and 100 sort with 200 first.
        return anotherTimestamp.compareTo(getTimestamp());
    }

    public String getFormattedDisplayName() {
        boolean isLocalPhoneNumber = !TextUtils.isEmpty(getDisplayName()) && getDisplayName().equals(fallbackName);
        return isLocalPhoneNumber ? getDisplayName() : AppConfig.phoneFormatter.format(getDisplayName());
    }
}
