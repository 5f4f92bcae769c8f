/*
 * Represents a chosen tone: a stored source string plus a tone type code. The constructor resolves
 * the source to a URI through resolveUri and loads the Ringtone at once. The display title is
 * computed on first request and then cached.
 */
package app.core;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.galvidex.common.app.PingerApplication;

public class RingtoneChoice
{
    private String toneSource;
    private int toneType;
    private Ringtone ringtone;
    private String title;

    public RingtoneChoice(final String toneSource, final int toneType) {
        this.toneSource = toneSource;
        this.toneType = toneType;
        this.loadRingtone();
    }

    /**
     * A source equal to "silent_tone" gets no Ringtone, which getTitle reports as "Silent".
     * Resetting title makes the next getTitle read the new ringtone's name. A null source throws
     * here.
     */
    private void loadRingtone() {
        if (this.toneSource.equals("silent_tone")) {
            this.ringtone = null;
        }
        else {
            this.ringtone = RingtoneManager.getRingtone(PingerApplication.getInstance(), this.getUri());
        }
        this.title = null;
    }

    /**
     * Returns the configured default URI for "default_tone" and null for "silent_tone". Otherwise
     * it returns the parsed URI, unless RingtoneManager does not list it for this type, in which
     * case the default is returned. The type code goes to setType, so 1 and 2 correspond to
     * RingtoneManager.TYPE_RINGTONE and TYPE_NOTIFICATION.
     */
    public static Uri resolveUri(final String s, final int n) {
        Uri uri = null;
        Uri parse = null;
        if (s.equals("default_tone")) {
            parse = AppConfig.defaultRingtones.getDefaultUri(n);
        }
        else {
            final RingtoneManager ringtoneManager = new RingtoneManager(PingerApplication.getInstance());
            ringtoneManager.setType(n);
            if (!TextUtils.equals((CharSequence)s, (CharSequence)"silent_tone")) {
                parse = Uri.parse(s);
                // Fall back to the default tone when the stored one is no longer available
                if (parse == null || ringtoneManager.getRingtonePosition(parse) == -1) {
                    parse = AppConfig.defaultRingtones.getDefaultUri(n);
                }
                // The position lookup reads the manager's cursor, which is closed here to release
                // it.
                ringtoneManager.getCursor().close();
            }
            else {
                parse = uri;
            }
        }
        return parse;
    }

    public Ringtone getRingtone() {
        return this.ringtone;
    }

    public String getTitle() {
        if (this.title == null) {
            String title;
            if (this.ringtone != null) {
                title = this.ringtone.getTitle(PingerApplication.getInstance());
            }
            else {
                title = "Silent";
            }
            this.title = title;
        }
        return this.title;
    }

    public ToneType getToneType() {
        switch (this.toneType) {
            default: {
                return ToneType.UNKNOWN;
            }
            case 1: {
                return ToneType.RINGTONE;
            }
            case 2: {
                return ToneType.TEXTONE;
            }
        }
    }

    public int getToneTypeCode() {
        return this.toneType;
    }

    public String getToneSource() {
        return this.toneSource;
    }

    /**
     * Resolved afresh on each call, so a tone that has disappeared since construction yields the
     * default URI.
     */
    public Uri getUri() {
        return resolveUri(this.toneSource, this.toneType);
    }

    public enum ToneType
    {
        TEXTONE, 
        RINGTONE, 
        UNKNOWN;
    }
}
