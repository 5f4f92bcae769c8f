/*
 * Turns a JSON event into a CalendarEvent with an optional Recurrence, and turns that recurrence
 * back into a rule string in iCalendar RRULE form. parse reads the flat fields first and parses
 * dates through parseDate's three fallback formats. It converts the reminder into milliseconds
 * relative to the start, and fills only the recurrence lists that match the recurrence frequency.
 * Each enum maps JSON text or numbers to a constant and returns null when nothing matches. The
 * date formats are static, so every parse and every rule string shares the same formatter objects.
 */
package app.core;

import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class CalendarEvent {

    //region STATIC

    private final static SimpleDateFormat dateTimeFormatPlus = new SimpleDateFormat("yyyy-MM-dd+HH:mm", Locale.US);
    // Minute precision with a numeric zone offset such as -0500; parseDate tries it first.
    private final static SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZZZ", Locale.US);
    private final static SimpleDateFormat isoDateTimeSecondsFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ", Locale.US);
    // Used only for UNTIL in toRecurrenceRule, so the rule carries the day but not the time.
    private final static SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    // Used only for recurrence exception dates, which carry no time part.
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    //endregion

    //region ENUMS

    public enum EventStatus {
        /**
         * PENDING and CONFIRMED share code 1, so a code does not lead back to one status;
         * parseStatus matches on the text instead.
         */
        PENDING("pending", 1),
        TENTATIVE("tentative", 0),
        CONFIRMED("confirmed", 1),
        CANCELLED("cancelled", 2);

        //region FIELDS

        private String statusValue;
        private int statusCode;

        //endregion

        @SuppressWarnings("LocalCanBeFinal")
        EventStatus(String statusValue, int statusCode) {
            this.statusValue = statusValue;
            this.statusCode = statusCode;
        }

        //region ADAPTERS

        public int getStatusCode() {
            return statusCode;
        }

        public String getStatusValue() {
            return statusValue;
        }

        //endregion

        public static EventStatus parseStatus(String status) {
            // Matching ignores case, so "Confirmed" gives CONFIRMED. No match, including the empty
            // string that optString gives for a missing key, reaches the check and returns null.
            for (EventStatus eventStatus : EventStatus.values()) {
                if (eventStatus.getStatusValue().equalsIgnoreCase(status)) {
                    return eventStatus;
                }
            }
            Preconditions2.check(BuildFlags.DEBUG, "Invalid status: " + status);
            return null;
        }
    }

    public enum Transparency {
        TRANSPARENT("transparent"),
        OPAQUE("opaque");

        //region FIELDS

        private String transparencyValue;

        //endregion

        //region STATIC METHODS

        public static Transparency parseStatus(String status) {
            // Same lookup as the status: text matched ignoring case, and null when nothing
            // matches. parse calls it only for non-empty text.
            for (Transparency transparency : Transparency.values()) {
                if (transparency.getTransparencyValue().equalsIgnoreCase(status)) {
                    return transparency;
                }
            }
            Preconditions2.check(BuildFlags.DEBUG, "Invalid transparency: " + status);
            return null;
        }

        //endregion

        @SuppressWarnings("LocalCanBeFinal")
        Transparency(String transparencyValue) {
            this.transparencyValue = transparencyValue;
        }

        //region ADAPTERS

        public String getTransparencyValue() {
            return transparencyValue;
        }

        //endregion
    }

    public enum Frequency {
        DAILY("daily"),
        WEEKLY("weekly"),
        MONTHLY("monthly"),
        YEARLY("yearly");

        //region FIELDS

        private String frequencyValue;

        //endregion

        //region STATIC METHODS

        public static Frequency parseFrequency(String frequency) {
            // Case-insensitive lookup by text; an unknown text such as "hourly" returns null after
            // the check.
            for (Frequency freq : Frequency.values()) {
                if (freq.getFrequencyValue().equalsIgnoreCase(frequency)) {
                    return freq;
                }
            }
            Preconditions2.check(BuildFlags.DEBUG, "Invalid frequency: " + frequency);
            return null;
        }

        //endregion

        @SuppressWarnings("LocalCanBeFinal")
        Frequency(String frequencyValue) {
            this.frequencyValue = frequencyValue;
        }

        //region ADAPTERS

        public String getFrequencyValue() {
            return frequencyValue;
        }

        //endregion
    }

    // The numbers run from 0 for Sunday to 6 for Saturday, matching the declaration order. The
    // constant's name, not its number, is what later appears in BYDAY.
    public enum Weekday {
        SU(0),
        MO(1),
        TU(2),
        WE(3),
        TH(4),
        FR(5),
        SA(6);

        //region FIELDS

        private int ordinal;

        //endregion

        @SuppressWarnings("LocalCanBeFinal")
        Weekday(int ordinal) {
            this.ordinal = ordinal;
        }

        //region ADAPTERS

        public int getOrdinal() {
            return ordinal;
        }

        //endregion

        //region STATIC METHODS

        public static Weekday parseDaysInWeek(int parseInt) {
            // Looks a number up by value, so 1 gives MO and anything outside 0 to 6, such as 7,
            // returns null after the check.
            for (Weekday weekday : Weekday.values()) {
                if (weekday.getOrdinal() == parseInt) {
                    return weekday;
                }
            }
            Preconditions2.check(BuildFlags.DEBUG, "Invalid day: " + parseInt);
            return null;
        }

        //endregion
    }

    //endregion

    //region FIELDS

    private String description;
    private Date startDate;
    private Date endDate;
    private String location;
    private String summary;
    private EventStatus status;
    private Transparency transparency;
    private long reminder;//stored as time (msec) relative to startDate
    // Stays null when the JSON has no "recurrence" key or the value is JSON null.
    private Recurrence recurrence;

    //endregion

    //region STATIC METHODS

    public static CalendarEvent parse(String eventJson) throws JSONException, ParseException {
        // Start and end are set before the reminder because an absolute reminder is converted
        // relative to the start.
        JSONObject event = JSONObjectInstrumentation.init(eventJson);
        CalendarEvent calendarEvent = new CalendarEvent();
        calendarEvent.setDescription(event.optString("description"));
        calendarEvent.setLocation(event.optString("location"));
        calendarEvent.setSummary(event.optString("summary"));
        // A missing status reaches parseStatus as an empty string, so the status ends up null
        // rather than causing a failure.
        calendarEvent.setStatus(EventStatus.parseStatus(event.optString("status")));
        String startDate = event.optString("start");
        String endDate = event.optString("end");
        String reminder = event.optString("reminder");
        // Reads "transparency", and only when that key is absent falls back to the value under
        // "tranparency".
        String transparency = event.optString("transparency", event.optString("tranparency"));

        // A missing or empty start leaves startDate null. Text that none of parseDate's formats
        // accept throws ParseException out of parse.
        if (!TextUtils.isEmpty(startDate)) {
            calendarEvent.setStart(parseDate(startDate));
        }

        if (!TextUtils.isEmpty(endDate)) {
            calendarEvent.setEnd(parseDate(endDate));
        }

        // The reminder comes in two forms: a plain millisecond offset, or an absolute time that is
        // turned into an offset from the start.
        if (!TextUtils.isEmpty(reminder)) {
            // An integer with an optional leading minus is taken as the offset as it stands;
            // "-900000" means 15 minutes before the start.
            if (reminder.matches("^-{0,1}\\d+$")) {
                calendarEvent.setReminder(Long.parseLong(reminder));
            } else if (calendarEvent.getStart() != null) {
                try {
                    calendarEvent.setReminder(parseDate(reminder).getTime() - calendarEvent.getStart().getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!TextUtils.isEmpty(transparency)) {
            calendarEvent.setTransparency(Transparency.parseStatus(transparency));
        }

        // getJSONObject throws JSONException if the value is present but is not an object.
        if (event.has("recurrence") && !event.isNull("recurrence")) {
            Recurrence recurrence = new Recurrence();
            // The Recurrence is attached before it is filled; the fields set below reach the event
            // through the same object.
            calendarEvent.setRecurrence(recurrence);
            JSONObject jsonRecurrence = event.getJSONObject("recurrence");
            String frequency = jsonRecurrence.optString("frequency");
            String expires = jsonRecurrence.optString("expires");
            String exceptionDates = jsonRecurrence.optString("exceptionDates");
            int interval = jsonRecurrence.optInt("interval");
            // optInt gives 0 for a missing or non-numeric interval, which becomes 1, as does any
            // negative value; the interval is always at least 1.
            recurrence.setInterval(interval < 1 ? 1 : interval);
            if (!TextUtils.isEmpty(frequency)) {
                recurrence.setFrequency(Frequency.parseFrequency(frequency));
            }

            if (!TextUtils.isEmpty(expires)) {
                recurrence.setUntil(parseDate(expires));
            }

            // The value is read as text and re-parsed as a JSON array. Each entry must be
            // yyyy-MM-dd, or a ParseException aborts the parse.
            if (!TextUtils.isEmpty(exceptionDates)) {
                List<Date> exceptionDateList = new ArrayList<>();
                JSONArray jsonExceptionDates = JSONArrayInstrumentation.init(exceptionDates);
                for (int i = 0; i < jsonExceptionDates.length(); ++i) {
                    exceptionDateList.add(dateFormat.parse(jsonExceptionDates.getString(i)));
                }
                recurrence.setExceptionDates(exceptionDateList);
            }

            // Only the lists that belong to the frequency are read; for example, daysInWeek is
            // ignored on a MONTHLY recurrence, and DAILY reads none.
            switch (recurrence.getFrequency()) {
                case DAILY:
                    break;
                case WEEKLY:
                    if (jsonRecurrence.has("daysInWeek")) {
                        List<Weekday> daysOfWeek = new ArrayList<>();
                        JSONArray jsonDaysOfWeek = JSONArrayInstrumentation.init(jsonRecurrence.getString("daysInWeek"));
                        Preconditions2.check(BuildFlags.DEBUG && jsonDaysOfWeek.length() <= 7, "daysInWeek should have only 7 elements");
                        for (int i = 0; i < jsonDaysOfWeek.length(); ++i) {
                            // Each number goes through parseDaysInWeek, so [1,3] becomes MO and
                            // WE.
                            daysOfWeek.add(Weekday.parseDaysInWeek(jsonDaysOfWeek.getInt(i)));
                        }
                        recurrence.setDaysOfWeek(daysOfWeek);
                    }
                    break;
                case MONTHLY:
                    if (jsonRecurrence.has("daysInMonth")) {
                        JSONArray jsonDaysInMonth = JSONArrayInstrumentation.init(jsonRecurrence.getString("daysInMonth"));
                        Preconditions2.check(BuildFlags.DEBUG && jsonDaysInMonth.length() <= 31, "daysInMonth should have only 31 elements");
                        // Days of the month are stored as raw integers; no range check is made
                        // here.
                        recurrence.setDaysInMonth(parseIntList(jsonDaysInMonth));
                    }
                    if (jsonRecurrence.has("weeksInMonth")) {
                        JSONArray weeksInMonth = JSONArrayInstrumentation.init(jsonRecurrence.getString("weeksInMonth"));
                        Preconditions2.check(BuildFlags.DEBUG && weeksInMonth.length() <= 4, "weeksInMonth should have only 4 elements");
                        // Week numbers are expanded later, in toRecurrenceRule, into every weekday
                        // of that week.
                        recurrence.setWeeksInMonth(parseIntList(weeksInMonth));
                    }
                    break;
                case YEARLY:
                    if (jsonRecurrence.has("daysInYear")) {
                        JSONArray jsonDaysInYear = JSONArrayInstrumentation.init(jsonRecurrence.getString("daysInYear"));
                        Preconditions2.check(BuildFlags.DEBUG && jsonDaysInYear.length() <= 365, "daysInYear should have only 365 elements");
                        // Stored as raw integers, like the month days.
                        recurrence.setDaysInYear(parseIntList(jsonDaysInYear));
                    }
                    if (jsonRecurrence.has("monthsInYear")) {
                        JSONArray monthsInYear = JSONArrayInstrumentation.init(jsonRecurrence.getString("monthsInYear"));
                        Preconditions2.check(BuildFlags.DEBUG && monthsInYear.length() <= 12, "monthsInYear should have only 12 elements");
                        // Month numbers are kept exactly as given, so the numbering the JSON uses
                        // is what reaches BYMONTH.
                        recurrence.setMonthsInYear(parseIntList(monthsInYear));
                    }
                    break;
            }

        }
        return calendarEvent;
    }

    // Tries three formats in order: minutes with a zone, date and time joined by '+', then seconds
    // with a zone. Only the last format's ParseException reaches the caller. A seconds value fails
    // the first format because a zone is expected where ":ss" stands. The '+' form has no zone, so
    // it is read in the device's default time zone.
    private static Date parseDate(String startDate) throws ParseException {

        try {
            return isoDateTimeFormat.parse(startDate);
        } catch (ParseException e) {
            try {
                return dateTimeFormatPlus.parse(startDate);
            } catch (ParseException e2) {
                return isoDateTimeSecondsFormat.parse(startDate);
            }
        }
    }

    // getInt throws JSONException for an entry that is not a number; an empty array gives an empty
    // list.
    private static List<Integer> parseIntList(JSONArray jsonArray) throws JSONException {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            result.add(jsonArray.getInt(i));
        }
        return result;
    }

    //endregion

    //region ADAPTERS

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Date getStart() {
        return startDate;
    }

    public void setStart(Date start) {
        this.startDate = start;
    }

    public void setTransparency(Transparency transparency) {
        this.transparency = transparency;
    }

    public EventStatus getStatus() {
        return status;
    }

    public void setStatus(EventStatus status) {
        this.status = status;
    }

    public Date getEnd() {
        return endDate;
    }

    public void setEnd(Date end) {
        this.endDate = end;
    }

    public long getReminder() {
        return reminder;
    }

    public void setReminder(long reminder) {
        this.reminder = reminder;
    }

    public Recurrence getRecurrence() {
        return recurrence;
    }

    public void setRecurrence(Recurrence recurrence) {
        this.recurrence = recurrence;
    }

    //endregion

    //region INNER CLASSES

    public static class Recurrence {
        //region FIELDS


        private Frequency frequency;
        /**
         * At least 1 when the Recurrence is built by parse.
         */
        private int interval;
        private List<Date> exceptionDates;
        private Date until;
        /**
         * Each rule list stays null when its key is absent; toRecurrenceRule emits a part only for
         * a non-null list, and an empty list still emits it with no values, for example
         * "BYMONTHDAY=;".
         */
        private List<Integer> monthDays;
        private List<Integer> weekNumbers;
        private List<Integer> yearDays;
        private List<Weekday> daysOfWeek;
        private List<Integer> monthsInYear;

        //endregion

        //region ADAPTERS

        public Frequency getFrequency() {
            return frequency;
        }

        public void setFrequency(Frequency frequency) {
            this.frequency = frequency;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public void setExceptionDates(List<Date> exceptionDates) {
            this.exceptionDates = exceptionDates;
        }

        public void setUntil(Date until) {
            this.until = until;
        }

        public void setDaysInMonth(List<Integer> daysInMonth) {
            this.monthDays = daysInMonth;
        }

        public void setDaysInYear(List<Integer> daysInYear) {
            this.yearDays = daysInYear;
        }

        public void setWeeksInMonth(List<Integer> weeksInMonth) {
            this.weekNumbers = weeksInMonth;
        }

        public void setDaysOfWeek(List<Weekday> daysOfWeek) {
            this.daysOfWeek = daysOfWeek;
        }

        public void setMonthsInYear(List<Integer> monthsInYear) {
            this.monthsInYear = monthsInYear;
        }

        //endregion

        //region PUBLIC METHODS

        public String toRecurrenceRule() {
            // FREQ uses the enum's name. A weekly recurrence with daysInWeek [1,3] and interval 2
            // gives "FREQ=WEEKLY;BYDAY=MO,WE;INTERVAL=2;". Every part, including the last, ends
            // with a semicolon.
            StringBuilder recRule = new StringBuilder("FREQ=")
                    .append(frequency.toString())
                    .append(";");

            if (daysOfWeek != null) {
                // TextUtils.join uses each element's toString, which for the Weekday constants is
                // their name.
                recRule.append("BYDAY=")
                        .append(TextUtils.join(",", daysOfWeek))
                        .append(";");
            }

            if (monthDays != null) {
                recRule.append("BYMONTHDAY=")
                        .append(TextUtils.join(",", monthDays))
                        .append(";");
            }

            // Weeks of the month: BYWEEKNO counts weeks of the year and only in YEARLY rules, so
            // week n is given as the n-th of each weekday, e.g. 2 gives 2SU,...,2SA (days 8 to 14).
            if (weekNumbers != null) {
                List<String> weekDays = new ArrayList<>();
                // Several weeks are expanded in list order, so [1,3] gives seven entries for week
                // 1 followed by seven for week 3.
                for (Integer week : weekNumbers) {
                    for (Weekday weekday : Weekday.values()) {
                        weekDays.add(week + weekday.name());
                    }
                }
                recRule.append("BYDAY=")
                        .append(TextUtils.join(",", weekDays))
                        .append(";");
            }

            if (yearDays != null) {
                recRule.append("BYYEARDAY=")
                        .append(TextUtils.join(",", yearDays))
                        .append(";");
            }

            if (monthsInYear != null) {
                recRule.append("BYMONTH=")
                        .append(TextUtils.join(",", monthsInYear))
                        .append(";");
            }

            // INTERVAL is always emitted; UNTIL only when set. UNTIL carries the compact date only,
            // with no time part.
            recRule.append("INTERVAL=")
                    .append(interval)
                    .append(";");

            if (until != null) {
                // The date is formatted in the default time zone, so UNTIL names the local
                // calendar day of the stored instant.
                recRule.append("UNTIL=")
                        .append(compactDateFormat.format(until))
                        .append(";");
            }

            return recRule.toString();
        }

        //endregion
    }

    //endregion
}
