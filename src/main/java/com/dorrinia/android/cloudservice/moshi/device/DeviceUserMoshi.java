/*
 * Holds one user entry of a device, read by Moshi from JSON keys such as user_id and owner, and
 * passed between Android components as a Parcelable. The parcel carries no field names, so
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.dorrinia.android.cloudservice.moshi.device;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;
import com.squareup.moshi.Json;

public class DeviceUserMoshi extends BaseMoshi implements Parcelable {

    @Keep
    @Json(name = "user_id")
    public String userId;

    @Keep
    @Json(name = "account")
    public String account;

    @Keep
    @Json(name = "display_name")
    public String displayName;

    @Keep
    @Json(name = "email")
    public String email;

    @Keep
    @Json(name = "phone")
    public String phone;

    @Keep
    @Json(name = "icon")
    public String icon;

    /**
     * Sent through the parcel as a single byte, 1 for true and 0 for false; on reading, any
     * non-zero byte counts as true.
     */
    @Keep
    @Json(name = "owner")
    public boolean owner;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.account);
        dest.writeString(this.displayName);
        dest.writeString(this.email);
        dest.writeString(this.phone);
        dest.writeString(this.icon);
        dest.writeByte((byte) (this.owner ? 1 : 0));
    }

    public DeviceUserMoshi() {
    }

    /**
     * Reads the seven fields back in the exact order writeToParcel wrote them, so a change to
     * either method's order must be made in both.
     */
    protected DeviceUserMoshi(Parcel in) {
        this.userId = in.readString();
        this.account = in.readString();
        this.displayName = in.readString();
        this.email = in.readString();
        this.phone = in.readString();
        this.icon = in.readString();
        this.owner = in.readByte() != 0;
    }

    /**
     * Android uses this creator to rebuild instances from a parcel and to allocate arrays of them.
     */
    public static final Parcelable.Creator<DeviceUserMoshi> CREATOR = new Parcelable.Creator<DeviceUserMoshi>() {
        @Override
        public DeviceUserMoshi createFromParcel(Parcel source) {
            return new DeviceUserMoshi(source);
        }

        @Override
        public DeviceUserMoshi[] newArray(int size) {
            return new DeviceUserMoshi[size];
        }
    };

}
