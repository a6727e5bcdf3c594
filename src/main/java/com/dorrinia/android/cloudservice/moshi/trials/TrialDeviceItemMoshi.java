/*
 * Describes one trial-enabled device as JSON-mapped public fields and lets it travel between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must write and read
 * the same fields in the same order, because a Parcel stores values with no field names.
 * manufacturer and model are Object-typed and are left out of the parcel, so they come back null
 * after a round trip. The nested PropertiesBean carries the device color and is parcelled as its
 * own Parcelable, and each CREATOR rebuilds instances through the protected Parcel constructors.
 */
package com.dorrinia.android.cloudservice.moshi.trials;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;
import com.squareup.moshi.Json;

import java.util.List;

public class TrialDeviceItemMoshi extends BaseMoshi implements Parcelable {

    @Json(name = "properties")
    @Keep
    public PropertiesBean properties;

    @Json(name = "device_id")
    @Keep
    public String device_id;

    @Json(name = "device_name")
    @Keep
    public String device_name;

    @Json(name = "manufacturer_id")
    @Keep
    public int manufacturer_id;

    @Json(name = "model_id")
    @Keep
    public int model_id;

    /**
     * Typed as Object so any JSON shape is accepted; it is not written to the parcel.
     */
    @Json(name = "manufacturer")
    @Keep
    public Object manufacturer;

    @Json(name = "model")
    @Keep
    public Object model;

    @Json(name = "owner_id")
    @Keep
    public String owner_id;

    @Json(name = "owner_display_name")
    @Keep
    public String owner_display_name;

    @Json(name = "start_minute_of_day")
    @Keep
    public int start_minute_of_day;

    @Json(name = "end_minute_of_day")
    @Keep
    public int end_minute_of_day;

    @Json(name = "expiration_in_minutes")
    @Keep
    public int expiration_in_minutes;

    @Json(name = "max_trial_users")
    @Keep
    public int max_trial_users;

    @Json(name = "current_trial_users")
    @Keep
    public int current_trial_users;

    @Json(name = "authorities")
    @Keep
    public List<String> authorities;

    /**
     * Static so it needs no enclosing instance; only color is parcelled.
     */
    static public class PropertiesBean implements Parcelable {

        @Json(name = "color")
        @Keep
        public String color;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.color);
        }

        protected PropertiesBean(Parcel in) {
            this.color = in.readString();
        }

        /**
         * Framework hook that rebuilds PropertiesBean through the protected constructor; newArray
         * supplies typed arrays for bulk unparcelling.
         */
        public static final Creator<PropertiesBean> CREATOR = new Creator<PropertiesBean>() {
            public PropertiesBean createFromParcel(Parcel source) {
                return new PropertiesBean(source);
            }

            public PropertiesBean[] newArray(int size) {
                return new PropertiesBean[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name ahead of the data and writes a null properties as
        // a null marker, which readParcelable turns back into null.
        dest.writeParcelable(this.properties, flags);
        dest.writeString(this.device_id);
        dest.writeString(this.device_name);
        dest.writeInt(this.manufacturer_id);
        dest.writeInt(this.model_id);
        dest.writeString(this.owner_id);
        dest.writeString(this.owner_display_name);
        dest.writeInt(this.start_minute_of_day);
        dest.writeInt(this.end_minute_of_day);
        dest.writeInt(this.expiration_in_minutes);
        dest.writeInt(this.max_trial_users);
        dest.writeInt(this.current_trial_users);
        // writeStringList keeps a null list as null, and createStringArrayList below returns null
        // for it.
        dest.writeStringList(this.authorities);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; adding a field means adding it at the same
     * position in both, or every later value shifts.
     */
    protected TrialDeviceItemMoshi(Parcel in) {
        // PropertiesBean's class loader is passed so readParcelable can resolve the nested class
        // named in the parcel.
        this.properties = in.readParcelable(PropertiesBean.class.getClassLoader());
        this.device_id = in.readString();
        this.device_name = in.readString();
        this.manufacturer_id = in.readInt();
        this.model_id = in.readInt();
        this.owner_id = in.readString();
        this.owner_display_name = in.readString();
        this.start_minute_of_day = in.readInt();
        this.end_minute_of_day = in.readInt();
        this.expiration_in_minutes = in.readInt();
        this.max_trial_users = in.readInt();
        this.current_trial_users = in.readInt();
        this.authorities = in.createStringArrayList();
    }

    public static final Creator<TrialDeviceItemMoshi> CREATOR = new Creator<TrialDeviceItemMoshi>() {
        @Override
        public TrialDeviceItemMoshi createFromParcel(Parcel source) {
            return new TrialDeviceItemMoshi(source);
        }

        @Override
        public TrialDeviceItemMoshi[] newArray(int size) {
            return new TrialDeviceItemMoshi[size];
        }
    };
}
