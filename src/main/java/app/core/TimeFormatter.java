/*
 * Date and time helpers: shared formatters for fixed ISO, US and file-stamp layouts, and
 * per-language formats built lazily. It also gives relative labels such as today's clock time or
 * yesterday, parses HH:MM:SS durations, looks up zone offsets, and computes a coarse signed
 * distance level between two instants. Most formatters are static instances shared by every
 * caller, and the per-language getters reset their zone to the current default on each call. A few
 * static fields read system settings once at class load, so later changes to those settings do not
 * reach them.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.galvidex.common.app.PingerApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeFormatter {

    /**
     * Each map is built on first use with only "en" and "de" keys, keyed by language code; any
     * other language falls back to the "en" entry.
     */
    protected static HashMap<String, SimpleDateFormat> isoFormatsByLocale = null;
    protected static HashMap<String, SimpleDateFormat> shortFormatsByLocale = null;
    protected static HashMap<String, SimpleDateFormat> longFormatsByLocale = null;

    /**
     * Read once when the class loads; it may be null or empty, which formatRelativeDate treats as
     * month-first.
     */
    private static final String systemDateFormat = Settings.System.getString(PingerApplication.getInstance().getBaseContext().getContentResolver(), "date_format");

    /**
     * Set by the first formatRelativeDate call that gets past the today and yesterday checks, then
     * reused for the life of the process.
     */
    private static String relativeDatePattern;

    public static String defaultDate = "1970-01-01 00:00:01";

    /**
     * Takes the default locale and zone at class load; in English, 14:05 prints as 02:05 PM.
     */
    private static final SimpleDateFormat twelveHourFormat = new SimpleDateFormat("hh:mm a");

    public static final SimpleDateFormat isoDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    static {
        // UTC with Locale.US makes formatDateTime and parseDateTime independent of the device zone
        // and language, e.g. formatDateTime(3600000) always ends in 01:00:00.
        isoDateTime.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    // Shared date formats, do not modify
    public static final SimpleDateFormat isoDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final SimpleDateFormat usDate = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    public static final SimpleDateFormat monthDayYear = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    public static final java.text.DateFormat timeFormat = DateFormat.getTimeFormat(PingerApplication.getInstance().getBaseContext());
    public static final SimpleDateFormat shortDayTime = new SimpleDateFormat("H:mma, MMM d");

    // File stamp formatters
    public static final SimpleDateFormat fileStampFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss.SSS");

    /**
     * Every call sets the shared instance's zone to the current default, so a zone change since
     * the last call takes effect; callers get the cached object itself.
     */
    public static SimpleDateFormat shortDateFormat() {
        if(shortFormatsByLocale == null) {
            shortFormatsByLocale = new HashMap<>();
            shortFormatsByLocale.put("en", new SimpleDateFormat("MMM d"));
            shortFormatsByLocale.put("de", new SimpleDateFormat("dd.MM.yy"));
        }
        String locale = Locale.getDefault().getLanguage();
        SimpleDateFormat format = shortFormatsByLocale.get(locale);
        if(format == null)  format = shortFormatsByLocale.get("en");
        format.setTimeZone(TimeZone.getDefault());
        return format;
    }

    /**
     * Same caching and "en" fallback as shortDateFormat, with a 24-hour H:mm time.
     */
    public static SimpleDateFormat dateTimeFormat() {
        if(isoFormatsByLocale == null) {
            isoFormatsByLocale = new HashMap<>();
            isoFormatsByLocale.put("en", new SimpleDateFormat("MMM d, yyyy H:mm"));
            isoFormatsByLocale.put("de", new SimpleDateFormat("dd.MM.yy H:mm"));
        }
        String locale = Locale.getDefault().getLanguage();
        SimpleDateFormat format = isoFormatsByLocale.get(locale);
        if(format == null)  format = isoFormatsByLocale.get("en");
        format.setTimeZone(TimeZone.getDefault());
        return format;
    }

    public static String formatFileStamp(long timeMillis) {
        return fileStampFormat.format(new Date(timeMillis));
    }

    /**
     * 12-hour variant with an AM/PM marker; formatTimeByLocale chooses between this and
     * dateTimeFormat.
     */
    public static SimpleDateFormat longDateTimeFormat() {
        if(longFormatsByLocale == null) {
            longFormatsByLocale = new HashMap<>();
            longFormatsByLocale.put("en", new SimpleDateFormat("MMM d, yyyy h:mm a"));
            longFormatsByLocale.put("de", new SimpleDateFormat("dd.MM.yy h:mm a"));
        }
        String locale = Locale.getDefault().getLanguage();
        SimpleDateFormat format = longFormatsByLocale.get(locale);
        if(format == null)  format = longFormatsByLocale.get("en");
        format.setTimeZone(TimeZone.getDefault());
        return format;
    }

    // converts split HH:MM:SS.sss parts into whole seconds, -1 if fewer than three parts
    public static int parseDuration(String[] time) throws NumberFormatException {
        if (time.length > 2) {
            // Hours and minutes must be integers, while seconds may carry a fraction that the int
            // cast drops: {"01","02","03.5"} gives 3600 + 120 + 3.5 = 3723.5, returned as 3723. A
            // non-numeric part throws NumberFormatException.
            return (int) (Integer.parseInt(time[0]) * 3600 + Integer.parseInt(time[1]) * 60 + Double.parseDouble(time[2]));
        }
        return -1;
    }

    public static String formatDay(Date date) {
        return isoDate.format(date);
    }

    public static String formatShort(Date date) {
        return shortDateFormat().format(date);
    }

    public static String formatDateTime(long timeMillis) {
        return isoDateTime.format(new Date(timeMillis));
    }

    public static String formatMonthDayYear(long timeMillis) {
        return monthDayYear.format(new Date(timeMillis));
    }

    public static long parseDateTime(String timeStr) throws ParseException {
        return isoDateTime.parse(timeStr).getTime();
    }

    public static long parseDay(String dateStr) throws ParseException {
        return isoDate.parse(dateStr).getTime();
    }

    /**
     * timeFormat was fixed at class load, so a later 12/24-hour setting change does not show here,
     * unlike formatClockTime.
     */
    public static String formatTimeOfDay(long timeMillis) {
        Date d = new Date(timeMillis);
        return timeFormat.format(d);
    }

    /**
     * Compares year, month and date in the default zone. The same day gives the clock time; the
     * previous calendar day gives "ayer" when the default language is es, otherwise "Yesterday";
     * any other day gives the short date.
     */
    public static String formatRelativeDay(long timeMillis) {
        Calendar msg = Calendar.getInstance();
        msg.set(Calendar.SECOND, 0);
        msg.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();
        if (msg.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                msg.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
                msg.get(Calendar.DATE) == now.get(Calendar.DATE)) {
            return formatTimeOfDay(timeMillis);
        }
        // Adding -1 to DATE rolls back across month and year ends, so on the first of a month this
        // lands on the last day of the previous month.
        now.add(Calendar.DATE, -1);
        if (msg.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                msg.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
                msg.get(Calendar.DATE) == now.get(Calendar.DATE)) {
            return "ES".equalsIgnoreCase(Locale.getDefault().getLanguage()) ? "ayer" : "Yesterday";
        }
        return formatShort(msg.getTime());
    }

    public static String formatRelativeDate(Context context, long date) {
        if (DateUtils.isToday(date)) {
            return formatTimeOfDay(date);
        }
        if (isYesterday(date)) {
            return "Yesterday";
        }
        if (relativeDatePattern == null) {
            // determine sequence of dd/MM
            if (TextUtils.isEmpty(systemDateFormat)) {
                relativeDatePattern = "M/dd";
            } else {
                // Whichever of 'd' and 'M' comes first in the system format sets the order:
                // "dd/MM/yyyy" has d at 0 and M at 3, giving "dd/M", while "yyyy-MM-dd" gives
                // "M/dd". A missing 'M' gives -1, which also picks "M/dd".
                int d = systemDateFormat.indexOf('d');
                int m = systemDateFormat.indexOf('M');
                if (m < d) {
                    relativeDatePattern = "M/dd";
                } else {
                    relativeDatePattern = "dd/M";
                }
            }
        }

        return DateFormat.format(relativeDatePattern, date).toString();
    }

    public static boolean isYesterday(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Uses the instant exactly 24 hours before now and compares its year, month and day of
        // month with the given time's; 1000 * 60 * 60 * 24 = 86,400,000 fits in an int.
        calendar.setTimeInMillis(System.currentTimeMillis() - 1000 * 60 * 60 * 24);
        return year == calendar.get(Calendar.YEAR) &&
                month == calendar.get(Calendar.MONTH) &&
                day == calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isSameDay(long time1, long time2) {
        // Once the gap is at most one day, two instants share a day of month only on the same
        // date, since no month is that short. For example, 23:00 on the 5th and 01:00 on the 6th
        // give 5 and 6 and return false.
        if (Math.abs(time1 - time2) > DateUtils.DAY_IN_MILLIS) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(time1);
        int day1 = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTimeInMillis(time2);
        int day2 = calendar.get(Calendar.DAY_OF_MONTH);

        return day1 == day2;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatClockTime(long timestamp) {
        // Built on each call, so it follows the current 12/24-hour setting; the cast relies on the
        // platform returning a SimpleDateFormat.
        SimpleDateFormat sdf =
                (SimpleDateFormat) android.text.format.DateFormat.getTimeFormat(PingerApplication.getInstance().getApplicationContext());
        return sdf.format(new Date(timestamp));
    }

    public static String formatTimeByLocale(long timestamp) {
        Date msgDate = new Date(timestamp);
        // Reads the system 24-hour setting on every call; when it is on, the H:mm format is used,
        // otherwise the h:mm a format.
        boolean is24HourFormat = DateFormat.is24HourFormat(PingerApplication.getInstance().getApplicationContext());
        return is24HourFormat ? dateTimeFormat().format(msgDate) : longDateTimeFormat().format(msgDate);
    }

    public static TimeZoneOffsets getDstOffsets() {
        Calendar calendar = Calendar.getInstance();
        // Samples the 15th of January and of July in the current year, keeping the current time of
        // day, to get the zone's offset in each half of the year; zones without daylight time
        // return the same value twice.
        calendar.set(Calendar.DAY_OF_MONTH,15);
        calendar.set(Calendar.MONTH, 0);

        int winterOffset = getOffsetMinutes(calendar.getTimeInMillis());
        calendar.set(Calendar.MONTH, 6);
        int summerOffset = getOffsetMinutes(calendar.getTimeInMillis());

        return new TimeZoneOffsets(winterOffset, summerOffset);
    }

    public static int getOffsetMinutes(long timeInMillis) {
        int offsetInMillis = TimeZone.getDefault().getOffset(timeInMillis);
        // Example: a zone at UTC+5:30 gives 19,800,000 ms, which is 330 minutes; zones west of UTC
        // give negative values.
        return offsetInMillis/60000;
    }

    /**
     * Labels today and yesterday with string resources; other dates fall back to isoDate's
     * yyyy-MM-dd in the default zone.
     */
    public static String formatRelativeWithResources(Context context, long date) {
        if (DateUtils.isToday(date)) {
            return context.getString(com.galvidex.ppa.R.string.today);
        }
        if (isYesterday(date)) {
            return context.getString(com.galvidex.ppa.R.string.yesterday);
        }
        return TimeFormatter.isoDate.format(new Date(date));
    }

    public static String formatTwelveHourTime(long date) {
        return twelveHourFormat.format(new Date(date));
    }

    /**
     * Buckets the gap between two instants into a signed level: 0 within 24 hours, then 1 up to a
     * day, 2 up to a week, 3 up to two weeks, 4 up to 30 days, 5 up to a year, and 10 plus whole
     * years beyond. For example, 800 days gives 10 + 800 / 365 = 12, or -12 when time2 is earlier.
     */
    public static class TimeDistance {

        private int level;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public static TimeDistance between(long time1, long time2) {
            // Level 0 ignores direction; only levels 1 and above carry the sign.
            int direction = time2 < time1 ? -1 : 1;
            TimeDistance distance = new TimeDistance();
            if ((Math.abs(elapsed(time1, time2, TimeUnit.HOURS))) <= 24) {
                distance.setLevel(0);
            } else {
                // Whole days are truncated, so a 47-hour gap counts as 1 day and still lands in
                // level 1.
                long days = elapsed(time1, time2, TimeUnit.DAYS);
                if (Math.abs(days) <= 1) {
                    distance.setLevel(1 * direction);
                } else if (Math.abs(days) <= 7) {
                    distance.setLevel(2 * direction);
                } else if (Math.abs(days) <= 14) {
                    distance.setLevel(3 * direction);
                } else  if (Math.abs(days) <= 30) {
                    distance.setLevel(4 * direction);
                } else if (Math.abs(days) <= 365) {
                    distance.setLevel(5 * direction);
                } else {
                    distance.setLevel((10 + (int) (Math.abs(days) / 365)) * direction);
                }
            }
            return distance;
        }

        private static long elapsed(long earlier, long later, TimeUnit unit) {
            // The result is negative when later precedes earlier, and any remainder below one unit
            // is dropped.
            return unit.convert(later - earlier, TimeUnit.MILLISECONDS);
        }
    }



}
