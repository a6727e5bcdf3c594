/*
 * Holds a description text in four languages, filled by Moshi from JSON and passed between Android
 * components as a Parcelable. The fields are private and are written and read in one fixed order
 * by writeToParcel and the Parcel constructor.
 */
package com.dorrinia.android.cloudservice.moshi.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;
import com.squareup.moshi.Json;

public class VoiceDescriptionMoshi extends BaseMoshi implements Parcelable{
    @Keep @Json(name = "chinese")
    private String chinese;
    @Keep @Json(name = "english")
    private String english;
    @Keep @Json(name = "japanese")
    private String japanese;
    @Keep @Json(name = "german")
    private String german;

    /**
     * Reads the strings in the exact order writeToParcel writes them. Adding a field means
     * extending both in the same position, or every later value shifts.
     */
    protected VoiceDescriptionMoshi(Parcel in) {
        chinese = in.readString();
        english = in.readString();
        japanese = in.readString();
        german = in.readString();
    }

    public static final Creator<VoiceDescriptionMoshi> CREATOR = new Creator<VoiceDescriptionMoshi>() {
        @Override
        public VoiceDescriptionMoshi createFromParcel(Parcel in) {
            return new VoiceDescriptionMoshi(in);
        }

        @Override
        public VoiceDescriptionMoshi[] newArray(int size) {
            return new VoiceDescriptionMoshi[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(chinese);
        out.writeString(english);
        out.writeString(japanese);
        out.writeString(german);
    }
}
