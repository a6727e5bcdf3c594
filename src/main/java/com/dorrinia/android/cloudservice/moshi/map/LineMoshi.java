/*
 * Holds a line segment read from JSON as two PointFMoshi end points, and makes it Parcelable by
 * passing each point to PointFMoshi's own parcelling.
 */
package com.dorrinia.android.cloudservice.moshi.map;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;
import com.squareup.moshi.Json;

public final class LineMoshi extends BaseMoshi implements Parcelable {
    public LineMoshi() {

    }

    @Json(name = "start_point")
    @Keep
    public PointFMoshi startPoint;

    @Json(name = "end_point")
    @Keep
    public PointFMoshi endPoint;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Start is written before end, and the Parcel constructor reads them in that order with
        // PointFMoshi's class loader; a null point is written and read back as null.
        dest.writeParcelable(startPoint, flags);
        dest.writeParcelable(endPoint, flags);
    }

    protected LineMoshi(Parcel in) {
        this.startPoint = in.readParcelable(PointFMoshi.class.getClassLoader());
        this.endPoint = in.readParcelable(PointFMoshi.class.getClassLoader());
    }

    public static final Creator<LineMoshi> CREATOR = new Creator<LineMoshi>() {
        @Override
        public LineMoshi createFromParcel(Parcel source) {
            return new LineMoshi(source);
        }

        @Override
        public LineMoshi[] newArray(int size) {
            return new LineMoshi[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
