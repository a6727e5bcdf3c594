package standin;

import io.moquette.broker.ISslContextCreator;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.security.IAuthorizatorPolicy;
import io.moquette.broker.subscriptions.Topic;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.InterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;

/**
 * Stands in for the vendor's MQTT broker (ssl://mqtt.broker.example:8883), which cannot be reached
 * here: Moquette on the loopback address, TLS only, with the localhost key of the cloud stand-in's
 * keystore (the certificate the app pins in res/raw/certificate), in memory, retained messages and
 * QoS 1 as Moquette gives them.
 *
 * Who may connect, as the app connects (MqttClientManager, ConnectHelper): client id = the user's
 * access token, user name = the user id, password = the access token; the token must be one the
 * cloud stand-in issued and still valid (CloudServer.userIdOfToken), else CONNACK "bad user name
 * or password". Robots (RobotStandIn) join as "robot-{deviceId}" with user name {deviceId} and a
 * credential made fresh for each broker run, known only to the stand-ins (robotPassword).
 *
 * What each may do: a user reads and writes users/{own id}/login_app, reads device/{id}/app and
 * writes device/{id}/robot of the devices the cloud says they may use (CloudServer.isDeviceUser);
 * a robot reads device/{own id}/robot and writes device/{own id}/app.
 *
 * The cloud is asked through CloudServer.call, so it may run in another class loader (Robolectric's
 * sandbox). Other class loaders reach a running broker through call(...) the same way.
 */
public final class MqttBroker {

    static final String BRIDGE_NAME = "standin:type=MqttBroker";
    static final String ROBOT_CLIENT_PREFIX = "robot-";

    private static volatile MqttBroker running;

    private final String robotPassword;
    private final Map<String, String> robotClients = new ConcurrentHashMap<>();
    private final java.util.Set<String> robotsAuthenticated = ConcurrentHashMap.newKeySet();
    private final Map<String, String> appClients = new ConcurrentHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean logging = Boolean.getBoolean("standin.mqtt.log");

    private Server server;
    private int port;
    private ObjectName bridgeName;

    public MqttBroker() {
        byte[] secret = new byte[18];
        new SecureRandom().nextBytes(secret);
        robotPassword = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(secret);
    }

    /** Starts on a free port of the loopback address. */
    public MqttBroker start() {
        return start(0);
    }

    /** Starts the TLS listener on the port (0 picks a free one); there is no plain listener. */
    public synchronized MqttBroker start(int port) {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        try {
            this.port = port != 0 ? port : freePort();
            Properties properties = new Properties();
            properties.setProperty("host", "127.0.0.1");
            properties.setProperty("port", "disabled");
            properties.setProperty("websocket_port", "disabled");
            properties.setProperty("ssl_port", Integer.toString(this.port));
            properties.setProperty("allow_anonymous", "false");
            properties.setProperty("allow_zero_byte_client_id", "false");
            properties.setProperty("persistence_enabled", "false");
            properties.setProperty("telemetry_enabled", "false");
            properties.setProperty("netty.epoll", "false");
            properties.setProperty("reauthorize_subscriptions_on_connect", "false");
            // Moquette's default (8092 bytes) is below a drawn-path chunk of 1000 points (f 70/30)
            properties.setProperty("netty.mqtt.message_size", Integer.toString(256 * 1024));
            final SslContext sslContext = serverSslContext();
            ISslContextCreator ssl = () -> sslContext;
            List<InterceptHandler> handlers = Collections.singletonList(new Watcher());
            Server moquette = new Server();
            moquette.startServer(new MemoryConfig(properties), handlers, ssl, new Authenticator(), new Authorizer());
            server = moquette;
        } catch (IOException | java.security.GeneralSecurityException e) {
            stop();
            throw new IllegalStateException("broker stand-in did not start: " + e, e);
        }
        running = this;
        registerBridge();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stopServer();
        }
        server = null;
        robotClients.clear();
        robotsAuthenticated.clear();
        appClients.clear();
        unregisterBridge();
        if (running == this) {
            running = null;
        }
    }

    public synchronized boolean isRunning() {
        return server != null;
    }

    public int port() {
        return port;
    }

    /** The URI the app connects to, such as "ssl://localhost:40123". */
    public String url() {
        return "ssl://localhost:" + port;
    }

    /** Points the app's ClientConfig at this broker: sets "mqtt.url". */
    public void applySystemProperties() {
        System.setProperty("mqtt.url", url());
    }

    /** The broker started in this class loader, or null. */
    public static MqttBroker running() {
        return running;
    }

    /** The user ids of the app clients connected now. */
    public List<String> connectedUsers() {
        return new ArrayList<>(appClients.values());
    }

    /** The device ids of the robots connected now. */
    public List<String> connectedRobots() {
        return new ArrayList<>(robotClients.values());
    }

    /** Keeps (or stops keeping) a line per connect, publish and disconnect; see traffic(). */
    public void setLogging(boolean on) {
        logging = on;
    }

    /** The lines kept since logging was turned on, oldest first. */
    public List<String> traffic() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /**
     * Publishes as another client of the broker would (QoS 1), such as the same account's app on
     * another phone writing its login record to users/{id}/login_app (retained).
     */
    public void publish(String topic, String payload, boolean retained) {
        server.internalPublish(io.netty.handler.codec.mqtt.MqttMessageBuilders.publish().topicName(topic)
                .retained(retained).qos(io.netty.handler.codec.mqtt.MqttQoS.AT_LEAST_ONCE)
                .payload(io.netty.buffer.Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8)).build(), "standin-other-phone");
    }

    /** The credential robots join with; it changes with every broker object. */
    String robotPassword() {
        return robotPassword;
    }

    /** The robot credential of the running broker, also from another class loader. */
    static String runningRobotPassword() {
        MqttBroker local = running;
        return local != null ? local.robotPassword : (String) call("robotPassword");
    }

    /** The URI of the running broker, also from another class loader; null when none runs. */
    static String runningUrl() {
        MqttBroker local = running;
        if (local != null) {
            return local.url();
        }
        try {
            return (String) call("url");
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /**
     * The TLS context of the broker: the key of the cloud stand-in's keystore
     * (CloudServer.keystoreFile()).
     */
    static SslContext serverSslContext() throws IOException, java.security.GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance(CloudServer.KEYSTORE_TYPE);
        try (InputStream in = new FileInputStream(CloudServer.keystoreFile())) {
            keyStore.load(in, CloudServer.KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, CloudServer.KEYSTORE_PASSWORD.toCharArray());
        return SslContextBuilder.forServer(keys).build();
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private void note(String line) {
        if (logging) {
            log.add(line);
        }
    }

    // ---------------------------------------------------------------- who may connect and do what

    private final class Authenticator implements IAuthenticator {
        @Override
        public boolean checkValid(String clientId, String username, byte[] password) {
            if (clientId == null || username == null || password == null) {
                return false;
            }
            String secret = new String(password, StandardCharsets.UTF_8);
            if (clientId.equals(ROBOT_CLIENT_PREFIX + username)) {
                boolean ok = robotPassword.equals(secret) && cloudDevices().contains(username);
                if (ok) {
                    robotsAuthenticated.add(clientId);
                }
                note("connect robot " + username + (ok ? "" : " refused"));
                return ok;
            }
            // The app: client id and password are both the access token, the user name its user.
            boolean ok = clientId.equals(secret) && username.equals(userIdOfToken(secret));
            note("connect user " + username + (ok ? "" : " refused"));
            return ok;
        }
    }

    private final class Authorizer implements IAuthorizatorPolicy {
        @Override
        public boolean canWrite(Topic topic, String user, String client) {
            return allowed(topic, user, client, true);
        }

        @Override
        public boolean canRead(Topic topic, String user, String client) {
            return allowed(topic, user, client, false);
        }
    }

    private boolean allowed(Topic topic, String user, String client, boolean write) {
        if (topic == null || user == null || client == null) {
            return false;
        }
        String[] parts = topic.toString().split("/", -1);
        if (parts.length != 3) {
            return false;
        }
        for (String part : parts) {
            if (part.isEmpty() || part.equals("+") || part.equals("#")) {
                return false;
            }
        }
        if (client.equals(ROBOT_CLIENT_PREFIX + user) && robotsAuthenticated.contains(client)) {
            return parts[0].equals("device") && parts[1].equals(user)
                    && parts[2].equals(write ? "app" : "robot");
        }
        if (parts[0].equals("users")) {
            return parts[1].equals(user) && parts[2].equals("login_app");
        }
        if (parts[0].equals("device") && parts[2].equals(write ? "robot" : "app")) {
            return isDeviceUser(parts[1], user);
        }
        return false;
    }

    private static String userIdOfToken(String token) {
        try {
            return (String) CloudServer.call("userIdOfToken", token);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> cloudDevices() {
        try {
            return (List<String>) CloudServer.call("deviceIds");
        } catch (RuntimeException e) {
            return Collections.emptyList();
        }
    }

    private static boolean isDeviceUser(String deviceId, String userId) {
        try {
            return Boolean.TRUE.equals(CloudServer.call("isDeviceUser", deviceId, userId));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Keeps track of who is connected. */
    private final class Watcher extends AbstractInterceptHandler {
        @Override
        public String getID() {
            return "standin-watcher";
        }

        @Override
        public void onConnect(InterceptConnectMessage message) {
            String client = message.getClientID();
            String user = message.getUsername();
            if (client.equals(ROBOT_CLIENT_PREFIX + user)) {
                robotClients.put(client, user);
            } else {
                appClients.put(client, user);
            }
        }

        @Override
        public void onDisconnect(InterceptDisconnectMessage message) {
            gone(message.getClientID(), "disconnect");
        }

        @Override
        public void onConnectionLost(InterceptConnectionLostMessage message) {
            gone(message.getClientID(), "connection lost");
        }

        private void gone(String client, String how) {
            String robot = robotClients.remove(client);
            String user = appClients.remove(client);
            if (robot != null || user != null) {
                note(how + " " + (robot != null ? "robot " + robot : "user " + user));
            }
        }

        @Override
        public void onPublish(InterceptPublishMessage message) {
            if (logging) {
                note("publish " + message.getTopicName() + " "
                        + message.getPayload().toString(StandardCharsets.UTF_8));
            }
            super.onPublish(message);
        }

        @Override
        public void onSessionLoopError(Throwable error) {
            note("session loop error " + error);
        }
    }

    // ---------------------------------------------------------------- the bridge for other loaders

    /** What the JMX bean offers: a method of the running broker, called by name. */
    public interface Bridge {
        Object call(String method, Object[] args);
    }

    /**
     * Calls a public method (or robotPassword) of the running broker by name, also from another
     * class loader; arguments and results must be JDK types.
     */
    public static Object call(String method, Object... args) {
        MqttBroker local = running;
        if (local != null) {
            return local.invoke(method, args);
        }
        try {
            MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
            return beans.invoke(new ObjectName(BRIDGE_NAME), "call", new Object[]{method, args},
                    new String[]{String.class.getName(), Object[].class.getName()});
        } catch (javax.management.InstanceNotFoundException e) {
            throw new IllegalStateException("no broker stand-in is running", e);
        } catch (javax.management.JMException e) {
            throw new IllegalStateException("broker stand-in call " + method + " failed: " + e, e);
        }
    }

    Object invoke(String name, Object[] args) {
        Object[] given = args == null ? new Object[0] : args;
        if (name.equals("robotPassword") && given.length == 0) {
            return robotPassword;
        }
        for (java.lang.reflect.Method method : MqttBroker.class.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != given.length
                    || java.lang.reflect.Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            try {
                return method.invoke(this, given);
            } catch (IllegalArgumentException e) {
                // try the next overload
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (java.lang.reflect.InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
            }
        }
        throw new IllegalArgumentException("no public method " + name + " taking " + given.length + " arguments");
    }

    private void registerBridge() {
        try {
            MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName(BRIDGE_NAME);
            if (beans.isRegistered(name)) {
                beans.unregisterMBean(name);
            }
            Bridge bridge = this::invoke;
            beans.registerMBean(new StandardMBean(bridge, Bridge.class), name);
            bridgeName = name;
        } catch (javax.management.JMException | RuntimeException e) {
            bridgeName = null;
        }
    }

    private void unregisterBridge() {
        if (bridgeName == null) {
            return;
        }
        try {
            ManagementFactory.getPlatformMBeanServer().unregisterMBean(bridgeName);
        } catch (javax.management.JMException | RuntimeException e) {
            // already gone
        }
        bridgeName = null;
    }
}
