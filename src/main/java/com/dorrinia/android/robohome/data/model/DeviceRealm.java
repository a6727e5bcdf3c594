package com.dorrinia.android.robohome.data.model;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.RealmResults;
import io.realm.e1;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;

/**
 * Device data model stored in Realm DB
 */

public class DeviceRealm extends RealmObject implements e1 {
    /**
     * deviceId is the primary key: copyToRealmOrUpdate matches stored records by it.
     */
    @PrimaryKey
    private String deviceId;

    private String deviceName;
    private String hardwareVersion;
    private String manufacturer;
    private int manufacturerId;
    private String model;
    private int modelId;
    private String softwareVersion;

    private RealmList<DeviceComponentRealm> components;
    private DevicePropertiesRealm properties;
    private RealmList<DeviceUserRealm> deviceUsers;

    /**
     * Defaults to false until updateActived is called.
     */
    private boolean actived;

    private String ownerDisplayName;
    private String ownerId;

    /**
     * setUserRealms stores nothing, so the call has no effect.
     */
    public DeviceRealm() {
        // Managed proxies need their Realm object context set up first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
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
        return E();
    }

    public String getDeviceId() {
        return t();
    }

    /**
     * Copies every scalar field. ownerDisplayName has no setter here and is only read.
     */
    public DeviceMoshi toMoshi() {
        DeviceMoshi deviceMoshi = new DeviceMoshi();
        deviceMoshi.deviceId = t();
        deviceMoshi.deviceName = T();
        deviceMoshi.manufacturerId = M();
        deviceMoshi.manufacturer = Y();
        deviceMoshi.modelId = p();
        deviceMoshi.model = y();
        deviceMoshi.hardwareVersion = d();
        deviceMoshi.softwareVersion = k();
        deviceMoshi.actived = S();
        deviceMoshi.ownerId = O();
        deviceMoshi.ownerDisplayName = N();

        // A null component list leaves components null in the result. An empty list gives an empty
        // ArrayList, so callers see two different cases.
        if (H() != null) {
            deviceMoshi.components = new ArrayList<>();
            for (DeviceComponentRealm componentRealm : (RealmList<DeviceComponentRealm>) H()) {
                deviceMoshi.components.add(componentRealm.toMoshi());
            }
        }

        // Same rule for users: a null list stays null, and an empty list becomes an empty
        // ArrayList.
        if (w() != null) {
            deviceMoshi.deviceUsers = new ArrayList<>();
            for (DeviceUserRealm userRealm : (RealmList<DeviceUserRealm>) w()) {
                deviceMoshi.deviceUsers.add(userRealm.toMoshi());
            }
        }

        // properties is optional. Rows migrated from version 2 have no properties object, so the
        // result field stays null.
        if (E() != null) {
            deviceMoshi.properties = E().toProperties();
        }

        return deviceMoshi;
    }

    @Override
    public DevicePropertiesRealm E() {
        return properties;
    }

    /**
     * Raw RealmList; toMoshi casts it to DeviceComponentRealm elements.
     */
    @Override
    public RealmList H() {
        return components;
    }

    @Override
    public int M() {
        return manufacturerId;
    }

    @Override
    public String N() {
        return ownerDisplayName;
    }

    @Override
    public String O() {
        return ownerId;
    }

    @Override
    public boolean S() {
        return actived;
    }

    @Override
    public String T() {
        return deviceName;
    }

    @Override
    public String Y() {
        return manufacturer;
    }

    public void setManufacturerId(int i) {
        manufacturerId = i;
    }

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
    public String d() {
        return hardwareVersion;
    }

    @Override
    public String k() {
        return softwareVersion;
    }

    @Override
    public int p() {
        return modelId;
    }

    @Override
    public String t() {
        return deviceId;
    }

    @Override
    public RealmList w() {
        return deviceUsers;
    }

    @Override
    public String y() {
        return model;
    }
}
