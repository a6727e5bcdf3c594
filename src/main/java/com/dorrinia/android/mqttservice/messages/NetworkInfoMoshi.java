/*
 * Reads or writes network details, the mac, ip and ssid strings, as the p object of a
 * BaseMqttMoshi message.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class NetworkInfoMoshi extends BaseMqttMoshi {
    @Keep
    @Json(name = "p")
    public NetworkInfoParamMoshi param;

    /**
     * Static, because Moshi's reflective adapter cannot create non-static inner classes.
     */
    public static final class NetworkInfoParamMoshi {
        @Keep
        @Json(name = "mac")
        public String mac;
        @Keep
        @Json(name = "ip")
        public String ip;
        @Keep
        @Json(name = "ssid")
        public String ssid;
    }
}
