/*
 * Holds one point as x and y floats read from JSON and makes it Parcelable, so that LineMoshi can
 * parcel its end points.
 */
package com.dorrinia.android.cloudservice.moshi.map;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;
import com.squareup.moshi.Json;

public final class PointFMoshi extends BaseMoshi implements Parcelable {
    public PointFMoshi() {

    }

    @Json(name = "x")
    @Keep
    public float x;

    @Json(name = "y")
    @Keep
    public float y;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
    }

    protected PointFMoshi(Parcel in) {
        this.x = in.readFloat();
        this.y = in.readFloat();
    }

    public static final Parcelable.Creator<PointFMoshi> CREATOR = new Parcelable.Creator<PointFMoshi>() {
        @Override
        public PointFMoshi createFromParcel(Parcel source) {
            return new PointFMoshi(source);
        }

        @Override
        public PointFMoshi[] newArray(int size) {
            return new PointFMoshi[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
