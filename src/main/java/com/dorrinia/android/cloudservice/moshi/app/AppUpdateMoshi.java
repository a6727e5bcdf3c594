/*
 * Moshi model describing one app release: identity, platform, current version code and name, the
 * least supported version, release date, download link, developer, brief text and a checksum
 * string.
 */
package com.dorrinia.android.cloudservice.moshi.app;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class AppUpdateMoshi {

    @Keep @Json(name = "app_id")
    public String appId;
    @Keep @Json(name = "app_name")
    public String appName;
    /**
     * The JSON key least_supported_version_code is read into minVersionCode, and the version name
     * field below maps the same way.
     */
    @Keep @Json(name = "least_supported_version_code")
    public int minVersionCode;
    @Keep @Json(name = "least_supported_version_name")
    public String minVersionName;
    @Keep @Json(name = "platform")
    public String platform;
    @Keep @Json(name = "version_code")
    public int versionCode;
    @Keep @Json(name = "version_name")
    public String versionName;
    @Keep @Json(name = "release_date")
    public String releaseDate;
    @Keep @Json(name = "download_link")
    public String downloadLink;
    @Keep @Json(name = "developer")
    public String developer;
    @Keep @Json(name = "brief")
    public String brief;
    @Keep @Json(name = "checksum")
    public String checksum;
}
