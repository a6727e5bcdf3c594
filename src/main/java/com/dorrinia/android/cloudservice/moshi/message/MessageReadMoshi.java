/*
 * Holds two id lists under the keys read and unread. setRead fills only read, so unread stays null
 * unless its public field is assigned directly.
 */
package com.dorrinia.android.cloudservice.moshi.message;

import android.support.annotation.Keep;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;
import com.squareup.moshi.Json;

import java.util.List;

public class MessageReadMoshi extends BaseMoshi {
    @Json(name = "read")
    @Keep
    public List<Long> read;

    @Json(name = "unread")
    @Keep
    public List<Long> unread;

    public void setRead(List<Long> read) {
        this.read = read;
    }
}
