package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

/**
 * 绘扫日志发送
 */
public class DrawingSweepMoshi extends BaseMqttMoshi {

    /**
     * 参数
     */
    @Json(name = "p")
    @Keep
    public DrawingSweepParamMoshi param;
}
