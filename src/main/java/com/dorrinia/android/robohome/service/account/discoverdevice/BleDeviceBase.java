package com.dorrinia.android.robohome.service.account.discoverdevice;

import java.util.UUID;

/**
 * What is known of a robot found for binding, filled in from what it reports over Bluetooth LE.
 *
 * The provisioning flow (BleWifiProvisioner) reads the device id (the robot's cloud and MQTT id)
 * and a line of type, model, hardware revision, serial number, hardware and firmware version. The
 * older discovery flow (BleDiscoverer) reads a company id and a line of model number, descriptor,
 * battery level, company name, robot name and firmware version. Fields not reported stay null, or
 * -1 for numbers.
 */
public class BleDeviceBase {

    private UUID deviceId;
    private String deviceName;
    private int deviceType = -1;
    private String model;
    private int hardwareRevision = -1;
    private String serialNumber;
    private String hardwareVersion;
    private String firmwareVersion;

    private UUID companyUuid;
    private int deviceModelNumber = -1;
    private String deviceDescriptor;
    private int batteryLevel = -1;
    private String robotCompanyName;
    private String robotName;

    /** The robot's device id: its id in the cloud and in MQTT topics. */
    public UUID getIdentifier() {
        return deviceId;
    }

    public void setDeviceId(UUID deviceId) {
        this.deviceId = deviceId;
    }

    /** The Bluetooth name the robot advertises. */
    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * The robot's device type, which decides what the Wi-Fi setup step tells the user (some types
     * also join 5 GHz networks).
     */
    public int getWifiSetupInfo() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setHardwareRevision(int hardwareRevision) {
        this.hardwareRevision = hardwareRevision;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public UUID getCompanyUuid() {
        return companyUuid;
    }

    public void setCompanyUuid(UUID companyUuid) {
        this.companyUuid = companyUuid;
    }

    public int getDeviceModelNumber() {
        return deviceModelNumber;
    }

    public void setDeviceModelNumber(int deviceModelNumber) {
        this.deviceModelNumber = deviceModelNumber;
    }

    public void setDeviceDescriptor(String deviceDescriptor) {
        this.deviceDescriptor = deviceDescriptor;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setRobotCompanyName(String robotCompanyName) {
        this.robotCompanyName = robotCompanyName;
    }

    public void setRobotName(String robotName) {
        this.robotName = robotName;
    }
}
