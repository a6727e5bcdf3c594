/*
 * Builds the parameter block of a drawing-sweep log message. The counters and flags go out as
 * plain ints, while the point track is first turned into a JSON string and stored in track. Each
 * instance carries its own random uuid and the time it was created.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.dorrinia.android.slamwarelite.PointF;
import com.squareup.moshi.Json;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 绘扫日志
 */
public class DrawingSweepParamMoshi {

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
     * 个数
     */
    @Json(name = "count")
    @Keep
    public int count;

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
     * 时间戳
     */
    @Json(name = "timestamp")
    @Keep
    public String timestamp;


    @Json(name = "uuid")
    @Keep
    public String uuid = UUID.randomUUID().toString();


    public DrawingSweepParamMoshi() {
        // Formats the creation time in UTC with a numeric zone offset, so the value always ends in
        // +0000.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        timestamp = format.format(new Date(System.currentTimeMillis()));
    }


    /**
     * Encodes each polyline as a list of [x, y] pairs and serializes the outer list with a newly
     * built Moshi adapter. Empty inner lists are dropped, so [[], [(1, 2)]] becomes [[[1.0,2.0]]].
     * Any exception, including one caused by a null source, leaves track as an empty string.
     */
    @Keep
    public void setTrack(List<List<PointF>> source) {
        JsonAdapter<List<List<Float[]>>> jsonAdapter = new Moshi.Builder()
                .build()
                .adapter(Types.newParameterizedType(List.class, List.class, Float[].class));

        List<List<Float[]>> destination = new ArrayList<>();

        try {
            for (List<PointF> list: source) {
                List<Float[]> result  = new ArrayList<>();
                for (PointF p: list) {
                    result.add(new Float[] {p.getX(), p.getY()});
                }
                if (result.size() > 0) {
                    destination.add(result);
                }
            }

            track = jsonAdapter.toJson(destination);
        } catch (Exception e) {
            e.printStackTrace();
            track = "";
        }
    }
}
