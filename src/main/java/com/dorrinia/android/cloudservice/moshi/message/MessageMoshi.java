/*
 * Decodes a message record: id, read flag, creation time, title, short description and a content
 * string. The content string itself holds JSON. parseContent decodes it on demand into a
 * caller-chosen BaseMessageMoshi subclass, such as BroadcastMessageMoshi or DeviceContentMoshi,
 * and logs and returns null on any failure.
 */
package com.dorrinia.android.cloudservice.moshi.message;

import android.support.annotation.Keep;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;
import com.squareup.moshi.Json;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import timber.log.Timber;

/**
 * Message envelope. parseContent declares its own T for the payload type it decodes.
 */
public class MessageMoshi extends BaseMoshi {

    @Json(name = "content")
    @Keep
    public String content;

    @Json(name = "created")
    @Keep
    public String created;

    @Json(name = "id")
    @Keep
    public Long id;

    @Json(name = "read")
    @Keep
    public Boolean read;

    @Json(name = "short_desc")
    @Keep
    public String short_desc;

    @Json(name = "title")
    @Keep
    public String title;

    public String getCreated() {
        return created;
    }

    public Long getId() {
        return id;
    }

    public Boolean getRead() {
        return read;
    }

    public String getTitle() {
        return title;
    }

    public <T extends BaseMessageMoshi> T parseContent(Class<T> cls) {
        // A fresh Moshi with no custom adapters is built on every call, so each decode pays the
        // adapter lookup again.
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<T> jsonAdapter = moshi.adapter(cls);
        try {
            return jsonAdapter.fromJson(content);
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }
}
