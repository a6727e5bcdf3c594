package app.mqtt.model;

/**
 * Despite its name, the sweep direction pattern: zigzag (Horizontal) or grid (Net). The code is
 * both the MQTT value (function 54 from the robot, 78 to it) and what the screens switch on:
 * 0 zigzag, 2 grid.
 */
public enum StatusCode {
    Horizontal(0),
    Net(2);

    private final int code;

    StatusCode(int code) {
        this.code = code;
    }

    /**
     * The direction with this code, or null for a code the app does not know (such as -1 for a
     * missing value).
     */
    public static StatusCode fromValue(int value) {
        for (StatusCode direction : values()) {
            if (direction.code == value) {
                return direction;
            }
        }
        return null;
    }

    /**
     * The direction's code; -1 for null, which matches no case of the callers' switches.
     */
    public static int getCode(StatusCode direction) {
        return direction == null ? -1 : direction.code;
    }
}
