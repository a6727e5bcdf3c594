package app.mqtt.model;

/**
 * What a robot system event (MQTT function 50, "key") reports. The wire string is the constant's
 * name, e.g. "DeviceVacuumError".
 */
public enum SystemEventKey {
    DeviceRelocalizationFail,
    DeviceVacuumError,
    DeviceDustboxError,
    DeviceBackhomeActionError,
    DeviceLidarError,
    DeviceScheduletaskTriggered,
    DeviceSideBrushError,
    DeviceRollingBrushError,
    DeviceBumperError,
    DeviceWallSensorError,
    DeviceCliffError,
    DeviceMapAlignRefresh,
    DeviceMotionJam;

    /**
     * The key named value, ignoring case; null for null or a key the app does not know.
     */
    public static SystemEventKey fromValue(String value) {
        if (value == null) {
            return null;
        }
        for (SystemEventKey key : values()) {
            if (key.name().equalsIgnoreCase(value)) {
                return key;
            }
        }
        return null;
    }
}
