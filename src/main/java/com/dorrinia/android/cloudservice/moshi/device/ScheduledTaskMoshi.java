/*
 * Models a scheduled task read by Moshi from JSON: a start date kept as an ISO string, a weekday
 * bitmask in repeat, a maximum duration in minutes, an enabled flag and a version. Helpers parse
 * startDate into Joda DateTime values and format it. Others convert repeat to and from a
 * seven-entry boolean array in Sunday-to-Saturday order. Two more build localized repeat and
 * duration texts from string-array resources, chosen by the app's language preference. The
 * Parcelable code writes and reads seven fields in one fixed order.
 */
package com.dorrinia.android.cloudservice.moshi.device;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.util.SparseArray;

import app.cloud.ResourceIds;
import app.net.http.PrefsHelper;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;
import com.squareup.moshi.Json;

import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import timber.log.Timber;

public final class ScheduledTaskMoshi extends BaseMoshi implements Parcelable {


    /**
     * Language codes compared with the CURRENT_LANGUAGE preference by getRepeatDescription and
     * getDurationText. LANGUAGE_DEFAULT is passed as the default to PrefsHelper.getIntPref. It,
     * like any code not matched, leads to the device locale.
     */
    public static int LANGUAGE_CHINESE = 0;
    public static int LANGUAGE_ENGLISH = 1;
    public static int LANGUAGE_CZECH = 2;
    public static int LANGUAGE_DEFAULT = 3;
    public static int LANGUAGE_JAPANESE = 4;
    public static int LANGUAGE_FRENCH = 5;
    public static int LANGUAGE_GERMAN = 6;
    public static int LANGUAGE_KOREAN = 7;
    public static int LANGUAGE_SPANISH = 8;
    public static int LANGUAGE_ITALIAN = 9;

    @Keep
    @Json(name = "scheduled_task_id")
    public String scheduledId;

    @Keep
    @Json(name = "task")
    public String task;

    /**
     * ISO 8601 text of the first run; setStartDate writes it and getStartDateTime parses it back.
     */
    @Keep
    @Json(name = "start_date")
    public String startDate;

    /**
     * Starts as true, so a task whose JSON lacks the enabled key is treated as enabled.
     */
    @Keep
    @Json(name = "enabled")
    public boolean enabled = true;

    /**
     * Bitmask of RepeatDay flags, Sunday in bit 0 through Saturday in bit 6; the value 0 matches
     * ONLY_ONCE.
     */
    @Keep
    @Json(name = "repeat")
    public int repeat;

    /**
     * Minutes, matched exactly against the TaskDuration values by getDurationText.
     */
    @Keep
    @Json(name = "max_duration_in_minutes")
    public int maxDuration;

    @Keep
    @Json(name = "version")
    public int version;

    @Keep
    public ScheduleTaskRegionState scheduleTaskRegionState = ScheduleTaskRegionState.Valid;

    @Keep
    @Json(name = "info")
    public String info;

    /**
     * Stores dateTime.toString(), which Joda writes in ISO 8601 form with an offset, so
     * getStartDateTime can parse it back with the ISO parser.
     */
    public void setStartDate(DateTime dateTime) {
        this.startDate=dateTime.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * durationLookup maps a minute count to its constant. fromMinutes returns null for any other
     * count, such as 45.
     */
    public enum TaskDuration {
        /**
         * Task durations in minutes.
         */
        HALF_AN_HOUR(30), AN_HOUR(60), AN_HOUR_AND_A_HALF(90), TWO_HOURS(120), UNLIMITED(360);

        private static SparseArray<TaskDuration> durationLookup = new SparseArray<>();

        static {
            for (TaskDuration v : values()) {
                durationLookup.put(v.getMinutes(), v);
            }
        }

        private final int minutes;

        TaskDuration(int minutes) {
            this.minutes = minutes;
        }

        private static TaskDuration fromMinutes(int minutes) {
            return durationLookup.get(minutes);
        }

        public int getMinutes() {
            return this.minutes;
        }

    }


    /**
     * Builds a text naming the selected weekdays. The language preference picks a locale; isEng
     * only switches the Chinese choice to English, and unmatched codes use the device locale. The
     * locale's language code then picks a string array whose entries 0 to 6 must name Sunday to
     * Saturday. Each set bit appends a space and its day name, so the result starts with a space.
     * For repeat 0x03 it is " " + entry 0 + " " + entry 1, and for 0 it is empty.
     */
    public String getRepeatDescription(Context context,boolean isEng)
    {
        int language = PrefsHelper.getIntPref(context, "CURRENT_LANGUAGE", LANGUAGE_DEFAULT);
        Locale locale;
       if (language == LANGUAGE_CHINESE)
        {
            if (isEng)
                locale = Locale.ENGLISH;
            else
                locale = Locale.CHINA;
        }
        else if (language == LANGUAGE_CZECH)
            locale = new Locale("CS");
        else if (language == LANGUAGE_ENGLISH)
            locale = Locale.ENGLISH;
        else if (language == LANGUAGE_GERMAN)
            locale = Locale.GERMAN;
        else if (language == LANGUAGE_SPANISH)
            locale = new Locale("es");
        else if (language == LANGUAGE_FRENCH)
            locale = Locale.FRENCH;
        else if (language == LANGUAGE_ITALIAN)
            locale = Locale.ITALIAN;
        else if (language == LANGUAGE_JAPANESE)
            locale = Locale.JAPANESE;
        else if (language == LANGUAGE_KOREAN)
            locale = Locale.KOREAN;
        else {
            // From Android N the configuration holds a locale list whose first entry is the
            // preferred one; older versions expose a single locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
        }
        String[] repeatText;
        // Locale lowercases language codes, so new Locale("CS") yields cs here. The tests run in
        // this order and the first match wins. The pl branch can only be reached through the
        // device locale, and any unmatched language falls back to the English array.
        if(locale.getLanguage().contains("en"))
        {
            repeatText = context.getResources().getStringArray(ResourceIds.schedule_repeat_en);
        }
        else if(locale.getLanguage().contains("zh"))
        {
            repeatText = context.getResources().getStringArray(ResourceIds.schedule_repeat_cn);
        }
        else if(locale.getLanguage().contains("cs"))
        {
            repeatText = context.getResources().getStringArray(ResourceIds.schedule_repeat_cz);
        }
        else if(locale.getLanguage().contains("fr"))
        {
            repeatText = context.getResources().getStringArray(ResourceIds.schedule_repeat_fr);
        }
        else if(locale.getLanguage().contains("de"))
        {
            repeatText = context.getResources().getStringArray(ResourceIds.schedule_repeat_de);
        }
        else if(locale.getLanguage().contains("it"))
        {
            repeatText = context.getResources().getStringArray(ResourceIds.schedule_repeat_it);
        }
        else if(locale.getLanguage().contains("ja"))
        {
            repeatText = context.getResources().getStringArray(ResourceIds.schedule_repeat_ja);
        }
        else if(locale.getLanguage().contains("ko"))
        {
            repeatText = context.getResources().getStringArray(ResourceIds.schedule_repeat_ko);
        }
        else if(locale.getLanguage().contains("es"))
        {
            repeatText = context.getResources().getStringArray(ResourceIds.schedule_repeat_es);
        }
        else if(locale.getLanguage().contains("pl"))
        {
            repeatText = context.getResources().getStringArray(ResourceIds.schedule_repeat_po);
        }
        else {
            repeatText = context.getResources().getStringArray(ResourceIds.schedule_repeat_en);
        }
        String repeatDescription = "";
        if ((repeat & ScheduledTaskMoshi.RepeatDay.SUNDAY.getValue()) != 0)
            repeatDescription = String.format("%s %s",repeatDescription, repeatText[0]);
        if ((repeat & ScheduledTaskMoshi.RepeatDay.MONDAY.getValue()) != 0)
            repeatDescription = String.format("%s %s",repeatDescription, repeatText[1]);
        if ((repeat & ScheduledTaskMoshi.RepeatDay.TUESDAY.getValue()) != 0)
            repeatDescription = String.format("%s %s",repeatDescription, repeatText[2]);
        if ((repeat & ScheduledTaskMoshi.RepeatDay.WEDNESDAY.getValue()) != 0)
            repeatDescription = String.format("%s %s",repeatDescription, repeatText[3]);
        if ((repeat & ScheduledTaskMoshi.RepeatDay.THURSDAY.getValue()) != 0)
            repeatDescription = String.format("%s %s",repeatDescription, repeatText[4]);
        if ((repeat & ScheduledTaskMoshi.RepeatDay.FRIDAY.getValue()) != 0)
            repeatDescription = String.format("%s %s",repeatDescription, repeatText[5]);
        if ((repeat & ScheduledTaskMoshi.RepeatDay.SATURDAY.getValue()) != 0)
            repeatDescription = String.format("%s %s",repeatDescription, repeatText[6]);
        return repeatDescription;
    }

    /**
     * Parses startDate with the Joda ISO parser. When parsing throws, the exception is logged and
     * null is returned, so callers must check for null.
     */
    public DateTime getStartDateTime() {
        DateTime startDateTime = null;
        try {
            DateTimeFormatter formatter = ISODateTimeFormat.dateTimeParser();
            startDateTime = formatter.parseDateTime(startDate);
        } catch (Exception e){
            Timber.e(e);
        }
        return startDateTime;
    }

    /**
     * Combines today's date from the current clock with the start's hour and minute in the default
     * time zone, with seconds and milliseconds set to zero. A start at 07:30 gives today at 07:30.
     * It needs a startDate that parses.
     */
    public DateTime getStartTimeOfToday(){
        DateTime startDateTime = null;
        try {
            DateTimeFormatter formatter = ISODateTimeFormat.dateTimeParser();
            startDateTime = formatter.parseDateTime(startDate);
        } catch (Exception e){
            Timber.e(e);
        }
        int iy = (new DateTime()).getYear();
        int im = (new DateTime()).getMonthOfYear();
        int id = (new DateTime()).getDayOfMonth();
        int sh=startDateTime.getHourOfDay();
        int sm=startDateTime.getMinuteOfHour();

        DateTime dt= new DateTime(iy, im, id, sh, sm);
        return dt;

    }

    /**
     * Formats the start date as year, month and day joined by dots, with month and day padded to
     * two digits, so month 3 and day 7 become 03 and 07. It relies on startDate parsing, because
     * getStartDateTime returns null otherwise.
     */
    public String getStartDateString() {
        LocalDateTime localDateTime = getStartDateTime().toLocalDateTime();
        int imonth = localDateTime.getMonthOfYear();
        int idayOfMonth = localDateTime.getDayOfMonth();
        String smonth = imonth < 10 ? "0" + imonth : "" + imonth;
        String sdayOfMonth = idayOfMonth < 10 ? "0" + idayOfMonth : "" + idayOfMonth;
        String startDateString = localDateTime.getYear() + ".";
        startDateString += smonth + ".";
        startDateString += sdayOfMonth;
        return startDateString;
    }

    /**
     * @return bitmask where each bit encodes one day of the week.
     */
    public int getRepeatBitmask() {
        // Adds 2 to the power i for each true entry i of getRepeatDays. Those entries come from
        // the same RepeatDay bits, so the result equals repeat & 0x7F. For example, repeat 0x41
        // gives 1 + 64 = 65.
        int bitmask = 0;
        boolean[] repeatDays = getRepeatDays();
        if (repeatDays[0])
            bitmask += 1;
        if (repeatDays[1])
            bitmask += 2;
        if (repeatDays[2])
            bitmask += 4;
        if (repeatDays[3])
            bitmask += 8;
        if (repeatDays[4])
            bitmask += 16;
        if (repeatDays[5])
            bitmask += 32;
        if (repeatDays[6])
            bitmask += 64;
        return bitmask;
    }

    /**
     * Expands repeat into seven booleans, index 0 for Sunday through 6 for Saturday; bits above
     * 0x40 are ignored.
     */
    public boolean[] getRepeatDays() {
        boolean[] repeatDays = new boolean[7];
        if ((repeat & ScheduledTaskMoshi.RepeatDay.SUNDAY.getValue()) != 0)
            repeatDays[0] = true;
        if ((repeat & ScheduledTaskMoshi.RepeatDay.MONDAY.getValue()) != 0)
            repeatDays[1] = true;
        if ((repeat & ScheduledTaskMoshi.RepeatDay.TUESDAY.getValue()) != 0)
            repeatDays[2] = true;
        if ((repeat & ScheduledTaskMoshi.RepeatDay.WEDNESDAY.getValue()) != 0)
            repeatDays[3] = true;
        if ((repeat & ScheduledTaskMoshi.RepeatDay.THURSDAY.getValue()) != 0)
            repeatDays[4] = true;
        if ((repeat & ScheduledTaskMoshi.RepeatDay.FRIDAY.getValue()) != 0)
            repeatDays[5] = true;
        if ((repeat & ScheduledTaskMoshi.RepeatDay.SATURDAY.getValue()) != 0)
            repeatDays[6] = true;
        return repeatDays;
    }

    /**
     * Joins the fields with semicolons, putting each name directly before its value with no
     * separator, as in repeat3;maxDuration60. The region state and info are left out.
     */
    @Override
    public String toString() {
        String s = "";
        s += "scheduledId" + scheduledId + ";";
        s += "task" + task + ";";
        s += "startDate" + startDate + ";";
        s += "enabled" + enabled + ";";
        s += "repeat" + repeat + ";";
        s += "maxDuration" + maxDuration + ";";
        s += "version" + version;
        return s;
    }

  /* ------------ PARCELABLE IMPLEMENTATION */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes three strings, the enabled byte, then repeat, maxDuration and version. The Parcel
        // constructor reads in this same order, so both must change together.
        dest.writeString(this.scheduledId);
        dest.writeString(this.task);
        dest.writeString(this.startDate);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.repeat);
        dest.writeInt(this.maxDuration);
        dest.writeInt(this.version);
    }

    public ScheduledTaskMoshi() {
    }


    /**
     * Each weekday owns one bit, so days combine with | and are tested with &. ONLY_ONCE has no
     * bit set and EVERYDAY, 0x7F, has all seven. valueLookup maps each byte value back to its
     * constant.
     */
    public enum RepeatDay {
        /**
         * Repeat days as bit flags.
         */
        ONLY_ONCE((byte) 0x0),
        SUNDAY((byte) 0x01),
        MONDAY((byte) 0x02),
        TUESDAY((byte) 0x04),
        WEDNESDAY((byte) 0x8),
        THURSDAY((byte) 0x10),
        FRIDAY((byte) (0x20)),
        SATURDAY((byte) 0x40),
        EVERYDAY((byte) 0x7F);


        private static SparseArray<RepeatDay> valueLookup = new SparseArray<>();

        static {
            for (final RepeatDay v : values()) {
                valueLookup.put(v.getValue(), v);
            }
        }

        private final byte value;
        RepeatDay(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * Possible states of a scheduled task regarding its regions.
     */
    @Keep
    public enum ScheduleTaskRegionState {
        /**
         * Schedule is valid. This is default value.
         */
        Valid,
        /**
         * Schedule is invalid.
         */
        Invalid,
        /**
         * Schedule is partially valid.
         */
        PartialValidity;
    }

    protected ScheduledTaskMoshi(Parcel in) {
        this.scheduledId = in.readString();
        this.task = in.readString();
        this.startDate = in.readString();
        // Any non-zero byte counts as enabled, matching the 1 or 0 that writeToParcel writes.
        this.enabled = in.readByte() != 0;
        this.repeat = in.readInt();
        this.maxDuration = in.readInt();
        this.version = in.readInt();
    }

    /**
     * Gives the same dotted, zero-padded year.month.day form as getStartDateString, for a
     * java.util.Date converted through the default time zone.
     */
    public String formatDate(Date d)
    {
        LocalDateTime localDateTime = (new DateTime(d)).toLocalDateTime();
        int imonth = localDateTime.getMonthOfYear();
        int idayOfMonth = localDateTime.getDayOfMonth();
        String smonth = imonth < 10 ? "0" + imonth : "" + imonth;
        String sdayOfMonth = idayOfMonth < 10 ? "0" + idayOfMonth : "" + idayOfMonth;
        String startDateString = localDateTime.getYear() + ".";
        startDateString += smonth + ".";
        startDateString += sdayOfMonth;
        return startDateString;
    }

    /**
     * Formats the parsed start as a 24-hour time, so hour 9 and minute 5 give 09:05.
     */
    public String getStartTimeString(){
        return getStartDateTime().toString("HH:mm");
    }

    /**
     * Rebuilds repeat from seven booleans in Sunday-to-Saturday order, clearing the old bits
     * first, and is the inverse of getRepeatDays. The array needs at least seven entries, and all
     * false gives 0, the ONLY_ONCE value.
     */
    public void setRepeatDays(boolean[] repeatDays) {
        repeat = 0;
        if (repeatDays[0])
            repeat |= ScheduledTaskMoshi.RepeatDay.SUNDAY.getValue();
        if (repeatDays[1])
            repeat |= ScheduledTaskMoshi.RepeatDay.MONDAY.getValue();
        if (repeatDays[2])
            repeat |= ScheduledTaskMoshi.RepeatDay.TUESDAY.getValue();
        if (repeatDays[3])
            repeat |= ScheduledTaskMoshi.RepeatDay.WEDNESDAY.getValue();
        if (repeatDays[4])
            repeat |= ScheduledTaskMoshi.RepeatDay.THURSDAY.getValue();
        if (repeatDays[5])
            repeat |= ScheduledTaskMoshi.RepeatDay.FRIDAY.getValue();
        if (repeatDays[6])
            repeat |= ScheduledTaskMoshi.RepeatDay.SATURDAY.getValue();
    }

    public void setEnabled(boolean taskEnabled) {
        enabled = taskEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Picks the locale and string array as getRepeatDescription does, but from the duration
     * arrays, and returns one entry. Index 0 to 3 stands for 30, 60, 90 and 120 minutes, and index
     * 4 for 360 or any other count. For maxDuration 45, fromMinutes returns null and the text is
     * entry 4. Each array needs at least five entries.
     */
    public String getDurationText(Context context,boolean isEng)
    {
        int language = PrefsHelper.getIntPref(context, "CURRENT_LANGUAGE", LANGUAGE_DEFAULT);
        Locale locale;
       if (language == LANGUAGE_CHINESE)
        {
            if (isEng)
                locale = Locale.ENGLISH;
            else
                locale = Locale.CHINA;
        }
        else if (language == LANGUAGE_CZECH)
            locale = new Locale("CS");
        else if (language == LANGUAGE_ENGLISH)
            locale = Locale.ENGLISH;
        else if (language == LANGUAGE_FRENCH)
            locale = Locale.FRENCH;
        else if (language == LANGUAGE_GERMAN)
            locale = Locale.GERMAN;
        else if (language == LANGUAGE_ITALIAN)
            locale = Locale.ITALIAN;
        else if (language == LANGUAGE_JAPANESE)
            locale = Locale.JAPANESE;
        else if (language == LANGUAGE_KOREAN)
            locale = Locale.KOREAN;
        else if (language == LANGUAGE_SPANISH)
            locale = new Locale("ES");
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
        }
        String[] repeatText;
        if(locale.getLanguage().contains("en"))
        {
            repeatText = context.getResources().getStringArray(ResourceIds.schedule_duration);
        }
        else if(locale.getLanguage().contains("zh"))
        {
            repeatText = context.getResources().getStringArray(ResourceIds.schedule_duration_cn);
        }
        else if(locale.getLanguage().contains("cs"))
        {
            repeatText = context.getResources().getStringArray(ResourceIds.schedule_duration_cz);
        }
        else if(locale.getLanguage().contains("fr"))
        {
            repeatText = context.getResources().getStringArray(ResourceIds.schedule_duration_fr);
        }
        else if(locale.getLanguage().contains("de"))
        {
            repeatText = context.getResources().getStringArray(ResourceIds.schedule_duration_de);
        }
        else if(locale.getLanguage().contains("it"))
        {
            repeatText = context.getResources().getStringArray(ResourceIds.schedule_duration_it);
        }
        else if(locale.getLanguage().contains("ja"))
        {
            repeatText = context.getResources().getStringArray(ResourceIds.schedule_duration_ja);
        }
        else if(locale.getLanguage().contains("ko"))
        {
            repeatText = context.getResources().getStringArray(ResourceIds.schedule_duration_ko);
        }
        else if(locale.getLanguage().contains("es"))
        {
            repeatText = context.getResources().getStringArray(ResourceIds.schedule_duration_es);
        }
        else if(locale.getLanguage().contains("pl"))
        {
            repeatText = context.getResources().getStringArray(ResourceIds.schedule_duration_po);
        }
        else {
            repeatText = context.getResources().getStringArray(ResourceIds.schedule_duration);
        }
        String durationDescription = "";
        // Only an exact minute count finds a constant; a near value such as 61 does not round to
        // AN_HOUR.
        TaskDuration duration = ScheduledTaskMoshi.TaskDuration.fromMinutes(maxDuration);
        // unknown durations are shown as unlimited
        if (duration == null)
            duration = TaskDuration.UNLIMITED;
        switch (duration)
        {
            case HALF_AN_HOUR:
                durationDescription = repeatText[0];
                break;
            case AN_HOUR:
                durationDescription = repeatText[1];
                break;

            case AN_HOUR_AND_A_HALF:
                durationDescription = repeatText[2];
                break;

            case TWO_HOURS:
                durationDescription = repeatText[3];
                break;

            case UNLIMITED:
                durationDescription = repeatText[4];
                break;

            default:
                durationDescription = repeatText[4]; // unlimited
                break;

        }

        return durationDescription;
    }

    /**
     * Android uses this to rebuild tasks from a parcel through the protected constructor.
     */
    public static final Creator<ScheduledTaskMoshi> CREATOR = new Creator<ScheduledTaskMoshi>() {
        @Override
        public ScheduledTaskMoshi createFromParcel(Parcel source) {
            return new ScheduledTaskMoshi(source);
        }

        @Override
        public ScheduledTaskMoshi[] newArray(int size) {
            return new ScheduledTaskMoshi[size];
        }
    };
}
