package app.mqtt.model;

/**
 * The mop's water level. The code is both the "mop_mode" of MQTT function 101 and the index the
 * screens switch on: 0 no water, 1 low, 2 normal, 3 high, 4 max.
 */
public enum MopMode {
    MopModeNo(0),
    MopModeLow(1),
    MopModeNormal(2),
    MopModeHigh(3),
    MopModeMax(4);

    private final int code;

    MopMode(int code) {
        this.code = code;
    }

    /**
     * The level with this code, or null for a code the app does not know.
     */
    public static MopMode fromCode(int code) {
        for (MopMode mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        return null;
    }

    /**
     * The level's code; -1 for null, which matches no level.
     */
    public static int getCode(MopMode mode) {
        return mode == null ? -1 : mode.code;
    }
}
