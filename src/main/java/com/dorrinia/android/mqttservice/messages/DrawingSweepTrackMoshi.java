package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

/**
 * 绘扫日志接收
 */
public class DrawingSweepTrackMoshi extends BaseMqttMoshi {

    /**
     * 参数
     */
    @Json(name = "p")
    @Keep
    public DrawingSweepTrackParamMoshi param;


}
