package app.mqtt.model;

/**
 * The severity of a robot system event (MQTT function 50, "type"): an alert (a fault) or a plain
 * event (such as a scheduled task starting). On the wire and in the stored event it is the
 * lower-case name, "alert" or "event".
 */
public enum SystemEventType {
    ALERT,
    EVENT;

    /**
     * The type named value, ignoring case; null for null or a type the app does not know.
     */
    public static SystemEventType fromValue(String value) {
        if (value == null) {
            return null;
        }
        for (SystemEventType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

    /**
     * The string stored in the event's "type": "alert" or "event"; null for null.
     */
    public static String toCode(SystemEventType type) {
        return type == null ? null : type.name().toLowerCase(java.util.Locale.ROOT);
    }
}
