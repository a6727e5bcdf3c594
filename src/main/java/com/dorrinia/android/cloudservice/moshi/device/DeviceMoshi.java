/*
 * Moshi model of a device record that can also be sent through an Android Parcel and copied. The
 * nested Properties and ComponentInfoMoshi are Parcelable too. For each type, writeToParcel writes
 * every field in a fixed order, the Parcel constructor reads them back in that same order, and
 * CREATOR builds instances from a Parcel. The copy constructor builds new lists, deep-copying
 * components but sharing device users and properties with the source.
 */
package com.dorrinia.android.cloudservice.moshi.device;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;
import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.List;

public final class DeviceMoshi extends BaseMoshi implements Parcelable {
    @Keep @Json(name = "device_id")
    public String deviceId;
    /**
     * Starts as an empty string when built with the no-arg constructor. The copy and Parcel
     * constructors overwrite it with the source value, which may be null.
     */
    @Keep @Json(name = "device_name")
    public String deviceName = "";
    @Keep @Json(name = "manufacturer")
    public String manufacturer;
    @Keep @Json(name = "manufacturer_id")
    public int manufacturerId;
    @Keep @Json(name = "model")
    public String model;
    @Keep @Json(name = "model_id")
    public int modelId;
    /**
     * The element type is the nested ComponentInfoMoshi, not the separate DeviceComponentMoshi
     * class. Both the Parcel format and the copy constructor rely on its CREATOR and its copy
     * constructor.
     */
    @Keep @Json(name = "components")
    public List<ComponentInfoMoshi> components;
    @Keep @Json(name = "hardware_version")
    public String hardwareVersion;
    @Keep @Json(name = "software_version")
    public String softwareVersion;
    @Keep @Json(name = "status")
    public String status;
    @Keep @Json(name = "actived")
    public boolean actived;
    @Keep @Json(name = "created")
    public String created;
    @Keep @Json(name = "last_updated")
    public String lastUpdated;
    @Keep @Json(name = "owner_id")
    public String ownerId;
    @Keep @Json(name = "owner_display_name")
    public String ownerDisplayName;
    /**
     * The elements are DeviceUserMoshi objects, and the Parcel constructor rebuilds them through
     * DeviceUserMoshi.CREATOR.
     */
    @Keep @Json(name = "device_users")
    public List<DeviceUserMoshi> deviceUsers;
    /**
     * Nested Parcelable holding the strings for the keys ending in _sn, a color and six
     * favorite-map name and id pairs. It may be null.
     */
    @Keep @Json(name = "properties")
    public Properties properties;
    @Keep @Json(name = "authorities")
    public List<String> authorities;
    @Keep @Json(name = "expiration")
    public String expiration;
    @Keep @Json(name = "is_trial")
    public boolean is_trial;
    @Keep @Json(name = "is_expired")
    public boolean is_expired;

    public DeviceMoshi(){

    }

    /**
     * Copies another device field by field, and oriDevice must be non-null. Plain values are
     * assigned directly, each non-null list gets a new ArrayList, and a null list stays null.
     */
    public DeviceMoshi(DeviceMoshi oriDevice) {
        this.deviceId = oriDevice.deviceId;
        this.deviceName = oriDevice.deviceName;
        this.manufacturer = oriDevice.manufacturer;
        this.manufacturerId = oriDevice.manufacturerId;
        this.model = oriDevice.model;
        this.modelId = oriDevice.modelId;
        this.hardwareVersion = oriDevice.hardwareVersion;
        this.softwareVersion = oriDevice.softwareVersion;
        this.status = oriDevice.status;
        this.actived = oriDevice.actived;
        this.ownerId = oriDevice.ownerId;
        this.ownerDisplayName = oriDevice.ownerDisplayName;

        // Only the list is new: the DeviceUserMoshi objects themselves are shared with oriDevice,
        // so editing a user through the copy also changes the original.
        if (oriDevice.deviceUsers != null) {
            deviceUsers = new ArrayList<>();
            for (DeviceUserMoshi oriDeviceUser : oriDevice.deviceUsers) {
                DeviceUserMoshi newDeviceUser = oriDeviceUser;
                deviceUsers.add(newDeviceUser);
            }
        }

        // Components are copied one by one through ComponentInfoMoshi's copy constructor, so the
        // copy's components can be edited without touching the source.
        if (oriDevice.components != null) {
            components = new ArrayList<>();
            for (ComponentInfoMoshi componentInfoMoshi : oriDevice.components) {
                ComponentInfoMoshi newInfo = new ComponentInfoMoshi(componentInfoMoshi);
                components.add(newInfo);
            }
        }

        // The Properties object is shared, not copied. For example, calling setFavMap1Name on
        // copy.properties also changes oriDevice.properties.
        this.properties = oriDevice.properties;

        // Strings are immutable, so a new list of the same strings fully separates authorities
        // from the source.
        if (oriDevice.authorities != null){
            authorities = new ArrayList<>();
            for (String authoritie : oriDevice.authorities) {
                authorities.add(authoritie);
            }
        }

        this.expiration = oriDevice.expiration;
        this.is_trial = oriDevice.is_trial;
        this.is_expired = oriDevice.is_expired;
    }

    /**
     * Reads the fields back in exactly the order writeToParcel writes them. Any change to one must
     * be mirrored in the other, or every later value is read from the wrong position.
     */
    protected DeviceMoshi(Parcel in) {
        deviceId = in.readString();
        deviceName = in.readString();
        manufacturer = in.readString();
        manufacturerId = in.readInt();
        model = in.readString();
        modelId = in.readInt();
        // createTypedArrayList restores a null list as null, matching writeTypedList on a null
        // list, so the difference between absent and empty survives the round trip.
        components = in.createTypedArrayList(ComponentInfoMoshi.CREATOR);
        hardwareVersion = in.readString();
        softwareVersion = in.readString();
        status = in.readString();
        // Booleans travel as single bytes, 1 for true and 0 for false, and any nonzero byte reads
        // as true.
        actived = in.readByte() != 0;
        created = in.readString();
        lastUpdated = in.readString();
        ownerId = in.readString();
        ownerDisplayName = in.readString();
        deviceUsers = in.createTypedArrayList(DeviceUserMoshi.CREATOR);
        // The class loader of Properties is passed so the Parcel can create the nested type,
        // because writeParcelable stores its class name ahead of its fields.
        properties = in.readParcelable(Properties.class.getClassLoader());
        authorities = in.createStringArrayList();
        expiration = in.readString();
        is_trial = in.readByte() != 0;
        is_expired = in.readByte() != 0;
    }

    /**
     * CREATOR is the static field Android looks up to rebuild DeviceMoshi objects from a Parcel,
     * including arrays through newArray.
     */
    public static final Creator<DeviceMoshi> CREATOR = new Creator<DeviceMoshi>() {
        @Override
        public DeviceMoshi createFromParcel(Parcel in) {
            return new DeviceMoshi(in);
        }

        @Override
        public DeviceMoshi[] newArray(int size) {
            return new DeviceMoshi[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeString(manufacturer);
        dest.writeInt(manufacturerId);
        dest.writeString(model);
        dest.writeInt(modelId);
        dest.writeTypedList(components);
        dest.writeString(hardwareVersion);
        dest.writeString(softwareVersion);
        dest.writeString(status);
        dest.writeByte((byte) (actived ? 1 : 0));
        dest.writeString(created);
        dest.writeString(lastUpdated);
        dest.writeString(ownerId);
        dest.writeString(ownerDisplayName);
        dest.writeTypedList(deviceUsers);
        // The flags are passed on so the nested Properties is written under the same flags.
        dest.writeParcelable(properties, flags);
        dest.writeStringList(authorities);
        dest.writeString(expiration);
        dest.writeByte((byte) (is_trial ? 1 : 0));
        dest.writeByte((byte) (is_expired ? 1 : 0));
    }

    /**
     * Holds the device's _sn strings, a color and six favorite-map id and name pairs, decoded by
     * Moshi and carried in a Parcel. Only the favorite-map fields have setters, while the others
     * are public fields set directly.
     */
    public static class Properties implements android.os.Parcelable {
        @Keep @Json(name = "slamware_core_sn")
        public String slamwareCore;
        @Keep @Json(name = "motherboard_sn")
        public String motherboard;
        @Keep @Json(name = "rplidar_sn")
        public String rplidar;
        @Keep @Json(name = "assembly_sn")
        public String assembly;
        @Keep @Json(name = "color")
        public String color;
        @Keep @Json(name = "fav_map_1_name")
        public String favMap1Name;
        @Keep @Json(name = "fav_map_1_id")
        public String favMap1Id;
        @Keep @Json(name = "fav_map_2_name")
        public String favMap2Name;
        @Keep @Json(name = "fav_map_2_id")
        public String favMap2Id;
        @Keep @Json(name = "fav_map_3_name")
        public String favMap3Name;
        @Keep @Json(name = "fav_map_3_id")
        public String favMap3Id;
        @Keep @Json(name = "fav_map_4_name")
        public String favMap4Name;
        @Keep @Json(name = "fav_map_4_id")
        public String favMap4Id;
        @Keep @Json(name = "fav_map_5_name")
        public String favMap5Name;
        @Keep @Json(name = "fav_map_5_id")
        public String favMap5Id;
        @Keep @Json(name = "fav_map_6_name")
        public String favMap6Name;
        @Keep @Json(name = "fav_map_6_id")
        public String favMap6Id;

        public Properties() {

        }

        public void setFavMap1Id(String favMap1Id) {
            this.favMap1Id = favMap1Id;
        }

        public void setFavMap1Name(String favMap1Name) {
            this.favMap1Name = favMap1Name;
        }

        public void setFavMap2Id(String favMap2Id) {
            this.favMap2Id = favMap2Id;
        }

        public void setFavMap2Name(String favMap2Name) {
            this.favMap2Name = favMap2Name;
        }

        public void setFavMap3Id(String favMap3Id) {
            this.favMap3Id = favMap3Id;
        }

        public void setFavMap3Name(String favMap3Name) {
            this.favMap3Name = favMap3Name;
        }

        public void setFavMap4Id(String favMap4Id) {
            this.favMap4Id = favMap4Id;
        }

        public void setFavMap4Name(String favMap4Name) {
            this.favMap4Name = favMap4Name;
        }

        public void setFavMap5Id(String favMap5Id) {
            this.favMap5Id = favMap5Id;
        }

        public void setFavMap5Name(String favMap5Name) {
            this.favMap5Name = favMap5Name;
        }

        public void setFavMap6Id(String favMap6Id) {
            this.favMap6Id = favMap6Id;
        }

        public void setFavMap6Name(String favMap6Name) {
            this.favMap6Name = favMap6Name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The Parcel order here differs from the declaration order: rplidar, color, assembly,
            // slamwareCore and motherboard come first, then each favorite map's id before its
            // name. The Parcel constructor reads in this same order, so both must change together.
            dest.writeString(this.rplidar);
            dest.writeString(this.color);
            dest.writeString(this.assembly);
            dest.writeString(this.slamwareCore);
            dest.writeString(this.motherboard);
            dest.writeString(this.favMap1Id);
            dest.writeString(this.favMap1Name);
            dest.writeString(this.favMap2Id);
            dest.writeString(this.favMap2Name);
            dest.writeString(this.favMap3Id);
            dest.writeString(this.favMap3Name);
            dest.writeString(this.favMap4Id);
            dest.writeString(this.favMap4Name);
            dest.writeString(this.favMap5Id);
            dest.writeString(this.favMap5Name);
            dest.writeString(this.favMap6Id);
            dest.writeString(this.favMap6Name);
        }

        /**
         * Reads the seventeen strings in writeToParcel's order, and a null string written there
         * comes back as null.
         */
        public Properties(Parcel in) {
            this.rplidar = in.readString();
            this.color = in.readString();
            this.assembly = in.readString();
            this.slamwareCore = in.readString();
            this.motherboard = in.readString();
            this.favMap1Id = in.readString();
            this.favMap1Name = in.readString();
            this.favMap2Id = in.readString();
            this.favMap2Name = in.readString();
            this.favMap3Id = in.readString();
            this.favMap3Name = in.readString();
            this.favMap4Id = in.readString();
            this.favMap4Name = in.readString();
            this.favMap5Id = in.readString();
            this.favMap5Name = in.readString();
            this.favMap6Id = in.readString();
            this.favMap6Name = in.readString();
        }

        public static final Creator<Properties> CREATOR = new Creator<Properties>() {
            @Override
            public Properties createFromParcel(Parcel source) {
                return new Properties(source);
            }

            @Override
            public Properties[] newArray(int size) {
                return new Properties[size];
            }
        };
    }


    /**
     * Parcelable component record with name, hardware and firmware strings, used as the element
     * type of components.
     */
    public static class ComponentInfoMoshi implements Parcelable{
        @Json(name = "component_name")
        public String componentName;
        @Json(name = "hardware")
        public String hardware;
        @Json(name = "firmware")
        public String firmware;



        public ComponentInfoMoshi(){

        }

        /**
         * Copies the three strings, and oriInfo must be non-null. Strings are immutable, so the
         * copy is independent of oriInfo.
         */
        public ComponentInfoMoshi(ComponentInfoMoshi oriInfo){
            this.componentName = oriInfo.componentName;
            this.hardware = oriInfo.hardware;
            this.firmware = oriInfo.firmware;
        }

        /**
         * Reads componentName, hardware and firmware in the same order that writeToParcel writes
         * them.
         */
        protected ComponentInfoMoshi(Parcel in) {
            componentName = in.readString();
            hardware = in.readString();
            firmware = in.readString();
        }

        public static final Creator<ComponentInfoMoshi> CREATOR = new Creator<ComponentInfoMoshi>() {
            @Override
            public ComponentInfoMoshi createFromParcel(Parcel in) {
                return new ComponentInfoMoshi(in);
            }

            @Override
            public ComponentInfoMoshi[] newArray(int size) {
                return new ComponentInfoMoshi[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(componentName);
            dest.writeString(hardware);
            dest.writeString(firmware);
        }
    }
}
