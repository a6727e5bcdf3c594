/*
 * Holds broadcast ids as numbers under the JSON key broadcasts. Only a setter is provided, so code
 * fills it and then encodes it.
 */
package com.dorrinia.android.cloudservice.moshi.message;

import android.support.annotation.Keep;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;
import com.squareup.moshi.Json;

import java.util.List;

public class BroadcastDeleteMoshi extends BaseMoshi {
    @Json(name = "broadcasts")
    @Keep
    List<Long> broadcasts;

    public void setBroadcasts(List<Long> broadcasts) {
        this.broadcasts = broadcasts;
    }
}
