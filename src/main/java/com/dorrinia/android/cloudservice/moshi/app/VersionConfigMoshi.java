/*
 * Moshi model of a configuration object whose fifteen fields each hold one string, read from the
 * JSON key in its @Json annotation. The values stay as raw strings, since nothing here parses or
 * compares them. A key absent from the JSON leaves its field null, so callers must handle null.
 */
package com.dorrinia.android.cloudservice.moshi.app;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class VersionConfigMoshi {

    @Keep @Json(name = "ble_set_time_version")
    public String bleSetTimeVersion;
    @Keep @Json(name = "clear_map_version")
    public String clearMapVersion;
    @Keep @Json(name = "drawing_sweep_version")
    public String drawingSweepVersion;
    @Keep @Json(name = "device_voice_version")
    public String deviceVoiceVersion;
    @Keep @Json(name = "smart_partition_version")
    public String smartPartitionVersion;
    @Keep @Json(name = "firmware_success_version")
    public String firmwareSuccessVersion;
    @Keep @Json(name = "mop_region_ban_version")
    public String mopRegionBanVersion;
    @Keep @Json(name = "ble_read_wifi_list_version")
    public String bleReadWifiListVersion;
    @Keep @Json(name = "device_voice_and_sweep_partition")
    public String deviceVoiceAndSweepPartition;
    @Keep @Json(name = "region_schedule_version")
    public String regionScheduleVersion;
    @Keep @Json(name = "lambot_minium_firmware")
    public String lambotMiniumFirmware;
    @Keep @Json(name = "water_set_version")
    public String waterSetVersion;
    /**
     * The key sweep_direction_version is read into the field sweepDirectionCersion, so code using
     * this value must refer to that field name.
     */
    @Keep @Json(name = "sweep_direction_version")
    public String sweepDirectionCersion;
    @Keep @Json(name = "load_map_version")
    public String loadMapVersion;
    @Keep @Json(name = "adaptive_floor_detection")
    public String adaptiveFloorDetection;



}
