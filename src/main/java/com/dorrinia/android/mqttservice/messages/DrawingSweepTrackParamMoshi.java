/*
 * Receives the parameter block of a drawing-sweep track message. Its track field holds the point
 * lists as a JSON string. getTrack parses that string back into lists of PointF, reversing the
 * encoding that DrawingSweepParamMoshi.setTrack produces.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.dorrinia.android.slamwarelite.PointF;
import com.squareup.moshi.Json;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 绘扫日志
 */
public class DrawingSweepTrackParamMoshi {

    /**
     * 序列value
     */
    @Json(name = "index")
    @Keep
    public int index;


    /**
     * 是否是添加轨迹
     * 0表示不添加
     * 1表示添加
     */
    @Json(name = "add_mode")
    @Keep
    public int add_mode;

    /**
     * 总大小
     */
    @Json(name = "size")
    @Keep
    public int size;
    /**
     * 轨迹点
     */
    @Json(name = "track")
    @Keep
    public String track;


    /**
     * Returns null in three cases: track is null, the string parses to null, or Moshi throws an
     * IOException. Otherwise each inner list becomes a list of PointF built from the first two
     * numbers of each point. Polylines that end up empty are left out, so the result never holds
     * an empty inner list.
     */
    @Keep
    public List<List<PointF>> getTrack() {
        List<List<PointF>> list = new ArrayList<>();
        JsonAdapter<List<List<List<Double>>>> jsonAdapter = new Moshi.Builder().build()
                .adapter(Types.newParameterizedType(List.class, List.class, Double[].class));

        try {
            List<List<List<Double>>> pointsList = track == null ? null : jsonAdapter.fromJson(track);
            if (pointsList == null) {
                return null;
            }
            for (List<List<Double>> points: pointsList) {
                List<PointF> list_item = new ArrayList<>();
                for (List<Double> point: points) {
                    list_item.add(new PointF(point.get(0).floatValue(), point.get(1).floatValue()));
                }
                if (list_item.size() > 0) {
                    list.add(list_item);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            list = null;
        }

        return list;
    }



}
