/*
 * Holds a pose of six floats, three position values plus yaw, roll and pitch. Moshi reads it from
 * JSON, and it passes between Android components as a Parcelable.
 */
package com.dorrinia.android.cloudservice.moshi.device;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public final class PoseMoshi implements Parcelable {

    @Keep
    @Json(name = "x")
    public float x;

    @Keep
    @Json(name = "y")
    public float y;

    @Keep
    @Json(name = "z")
    public float z;

    @Keep
    @Json(name = "yaw")
    public float yaw;

    @Keep
    @Json(name = "roll")
    public float roll;

    @Keep
    @Json(name = "pitch")
    public float pitch;

    public PoseMoshi() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the six floats in a fixed order: x, y, z, yaw, roll, pitch. The Parcel constructor
     * reads them back in that same order, so both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
        dest.writeFloat(this.z);
        dest.writeFloat(this.yaw);
        dest.writeFloat(this.roll);
        dest.writeFloat(this.pitch);
    }

    protected PoseMoshi(Parcel in) {
        this.x = in.readFloat();
        this.y = in.readFloat();
        this.z = in.readFloat();
        this.yaw = in.readFloat();
        this.roll = in.readFloat();
        this.pitch = in.readFloat();
    }

    /**
     * Lets Android rebuild single poses and arrays of poses from a parcel.
     */
    public static final Creator<PoseMoshi> CREATOR = new Creator<PoseMoshi>() {
        @Override
        public PoseMoshi createFromParcel(Parcel source) {
            return new PoseMoshi(source);
        }

        @Override
        public PoseMoshi[] newArray(int size) {
            return new PoseMoshi[size];
        }
    };
}
