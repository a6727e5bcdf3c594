/*
 * Holds one heat map read from JSON: its placement as top, left, width and height, a buffer
 * string, and a nested ResolutionMoshi with x and y floats. Both classes are Parcelable, and
 * writeToParcel passes the nested resolution to its own writeToParcel through writeParcelable.
 */
package com.dorrinia.android.cloudservice.moshi.map;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public final class HeatMapMoshi implements Parcelable {
    @Json(name = "resolution")
    @Keep
    public ResolutionMoshi resolution;

    /**
     * The int fields stay 0 when their JSON keys are absent.
     */
    @Json(name = "top")
    @Keep
    public int top;

    @Json(name = "left")
    @Keep
    public int left;

    @Json(name = "width")
    @Keep
    public int width;

    @Json(name = "height")
    @Keep
    public int height;

    @Json(name = "buffer")
    @Keep
    public String buffer;

    public HeatMapMoshi() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes resolution, then four ints, then buffer; the Parcel constructor reads in the same
        // order, and a change to one must be mirrored in the other.
        dest.writeParcelable(this.resolution, flags);
        dest.writeInt(this.top);
        dest.writeInt(this.left);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.buffer);
    }

    protected HeatMapMoshi(Parcel in) {
        // The ResolutionMoshi class loader lets readParcelable find that nested type's CREATOR.
        this.resolution = in.readParcelable(ResolutionMoshi.class.getClassLoader());
        this.top = in.readInt();
        this.left = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.buffer = in.readString();
    }

    public static final Parcelable.Creator<HeatMapMoshi> CREATOR = new Parcelable.Creator<HeatMapMoshi>() {
        @Override
        public HeatMapMoshi createFromParcel(Parcel source) {
            return new HeatMapMoshi(source);
        }

        @Override
        public HeatMapMoshi[] newArray(int size) {
            return new HeatMapMoshi[size];
        }
    };

    /**
     * Two floats with no further logic, parcelled as x then y.
     */
    public static final class ResolutionMoshi implements Parcelable {
        @Json(name = "x")
        @Keep
        public float x;

        @Json(name = "y")
        @Keep
        public float y;

        public ResolutionMoshi() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(this.x);
            dest.writeFloat(this.y);
        }

        protected ResolutionMoshi(Parcel in) {
            this.x = in.readFloat();
            this.y = in.readFloat();
        }

        public static final Parcelable.Creator<ResolutionMoshi> CREATOR = new Parcelable.Creator<ResolutionMoshi>() {
            @Override
            public ResolutionMoshi createFromParcel(Parcel source) {
                return new ResolutionMoshi(source);
            }

            @Override
            public ResolutionMoshi[] newArray(int size) {
                return new ResolutionMoshi[size];
            }
        };
    }
}
