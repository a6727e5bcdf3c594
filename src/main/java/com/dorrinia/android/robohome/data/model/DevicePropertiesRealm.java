/*
 * Keeps five descriptive strings for a device and converts them to and from
 * DeviceMoshi.Properties. Data comes in through the Properties constructor or copyFrom and goes
 * out through toProperties, which DeviceRealm.toMoshi calls for its properties link. The version 2
 * migration step in RealmManager creates this class with the same five string fields.
 */
package com.dorrinia.android.robohome.data.model;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.com_dorrinia_android_robohome_data_model_DevicePropertiesRealmRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Device properties data model stored in Realm DB
 */

public class DevicePropertiesRealm extends RealmObject implements com_dorrinia_android_robohome_data_model_DevicePropertiesRealmRealmProxyInterface {
    private String rplidar;
    private String color;
    private String assembly;
    private String slamwareCore;
    private String motherboard;

    public DevicePropertiesRealm() {
        // Managed proxies need their Realm object context set up first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setDeviceRealms(null);
    }

    /**
     * Repeats the work of the no-argument constructor, then copies all five fields; a null
     * properties argument throws NullPointerException at the first field read.
     */
    public DevicePropertiesRealm(DeviceMoshi.Properties properties) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setDeviceRealms(null);
        setRplidar(properties.rplidar);
        setColor(properties.color);
        setAssembly(properties.assembly);
        setSlamwareCore(properties.slamwareCore);
        setMotherboard(properties.motherboard);
    }

    /**
     * Ignores its argument; both constructors pass null to it.
     */
    public void setDeviceRealms(RealmResults deviceRealms) {
        // Nothing is stored for the backlink results
    }

    /**
     * Returns a fresh Properties on each call, reading each field through its realmGet$ accessor
     * so a managed proxy supplies the stored values.
     */
    public DeviceMoshi.Properties toProperties() {
        DeviceMoshi.Properties properties = new DeviceMoshi.Properties();
        properties.rplidar = realmGet$rplidar();
        properties.color = realmGet$color();
        properties.assembly = realmGet$assembly();
        properties.slamwareCore = realmGet$slamwareCore();
        properties.motherboard = realmGet$motherboard();

        return properties;
    }

    @Override
    public String realmGet$rplidar() {
        return rplidar;
    }

    public void setRplidar(String rplidar) {
        this.rplidar = rplidar;
    }

    /**
     * Overwrites all five fields, nulls included, so a null in the source clears the stored value;
     * properties itself must not be null.
     */
    public void copyFrom(DeviceMoshi.Properties properties) {
        setRplidar(properties.rplidar);
        setColor(properties.color);
        setAssembly(properties.assembly);
        setSlamwareCore(properties.slamwareCore);
        setMotherboard(properties.motherboard);
    }

    @Override
    public String realmGet$color() {
        return color;
    }

    public void setSlamwareCore(String slamwareCore) {
        this.slamwareCore = slamwareCore;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public String realmGet$assembly() {
        return assembly;
    }

    @Override
    public String realmGet$slamwareCore() {
        return slamwareCore;
    }

    public void setAssembly(String assembly) {
        this.assembly = assembly;
    }

    public void setMotherboard(String motherboard) {
        this.motherboard = motherboard;
    }
    @Override
    public String realmGet$motherboard() {
        return motherboard;
    }
}
