/*
 * Holds a list of device-sharing invitations decoded from the JSON key invitations, and lets the
 * whole list travel between Android components in a Parcel. Each InvitationsBean is flattened
 * field by field by its writeToParcel and rebuilt by its Parcel constructor. The outer object
 * writes the list with writeTypedList and rebuilds it with createTypedArrayList, using the bean's
 * CREATOR.
 */
package com.dorrinia.android.cloudservice.moshi.sharedevice;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.dorrinia.android.cloudservice.moshi.BaseMoshi;
import com.squareup.moshi.Json;

import java.util.List;

public class ShareDeviceMoshi extends BaseMoshi implements Parcelable {
    @Json(name = "invitations")
    @Keep
    public List<InvitationsBean> invitations;

    /**
     * One invitation: the shared device, its owner, the invitee, a status string and two time
     * strings. All are strings except the numeric manufacturer and model ids.
     */
    public static class InvitationsBean implements Parcelable {
        @Json(name = "created")
        @Keep
        public String created;

        @Json(name = "device_id")
        @Keep
        public String deviceId;
        @Json(name = "device_name")
        @Keep
        public String deviceName;
        @Json(name = "device_manufacturer_id")
        @Keep
        public int manufacturerId;
        @Json(name = "device_model_id")
        @Keep
        public int modelId;
        @Json(name = "device_owner_id")
        @Keep
        public String ownerId;
        @Json(name = "device_owner_name")
        @Keep
        public String ownerName;

        @Json(name = "invitee_id")
        @Keep
        public String inviteeId;
        @Json(name = "invitee_name")
        @Keep
        public String inviteeName;

        @Json(name = "status")
        @Keep
        public String status;
        @Json(name = "last_updated")
        @Keep
        public String lastUpdated;

        /**
         * Reads in exactly the order writeToParcel writes. Parcel values carry no names, so
         * adding, removing or reordering a field without changing both methods together would hand
         * every later field another field's value.
         */
        protected InvitationsBean(Parcel in) {
            created = in.readString();
            deviceId = in.readString();
            deviceName = in.readString();
            manufacturerId = in.readInt();
            modelId = in.readInt();
            ownerId = in.readString();
            ownerName = in.readString();
            inviteeId = in.readString();
            inviteeName = in.readString();
            status = in.readString();
            lastUpdated = in.readString();
        }

        /**
         * Parcel uses this to rebuild single beans and arrays of them, and ShareDeviceMoshi passes
         * it to createTypedArrayList.
         */
        public static final Creator<InvitationsBean> CREATOR = new Creator<InvitationsBean>() {
            @Override
            public InvitationsBean createFromParcel(Parcel in) {
                return new InvitationsBean(in);
            }

            @Override
            public InvitationsBean[] newArray(int size) {
                return new InvitationsBean[size];
            }
        };

        @Override
        public int describeContents() {
            // 0 because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(created);
            dest.writeString(deviceId);
            dest.writeString(deviceName);
            dest.writeInt(manufacturerId);
            dest.writeInt(modelId);
            dest.writeString(ownerId);
            dest.writeString(ownerName);
            dest.writeString(inviteeId);
            dest.writeString(inviteeName);
            dest.writeString(status);
            dest.writeString(lastUpdated);
        }
    }

    protected ShareDeviceMoshi(Parcel in) {
        // A list written as null by writeTypedList comes back as null. Otherwise each element is
        // rebuilt through InvitationsBean.CREATOR.
        invitations = in.createTypedArrayList(InvitationsBean.CREATOR);
    }

    public static final Creator<ShareDeviceMoshi> CREATOR = new Creator<ShareDeviceMoshi>() {
        @Override
        public ShareDeviceMoshi createFromParcel(Parcel in) {
            return new ShareDeviceMoshi(in);
        }

        @Override
        public ShareDeviceMoshi[] newArray(int size) {
            return new ShareDeviceMoshi[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the list length, then each bean through its own writeToParcel, matching the read
        // in the Parcel constructor.
        dest.writeTypedList(invitations);
    }
}
