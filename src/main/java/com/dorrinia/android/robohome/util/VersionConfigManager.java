/*
 * Loads per-feature version strings from the asset content.json and serves them through a lazily
 * created singleton. The constructor calls loadConfig, which reads the asset text through the
 * application context. parseConfig then picks the "staging" or "production" object according to
 * BrandConfig.isFeatureDisabled and binds it to VersionConfigMoshi with Moshi. Each getter returns
 * one field of the object held in config.
 */
package com.dorrinia.android.robohome.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.dorrinia.android.cloudservice.moshi.app.VersionConfigMoshi;
import com.dorrinia.android.robohome.BaseApplication;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

import timber.log.Timber;

public class VersionConfigManager {

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile VersionConfigManager instance;
    /**
     * Set by parseConfig to the chosen environment object, re-serialised as a string.
     */
    private String configJson = null;
    private VersionConfigMoshi config = null;

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both saw null from building two instances.
     */
    public static VersionConfigManager getInstance() {
        if (instance == null) {
            synchronized (VersionConfigManager.class) {
                if (instance == null) {
                    instance = new VersionConfigManager();
                }
            }
        }
        return instance;
    }

    // 一开始 进行解析读取信息
    public VersionConfigManager() {
        loadConfig();
    }

    /**
     * Concatenates lines without their line terminators. On an IOException the stack trace is
     * printed and whatever was read so far, possibly an empty string, is returned.
     */
    public String readAssetText(String fileName, Context ctx) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            //获取assets资源管理器
            AssetManager assetManager = ctx.getAssets();
            //通过管理器打开文件并读取
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    // 提供的获取函数 Get
    public String getWaterSetVersion() {
        // Each getter returns one field of config unchanged. getMinimumFirmware and
        // getSweepDirectionVersion read fields whose names differ from the getter names.
        return config.waterSetVersion;
    }
    public String getSmartPartitionVersion() {
        return config.smartPartitionVersion;
    }
    public String getClearMapVersion() {
        return config.clearMapVersion;
    }
    public String getDrawingSweepVersion() {
        return config.drawingSweepVersion;
    }
    public String getBleSetTimeVersion() {
        return config.bleSetTimeVersion;
    }
    public String getBleReadWifiListVersion() {
        return config.bleReadWifiListVersion;
    }
    public String getRegionScheduleVersion() {
        return config.regionScheduleVersion;
    }
    public String getDeviceVoiceVersion() {
        return config.deviceVoiceVersion;
    }
    public String getDeviceVoiceAndSweepPartition() {
        return config.deviceVoiceAndSweepPartition;
    }
    public String getMinimumFirmware() {
        return config.lambotMiniumFirmware;
    }
    public String getAdaptiveFloorDetection() {
        return config.adaptiveFloorDetection;
    }
    public String getMopRegionBanVersion() {
        return config.mopRegionBanVersion;
    }
    public String getLoadMapVersion() {
        return config.loadMapVersion;
    }
    public String getSweepDirectionVersion() {
        return config.sweepDirectionCersion;
    }
    public String getFirmwareSuccessVersion() {
        return config.firmwareSuccessVersion;
    }


    // 从 assets 的 content.json 读取配置
    public void loadConfig() {
        // Replaces config with whatever parseConfig returns, including null for an empty or
        // unparsable file.
        Context ctx = BaseApplication.getAppContext();
        String text = readAssetText("content.json", ctx);
        config = parseConfig(text);
    }

    // 根据 负责环境想要的信息 选择合适的 string
    public VersionConfigMoshi parseConfig(String staging) {

        // Null or empty text, as readAssetText returns when nothing could be read, yields null
        // before any parsing.
        if (staging == null || staging.length() == 0) {
            return null;
        }
        try {
            JSONObject configObj = new JSONObject(staging);
            // isFeatureDisabled() true selects the "staging" object and false selects
            // "production". A missing key or malformed JSON throws JSONException, which is caught
            // and printed.
            if (BrandConfig.getInstance().isFeatureDisabled()) {
                //staging环境
                configJson = configObj.getJSONObject("staging").toString();
            } else {
                //production环境
                configJson = configObj.getJSONObject("production").toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a selected object there is nothing to bind, so the result is null.
        if (configJson == null) {
            return null;
        }
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<VersionConfigMoshi> jsonAdapter = moshi.adapter(VersionConfigMoshi.class);

        try {
            // Newlines are stripped before Moshi binds the object. Malformed JSON or a field of
            // the wrong type is logged and leaves config as it was.
            config = jsonAdapter.fromJson(configJson.replaceAll("\n", ""));
        } catch (IOException | JsonDataException e) {
            Timber.e(e);
        }
        // The parsed object is both stored in config and returned, and loadConfig assigns the
        // returned value to config again.
        if (config != null) {
            return config;
        } else {
            return null;
        }
    }
}
