/*
 * Holds one device record: identity and version strings, manufacturer and model ids, an activation
 * flag, owner fields, one DevicePropertiesRealm link, and lists of DeviceComponentRealm and
 * DeviceUserRealm. toMoshi turns this whole graph into a DeviceMoshi by copying the scalars and
 * asking each linked object for its own conversion. Getters and toMoshi read through realmGet$
 * accessors that a managed proxy can override, while setters assign fields directly and update
 * methods forward to them. The version 2 migration step in RealmManager adds the properties link
 * to this class.
 */
package com.dorrinia.android.robohome.data.model;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.RealmResults;
import io.realm.com_dorrinia_android_robohome_data_model_DeviceRealmRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;

/**
 * Device data model stored in Realm DB
 */

public class DeviceRealm extends RealmObject implements com_dorrinia_android_robohome_data_model_DeviceRealmRealmProxyInterface {
    /**
     * deviceId is the primary key: copyToRealmOrUpdate matches stored records by it.
     */
    @PrimaryKey
    private String deviceId;

    private String deviceName;
    private String hardwareVersion;
    private String manufacturer;
    /**
     * manufacturerId and modelId are primitive ints, so an unset value reads as 0 rather than
     * null.
     */
    private int manufacturerId;
    private String model;
    private int modelId;
    private String softwareVersion;

    /**
     * components and deviceUsers have no setters in this class; here they are only read, by
     * toMoshi.
     */
    private RealmList<DeviceComponentRealm> components;
    private DevicePropertiesRealm properties;
    private RealmList<DeviceUserRealm> deviceUsers;

    /**
     * A primitive boolean, false until setActived or updateActived stores true.
     */
    private boolean actived;

    /**
     * ownerDisplayName has no setter here; toMoshi is its only reader in this class.
     */
    private String ownerDisplayName;
    private String ownerId;

    public DeviceRealm() {
        // Managed proxies need their Realm object context set up first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // setUserRealms keeps nothing, so this call changes no field.
        setUserRealms(null);
    }

    public void updateManufacturerId(int id) { setManufacturerId(id); }

    public void updateModelId(int id) { setModelId(id); }

    public void updateActived(boolean actived) { setActived(actived); }

    public void updateDeviceName(String deviceName) { setDeviceName(deviceName); }

    public void updateHardwareVersion(String hardwareVersion) { setHardwareVersion(hardwareVersion); }

    public void updateManufacturer(String manufacturer) { setManufacturer(manufacturer); }

    public void updateModel(String model) { setModel(model); }

    public void updateSoftwareVersion(String softwareVersion) { setSoftwareVersion(softwareVersion); }

    public void updateDeviceId(String deviceId) { setDeviceId(deviceId); }

    public void updateProperties(DevicePropertiesRealm properties) { setProperties(properties); }

    public void updateOwnerId(String ownerId) { setOwnerId(ownerId); }

    public DevicePropertiesRealm getProperties() {
        return realmGet$properties();
    }

    public String getDeviceId() {
        return realmGet$deviceId();
    }

    /**
     * Builds a new DeviceMoshi on each call: scalar fields are copied one by one, and each nested
     * part is converted only when it is present.
     */
    public DeviceMoshi toMoshi() {
        DeviceMoshi deviceMoshi = new DeviceMoshi();
        deviceMoshi.deviceId = realmGet$deviceId();
        deviceMoshi.deviceName = realmGet$deviceName();
        deviceMoshi.manufacturerId = realmGet$manufacturerId();
        deviceMoshi.manufacturer = realmGet$manufacturer();
        deviceMoshi.modelId = realmGet$modelId();
        deviceMoshi.model = realmGet$model();
        deviceMoshi.hardwareVersion = realmGet$hardwareVersion();
        deviceMoshi.softwareVersion = realmGet$softwareVersion();
        deviceMoshi.actived = realmGet$actived();
        deviceMoshi.ownerId = realmGet$ownerId();
        deviceMoshi.ownerDisplayName = realmGet$ownerDisplayName();

        // When the list is null, this field of deviceMoshi is not assigned; an empty list still
        // assigns a new empty ArrayList. For example, three stored components give a list of three
        // ComponentInfoMoshi in stored order.
        if (realmGet$components() != null) {
            deviceMoshi.components = new ArrayList<>();
            // The cast is needed because realmGet$components returns a raw RealmList; each element
            // is converted by DeviceComponentRealm.toMoshi.
            for (DeviceComponentRealm componentRealm : (RealmList<DeviceComponentRealm>) realmGet$components()) {
                deviceMoshi.components.add(componentRealm.toMoshi());
            }
        }

        // Follows the same null-versus-empty rule as components: each DeviceUserRealm becomes a
        // DeviceUserMoshi through its own toMoshi.
        if (realmGet$deviceUsers() != null) {
            deviceMoshi.deviceUsers = new ArrayList<>();
            for (DeviceUserRealm userRealm : (RealmList<DeviceUserRealm>) realmGet$deviceUsers()) {
                deviceMoshi.deviceUsers.add(userRealm.toMoshi());
            }
        }

        // properties is a single link, converted with toProperties only when it is set; otherwise
        // deviceMoshi.properties is not assigned.
        if (realmGet$properties() != null) {
            deviceMoshi.properties = realmGet$properties().toProperties();
        }

        return deviceMoshi;
    }

    @Override
    public DevicePropertiesRealm realmGet$properties() {
        return properties;
    }

    @Override
    public RealmList realmGet$components() {
        return components;
    }

    @Override
    public int realmGet$manufacturerId() {
        return manufacturerId;
    }

    @Override
    public String realmGet$ownerDisplayName() {
        return ownerDisplayName;
    }

    @Override
    public String realmGet$ownerId() {
        return ownerId;
    }

    @Override
    public boolean realmGet$actived() {
        return actived;
    }

    @Override
    public String realmGet$deviceName() {
        return deviceName;
    }

    @Override
    public String realmGet$manufacturer() {
        return manufacturer;
    }

    public void setManufacturerId(int i) {
        manufacturerId = i;
    }

    /**
     * Replaces the link with another DevicePropertiesRealm object and copies no fields;
     * DevicePropertiesRealm.copyFrom is what overwrites the fields of an existing one.
     */
    public void setProperties(DevicePropertiesRealm devicePropertiesRealm) {
        properties = devicePropertiesRealm;
    }

    public void setUserRealms(RealmResults userRealms) {
        // Nothing is stored for the backlink results
    }

    public void setDeviceId(String s) {
        deviceId = s;
    }

    public void setActived(boolean b) {
        actived = b;
    }

    public void setModelId(int i) {
        modelId = i;
    }

    public void setDeviceName(String s) {
        deviceName = s;
    }

    public void setHardwareVersion(String s) {
        hardwareVersion = s;
    }

    public void setManufacturer(String s) {
        manufacturer = s;
    }

    public void setModel(String s) {
        model = s;
    }

    public void setOwnerId(String s) {
        ownerId = s;
    }

    public void setSoftwareVersion(String s) {
        softwareVersion = s;
    }

    @Override
    public String realmGet$hardwareVersion() {
        return hardwareVersion;
    }

    @Override
    public String realmGet$softwareVersion() {
        return softwareVersion;
    }

    @Override
    public int realmGet$modelId() {
        return modelId;
    }

    @Override
    public String realmGet$deviceId() {
        return deviceId;
    }

    @Override
    public RealmList realmGet$deviceUsers() {
        return deviceUsers;
    }

    @Override
    public String realmGet$model() {
        return model;
    }
}
