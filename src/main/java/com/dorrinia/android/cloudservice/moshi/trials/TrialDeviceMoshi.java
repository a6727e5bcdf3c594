/*
 * Holds a device's trial settings, namely start and end minute of day, expiration minutes, maximum
 * trial users and authorities, as private JSON-mapped fields reached through getters and setters.
 * The same five fields pass through the Parcel in a fixed order that writeToParcel and the Parcel
 * constructor must keep identical. The public no-argument constructor gives an instance with zero
 * ints and null authorities, which callers fill through the setters.
 */
package com.dorrinia.android.cloudservice.moshi.trials;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;
import com.squareup.moshi.Json;

import java.util.List;

public class TrialDeviceMoshi extends BaseMoshi implements Parcelable {

    /**
     * Private with accessors, unlike the public fields of the other trial types; Moshi reads the
     * annotations on the fields themselves.
     */
    @Json(name = "start_minute_of_day")
    @Keep
    private int startMinuteOfDay;

    @Json(name = "end_minute_of_day")
    @Keep
    private int endMinuteOfDay;

    @Json(name = "expiration_in_minutes")
    @Keep
    private int expirationMinutes;

    @Json(name = "max_trial_users")
    @Keep
    private int maxTrialUsers;

    @Json(name = "authorities")
    @Keep
    private List<String> authorities;

    public TrialDeviceMoshi() {
    }

    public void setEndMinuteOfDay(int endMinuteOfDay) {
        this.endMinuteOfDay = endMinuteOfDay;
    }

    public int getEndMinuteOfDay() {
        return endMinuteOfDay;
    }

    public int getExpirationMinutes() {
        return expirationMinutes;
    }

    public void setStartMinuteOfDay(int startMinuteOfDay) {
        this.startMinuteOfDay = startMinuteOfDay;
    }

    public int getStartMinuteOfDay() {
        return startMinuteOfDay;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.startMinuteOfDay);
        dest.writeInt(this.endMinuteOfDay);
        dest.writeInt(this.expirationMinutes);
        dest.writeInt(this.maxTrialUsers);
        dest.writeStringList(this.authorities);
    }

    /**
     * Mirrors writeToParcel: start, end, expiration, max users, then authorities; reordering
     * either side misassigns every later value.
     */
    protected TrialDeviceMoshi(Parcel in) {
        this.startMinuteOfDay = in.readInt();
        this.endMinuteOfDay = in.readInt();
        this.expirationMinutes = in.readInt();
        this.maxTrialUsers = in.readInt();
        this.authorities = in.createStringArrayList();
    }

    public static final Parcelable.Creator<TrialDeviceMoshi> CREATOR = new Parcelable.Creator<TrialDeviceMoshi>() {
        @Override
        public TrialDeviceMoshi createFromParcel(Parcel source) {
            return new TrialDeviceMoshi(source);
        }

        @Override
        public TrialDeviceMoshi[] newArray(int size) {
            return new TrialDeviceMoshi[size];
        }
    };

    public List<String> getAuthorities() {
        return authorities;
    }

    public void setExpirationMinutes(int expirationMinutes) {
        this.expirationMinutes = expirationMinutes;
    }

    public void setMaxTrialUsers(int maxTrialUsers) {
        this.maxTrialUsers = maxTrialUsers;
    }

    public int getMaxTrialUsers() {
        return maxTrialUsers;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getAuthorities and writeToParcel.
     */
    public void setAuthorities(List<String> authorities) {
        this.authorities = authorities;
    }
}
