package app.mqtt.model;

/**
 * The robot's suction (sweep) mode. The code is both the MQTT value (function 25 from the robot,
 * 59 to it) and the index the screens switch on: 0 normal, 1 silence, 2 high, 3 full.
 */
public enum SweepMode {
    NormalMode(0),
    SilenceMode(1),
    HighMode(2),
    FullMode(3);

    private final int code;

    SweepMode(int code) {
        this.code = code;
    }

    /**
     * The mode with this code, or null for a code the app does not know (such as -1 for a
     * missing value).
     */
    public static SweepMode fromValue(int value) {
        for (SweepMode mode : values()) {
            if (mode.code == value) {
                return mode;
            }
        }
        return null;
    }

    /**
     * The mode's code; -1 for null, which matches no case of the callers' switches.
     */
    public static int getCode(SweepMode mode) {
        return mode == null ? -1 : mode.code;
    }
}
