/*
 * Describes one map as read from JSON: identifiers and checksum, numeric geometry fields, a list
 * of LineMoshi walls, string arrays for areas and forbidden areas, and a PoseMoshi dock pose. It
 * is Parcelable, and the nested walls and dock pose go through their own parcelling.
 */
package com.dorrinia.android.cloudservice.moshi.map;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;
import com.dorrinia.android.cloudservice.moshi.device.PoseMoshi;
import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.List;

public final class MapMoshi extends BaseMoshi implements Parcelable {
    @Json(name = "map_id")
    @Keep
    public String mapId;

    @Json(name = "kind")
    @Keep
    public String mapKind;

    @Json(name = "type")
    @Keep
    public String mapType;

    @Json(name = "resource_key")
    @Keep
    public String resourceKey;

    @Json(name = "checksum")
    @Keep
    public String checksum;

    /**
     * The int and float fields keep 0 when their JSON keys are absent, because Moshi assigns only
     * the keys it finds.
     */
    @Json(name = "size")
    @Keep
    public int size;

    @Json(name = "created")
    @Keep
    public String created;

    @Json(name = "last_updated")
    @Keep
    public String lastUpdated;

    @Json(name = "realX")
    @Keep
    public float realX;

    @Json(name = "realY")
    @Keep
    public float realY;

    @Json(name = "resolutionX")
    @Keep
    public float resolutionX;

    @Json(name = "resolutionY")
    @Keep
    public float resolutionY;

    @Json(name = "dimensionX")
    @Keep
    public int dimensionX;

    @Json(name = "dimensionY")
    @Keep
    public int dimensionY;

    @Json(name = "v_walls")
    @Keep
    public List<LineMoshi> walls;

    @Json(name = "v_areas")
    @Keep
    public String[] areas;

    @Json(name = "v_forbidden_areas")
    @Keep
    public String[] forbiddenAreas;

    @Json(name = "dock_pose")
    @Keep
    public PoseMoshi dockPose;

    public MapMoshi() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mapId);
        dest.writeString(mapKind);
        dest.writeString(mapType);
        dest.writeInt(size);
        dest.writeString(resourceKey);
        dest.writeString(checksum);
        dest.writeFloat(realX);
        dest.writeFloat(realY);
        dest.writeFloat(resolutionX);
        dest.writeFloat(resolutionY);
        dest.writeInt(dimensionX);
        dest.writeInt(dimensionY);
        dest.writeList(walls);
        dest.writeString(created);
        dest.writeString(lastUpdated);
        dest.writeParcelable(dockPose, flags);
        dest.writeStringArray(areas);
        dest.writeStringArray(forbiddenAreas);
    }

    protected MapMoshi(Parcel in) {
        this.mapId = in.readString();
        this.mapKind = in.readString();
        this.mapType = in.readString();
        this.size = in.readInt();
        this.resourceKey = in.readString();
        this.checksum = in.readString();
        this.realX = in.readFloat();
        this.realY = in.readFloat();
        this.resolutionX = in.readFloat();
        this.resolutionY = in.readFloat();
        this.dimensionX = in.readInt();
        this.dimensionY = in.readInt();
        // The list is created before readList fills it, so walls is non-null after unparcelling
        // even if it was null when written.
        this.walls = new ArrayList<LineMoshi>();
        // LineMoshi's class loader lets readList rebuild each wall through LineMoshi.CREATOR.
        in.readList(walls, LineMoshi.class.getClassLoader());
        this.created = in.readString();
        this.lastUpdated = in.readString();
        this.dockPose = in.readParcelable(PoseMoshi.class.getClassLoader());
        // createStringArray returns a new array, or null, matching what writeStringArray wrote.
        this.areas = in.createStringArray();
        this.forbiddenAreas = in.createStringArray();
    }

    public static final Creator<MapMoshi> CREATOR = new Creator<MapMoshi>() {
        @Override
        public MapMoshi createFromParcel(Parcel source) {
            return new MapMoshi(source);
        }

        @Override
        public MapMoshi[] newArray(int size) {
            return new MapMoshi[size];
        }
    };
}
