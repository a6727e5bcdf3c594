/*
 * Holds one sweep result decoded by Moshi from JSON keys such as explorer_map and heat_maps, and
 * carries it between Android components as a Parcelable. Map metadata, heat maps, the robot track
 * and the dock pose are nested objects, so parcelling recurses into their own writeToParcel
 * methods, and getRobotrackPoints hands callers the track as a point list.
 */
package com.dorrinia.android.cloudservice.moshi.device;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;
import com.dorrinia.android.cloudservice.moshi.map.HeatMapMoshi;
import com.dorrinia.android.cloudservice.moshi.map.MapMoshi;
import com.dorrinia.android.slamwarelite.PointF;
import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.List;

public class SweepResultMoshi extends BaseMoshi implements Parcelable {
    /**
     * Transient, so Moshi neither reads nor writes it, and writeToParcel leaves it out; it stays
     * null until setBytes is called and is lost in a parcel round trip.
     */
    private transient byte[] bytes;

    @Json(name = "explorer_map")
    @Keep
    public MapMoshi exploreMapMetadata;

    @Json(name = "sweeper_map")
    @Keep
    public MapMoshi sweeperMapMetadata;

    @Json(name = "sweeper_data")
    @Keep
    public String sweeperData;

    @Json(name = "heat_maps")
    @Keep
    public List<HeatMapMoshi> heatMapMetadata;

    @Json(name = "robotrack")
    @Keep
    public RoboTrackPathPointMoshi robotrack;

    @Json(name = "sweep_regions")
    @Keep
    public Object[] sweepRegions;

    @Json(name = "dock_pose")
    @Keep
    public PoseMoshi dockPose;

    public SweepResultMoshi() {

    }

    public byte[] getBytes() {
        return bytes;
    }

    /**
     * Returns null, not an empty list, when there is no track object or its robotrack field is
     * null; otherwise the list comes from RoboTrackPathPointMoshi.getPointList.
     */
    public List<PointF> getRobotrackPoints() {
        List<PointF> points = null;
        if (robotrack != null && robotrack.robotrack != null) {
            points = robotrack.getPointList();
        }
        return points;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(exploreMapMetadata, flags);
        dest.writeParcelable(sweeperMapMetadata, flags);
        dest.writeString(sweeperData);
        dest.writeList(heatMapMetadata);
        dest.writeParcelable(robotrack, flags);
        dest.writeParcelable(dockPose, flags);
    }

    protected SweepResultMoshi(Parcel in) {
        exploreMapMetadata = in.readParcelable(MapMoshi.class.getClassLoader());
        sweeperMapMetadata = in.readParcelable(MapMoshi.class.getClassLoader());
        sweeperData = in.readString();
        // A fresh list is created before readList fills it, so heatMapMetadata is non-null after
        // unparcelling even if it was null when written.
        heatMapMetadata = new ArrayList<HeatMapMoshi>();
        in.readList(heatMapMetadata, HeatMapMoshi.class.getClassLoader());
        robotrack = in.readParcelable(RoboTrackPathPointMoshi.class.getClassLoader());
        dockPose = in.readParcelable(PoseMoshi.class.getClassLoader());
    }

    public static final Creator<SweepResultMoshi> CREATOR = new Creator<SweepResultMoshi>() {
        @Override
        public SweepResultMoshi createFromParcel(Parcel source) {
            return new SweepResultMoshi(source);
        }

        @Override
        public SweepResultMoshi[] newArray(int size) {
            return new SweepResultMoshi[size];
        }
    };

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
