/*
 * Holds a path received as JSON under path_points, as a list of number lists, and turns it into
 * PointF objects. The raw nested lists are what travel through a Parcel.
 */
package com.dorrinia.android.cloudservice.moshi.device;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.dorrinia.android.slamwarelite.PointF;
import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.List;

public class RoboTrackPathPointMoshi implements Parcelable {

    @Keep
    @Json(name = "path_points")
    public List<List<Float>> robotrack;

    public RoboTrackPathPointMoshi() {
    }

    /**
     * Takes the first two numbers of each inner list as x and y, ignores any further numbers and
     * skips lists with fewer than two. For example, [[1,2,5],[3]] gives a single point (1,2). It
     * needs robotrack to be set before it is called.
     */
    public List<PointF> getPointList() {
        ArrayList<PointF> pointFArrayList = new ArrayList<>();
        for (List<Float> pathPointF : robotrack) {
            if (pathPointF.size() >= 2) {
                pointFArrayList.add(new PointF(pathPointF.get(0), pathPointF.get(1)));
            }
        }
        return pointFArrayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.robotrack);
    }

    /**
     * Fills a fresh list from the parcel, using the class loader of List to resolve the stored
     * inner lists.
     */
    protected RoboTrackPathPointMoshi(Parcel in) {
        this.robotrack = new ArrayList<List<Float>>();
        in.readList(this.robotrack, List.class.getClassLoader());
    }

    public static final Parcelable.Creator<RoboTrackPathPointMoshi> CREATOR = new Parcelable.Creator<RoboTrackPathPointMoshi>() {
        @Override
        public RoboTrackPathPointMoshi createFromParcel(Parcel source) {
            return new RoboTrackPathPointMoshi(source);
        }

        @Override
        public RoboTrackPathPointMoshi[] newArray(int size) {
            return new RoboTrackPathPointMoshi[size];
        }
    };
}
