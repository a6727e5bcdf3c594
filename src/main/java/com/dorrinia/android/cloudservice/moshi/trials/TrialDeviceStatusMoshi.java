/*
 * Carries a user's trial status for a device, namely an expiration text, three flags and the
 * granted authorities, mapped from JSON and passed between Android components as a Parcelable,
 * with writeToParcel and the Parcel constructor sharing one field order.
 */
package com.dorrinia.android.cloudservice.moshi.trials;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;
import com.squareup.moshi.Json;

import java.util.List;

public class TrialDeviceStatusMoshi extends BaseMoshi implements Parcelable {

    @Json(name = "expiration")
    @Keep
    public String expiration;

    @Json(name = "is_device_user")
    @Keep
    public boolean is_device_user;

    @Json(name = "is_trial")
    @Keep
    public boolean is_trial;

    @Json(name = "is_expired")
    @Keep
    public boolean is_expired;

    @Json(name = "authorities")
    @Keep
    public List<String> authorities;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.expiration);
        // Each boolean is stored as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.is_device_user ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_trial ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_expired ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.authorities);
    }

    /**
     * Reads expiration, the three flags and authorities in write order; an authorities list
     * written as null comes back null.
     */
    protected TrialDeviceStatusMoshi(Parcel in) {
        this.expiration = in.readString();
        this.is_device_user = in.readByte() != 0;
        this.is_trial = in.readByte() != 0;
        this.is_expired = in.readByte() != 0;
        this.authorities = in.createStringArrayList();
    }

    public static final Parcelable.Creator<TrialDeviceStatusMoshi> CREATOR = new Parcelable.Creator<TrialDeviceStatusMoshi>() {
        @Override
        public TrialDeviceStatusMoshi createFromParcel(Parcel source) {
            return new TrialDeviceStatusMoshi(source);
        }

        @Override
        public TrialDeviceStatusMoshi[] newArray(int size) {
            return new TrialDeviceStatusMoshi[size];
        }
    };
}
