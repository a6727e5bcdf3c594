/*
 * Plain Moshi holder for one face record read from JSON, with no parcelling or logic.
 */
package com.dorrinia.android.cloudservice.moshi.face;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

import java.util.List;
import java.util.UUID;

public final class FaceMoshi {

    @Json(name = "candidates")
    @Keep
    public List<String> candidates;

    /**
     * The numeric fields are boxed, so a key absent from the JSON leaves them null rather than 0.
     */
    @Json(name = "confidence")
    @Keep
    public Float confidence;

    @Json(name = "face_rectangle")
    @Keep
    public Object face_rectangle;

    @Json(name = "face_token")
    @Keep
    public String face_token;

    @Json(name = "faces")
    @Keep
    public List<String> faces;

    @Json(name = "height")
    @Keep
    public Integer height;

    @Json(name = "left")
    @Keep
    public Integer left;

    @Json(name = "person_id")
    @Keep
    public UUID person_id;

    @Json(name = "person_name")
    @Keep
    public String person_name;

    @Json(name = "photo_id")
    @Keep
    public UUID photo_id;

    @Json(name = "top")
    @Keep
    public Integer top;

    @Json(name = "width")
    @Keep
    public Integer width;
}
