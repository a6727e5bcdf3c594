package app.cloud;

/**
 * Where the cloud clients connect and how they name themselves. The cloud base URL, the resource
 * base URL, the MQTT URI and the guide pages' host each default to the app's own hosts and are read
 * from the system properties "cloud.url", "cloud.resource.url", "mqtt.url" and "guide.url" on every
 * call, so a harness can point the app at hosts on this machine before the clients are built.
 */
public final class ClientConfig {

    public static final String DEFAULT_CLOUD_URL = "https://cloud.example";
    public static final String DEFAULT_RESOURCE_URL = "https://app-resource.cloud.example";
    public static final String DEFAULT_MQTT_URI = "ssl://mqtt.broker.example:8883";
    public static final String DEFAULT_GUIDE_URL = "https://www.guides.example";

    private static final ClientConfig instance = new ClientConfig();

    private volatile String userAgent;

    private ClientConfig() {
    }

    public static ClientConfig getInstance() {
        return instance;
    }

    /**
     * Base URL of the oauth and api routes. It has no path, since the routes mix relative and
     * root-absolute paths.
     */
    public String getCloudBaseUrl() {
        return System.getProperty("cloud.url", DEFAULT_CLOUD_URL);
    }

    /**
     * Base URL of the viewpage and image routes.
     */
    public String getResourceBaseUrl() {
        return System.getProperty("cloud.resource.url", DEFAULT_RESOURCE_URL);
    }

    /**
     * Server URI of the MQTT connection, such as "ssl://host:port".
     */
    public String getMqttUri() {
        return System.getProperty("mqtt.url", DEFAULT_MQTT_URI);
    }

    /**
     * Base URL of the help pages (HelpActivity's guides), without a path.
     */
    public String getGuideBaseUrl() {
        return System.getProperty("guide.url", DEFAULT_GUIDE_URL);
    }

    /**
     * Null until CloudClient.setUserAgent runs.
     */
    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
