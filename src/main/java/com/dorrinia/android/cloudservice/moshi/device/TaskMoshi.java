/*
 * Describes one device task as read from JSON, with its result field holding a Base64 string whose
 * decoded text is the JSON of a SweepResultMoshi. getSweepResult decodes and caches that object
 * lazily. formatStartedDate and formatStartedTime parse startedTime and shift it, through
 * toAdjustedDateTime, into the time zone offset saved in preferences. The task is Parcelable over
 * its nine string fields.
 */
package com.dorrinia.android.cloudservice.moshi.device;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.util.Base64;

import app.net.http.PrefsHelper;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;
import com.squareup.moshi.Json;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.format.ISODateTimeFormat;

public final class TaskMoshi extends BaseMoshi implements Parcelable {

    @Json(name = "created")
    @Keep
    public String created;

    @Json(name = "task_id")
    @Keep
    public String taskId;

    @Json(name = "task")
    @Keep
    public String task;

    @Json(name = "status")
    @Keep
    public String status;

    @Json(name = "type")
    @Keep
    public String type;

    @Json(name = "result")
    @Keep
    public String result;

    @Json(name = "started_time")
    @Keep
    public String startedTime;

    @Json(name = "finished_time")
    @Keep
    public String finishedTime;

    @Json(name = "last_updated")
    @Keep
    public String lastUpdated;

    /**
     * Cache for getSweepResult; it is transient so Moshi ignores it, and it is not parcelled, so
     * an unparcelled copy decodes result again on its first call.
     */
    private transient SweepResultMoshi sweepResult;

    public TaskMoshi() {

    }

    public SweepResultMoshi getSweepResult() {
        // This check runs before the cache is consulted, so setting result to null or empty makes
        // later calls return null even after a successful decode.
        if (result == null || result.isEmpty()) {
            return null;
        }

        if (sweepResult != null) {
            return sweepResult;
        }
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<SweepResultMoshi> jsonAdapter = moshi.adapter(SweepResultMoshi.class);
        // The decoded bytes become a String in the platform default charset before Moshi parses
        // them.
        String resJson =
                new String(Base64.decode(result, Base64.DEFAULT));
        try {
            sweepResult = jsonAdapter.fromJson(resJson);
            return sweepResult;
        } catch (IOException | JsonDataException e) {
            return null;
        }
    }

    /**
     * The heading of a clean-history row: the start as "year.MM.dd HH:mm", from formatStartedDate
     * and formatStartedTime.
     */
    public String getSweepResult(Context context) {
        return formatStartedDate(context) + " " + formatStartedTime(context);
    }

    public String formatStartedTime(Context context) {
        org.joda.time.format.DateTimeFormatter format = ISODateTimeFormat.dateTime();
        // ISODateTimeFormat.dateTime() expects the full ISO form with milliseconds and a zone
        // offset, with a time part such as T10:00:00.000Z.
        DateTime clientTime = DateTime.parse(startedTime, format);

        // Both offsets are raw offsets in milliseconds, without daylight saving. The preference
        // defaults to the device offset, so with nothing saved the shift is zero. For example, a
        // saved 28800000 (UTC+8) and a device offset of 3600000 (UTC+1) give a shift of 25200000
        // ms, so an instant the device would show as 10:00 is shown as 17:00.
        int userZoneOffset = PrefsHelper.getIntPref(context, "CURRENT_TIME_ZONE",
                TimeZone.getDefault().getRawOffset());
        int localZoneOffset = TimeZone.getDefault().getRawOffset();
        DateTime adjustedTime = toAdjustedDateTime(clientTime.toDate(),
                userZoneOffset, localZoneOffset);
        // The shifted instant is rendered in the DateTime's default zone, which after the shift
        // yields the wall clock of the saved zone.
        return adjustedTime.toLocalDateTime().toString("HH:mm");
    }

    /**
     * Repeats the parse and the offset shift of formatStartedTime, so the date and the time agree
     * even when the shift crosses midnight.
     */
    public String formatStartedDate(Context context) {
        org.joda.time.format.DateTimeFormatter format = ISODateTimeFormat.dateTime();
        DateTime clientTime = DateTime.parse(startedTime, format);
        int userZoneOffset = PrefsHelper.getIntPref(context, "CURRENT_TIME_ZONE",
                TimeZone.getDefault().getRawOffset());
        int localZoneOffset = TimeZone.getDefault().getRawOffset();
        DateTime adjustedTime = toAdjustedDateTime(clientTime.toDate(),
                userZoneOffset, localZoneOffset);
        LocalDateTime localTime = adjustedTime.toLocalDateTime();

        int month = localTime.getMonthOfYear();
        int dayOfMonth = localTime.getDayOfMonth();

        String text = localTime.getYear() + ".";
        // Month and day are zero-padded by hand and the year is not: month 3 and day 7 give the
        // year followed by ".03.07".
        if (month < 10) {
            text += "0" + localTime.getMonthOfYear() + ".";
        } else {
            text += localTime.getMonthOfYear() + ".";
        }
        if (dayOfMonth < 10) {
            text += "0" + localTime.getDayOfMonth();
        } else {
            text += localTime.getDayOfMonth();
        }

        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nine strings are written in a fixed order, with created near the end rather than first;
        // the Parcel constructor must read in exactly this order.
        dest.writeString(this.taskId);
        dest.writeString(this.task);
        dest.writeString(this.status);
        dest.writeString(this.type);
        dest.writeString(this.result);
        dest.writeString(this.startedTime);
        dest.writeString(this.finishedTime);
        dest.writeString(this.created);
        dest.writeString(this.lastUpdated);
    }

    protected TaskMoshi(Parcel in) {
        this.taskId = in.readString();
        this.task = in.readString();
        this.status = in.readString();
        this.type = in.readString();
        this.result = in.readString();
        this.startedTime = in.readString();
        this.finishedTime = in.readString();
        this.created = in.readString();
        this.lastUpdated = in.readString();
    }

    public static final Parcelable.Creator<TaskMoshi> CREATOR = new Parcelable.Creator<TaskMoshi>() {
        @Override
        public TaskMoshi createFromParcel(Parcel source) {
            return new TaskMoshi(source);
        }

        @Override
        public TaskMoshi[] newArray(int size) {
            return new TaskMoshi[size];
        }
    };

    /**
     *  Convert Date to adjusted time with user timezone
     */
    public static DateTime toAdjustedDateTime(java.util.Date serverUtcTime, int userTimezoneOffset,
                                              int localTimezoneOffset) {
        DateTime adartedDateTime = null;
        if (serverUtcTime != null) {
            // Adds the difference between the two offsets to the epoch milliseconds. A null date
            // returns null, though the callers here always pass a parsed date.
            long adjustedTimestamp = serverUtcTime.getTime()
                    + (long) (userTimezoneOffset - localTimezoneOffset);
            adartedDateTime = new DateTime(adjustedTimestamp);
        }
        return adartedDateTime;
    }
}
