package standin;

import static standin.CloudHttp.obj;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import standin.CloudData.Account;
import standin.CloudData.Ad;
import standin.CloudData.AppRelease;
import standin.CloudData.Broadcast;
import standin.CloudData.Device;
import standin.CloudData.Firmware;
import standin.CloudData.Invitation;
import standin.CloudData.MapRecord;
import standin.CloudData.Member;
import standin.CloudData.Message;
import standin.CloudData.ModelType;
import standin.CloudData.Outgoing;
import standin.CloudData.RefreshGrant;
import standin.CloudData.Schedule;
import standin.CloudData.Supply;
import standin.CloudData.Task;
import standin.CloudData.Token;
import standin.CloudData.TrialOffer;
import standin.CloudData.Voice;
import standin.CloudData.WeChatCode;
import standin.CloudData.WeChatUser;
import standin.CloudHttp.ApiError;
import standin.CloudHttp.Auth;
import standin.CloudHttp.Call;
import standin.CloudHttp.Route;
import standin.CloudHttp.Router;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the vendor's cloud, which cannot be reached here: the REST service at
 * https://cloud.example (the oauth and api routes of cloud/ellazo/*Api), the resource host at
 * https://app-resource.cloud.example (viewpage and image routes), and, on a plain-HTTP "web" port,
 * what the app and its user reach outside those two hosts: the APK download link, WeChat head
 * images, the links in the mails this cloud sends and the help guide pages (ClientConfig's
 * "guide.url"). Both HTTPS hosts serve TLS for localhost
 * with the key in stubs/standin/localhost.p12, whose certificate the app pins in
 * res/raw/certificate.
 *
 * All state is in memory and every answer is computed from it and from the request. A run's data
 * comes in through the public seeding methods (addAccount, addDevice, addModelType, ...); the
 * start harness and tests read the codes this cloud "sends" with lastCode / lastMessage, as a
 * person reads a text message. The client id and secret of the app's Basic header are taken as
 * they come.
 *
 * Other stand-ins reach the running server with running(), or from another class loader (the
 * Robolectric sandbox) with the static call(...) and newWeChatCode(), which go through a JMX bean
 * registered while the server runs.
 */
public final class CloudServer {

    /** The keystore with the localhost key and certificate, relative to the project directory. */
    public static final String KEYSTORE_FILE = "stubs/standin/localhost.p12";
    public static final String KEYSTORE_PASSWORD = "standin";
    public static final String KEYSTORE_TYPE = "PKCS12";

    static final String BRIDGE_NAME = "standin:type=CloudServer";
    static final long MINUTE = 60_000L;
    static final long HOUR = 60 * MINUTE;
    static final long DAY = 24 * HOUR;

    private static volatile CloudServer running;

    // accounts and credentials
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Token> tokens = new LinkedHashMap<>();
    final Map<String, RefreshGrant> refreshGrants = new LinkedHashMap<>();
    final List<Outgoing> outbox = new ArrayList<>();
    final Map<String, WeChatUser> weChatUsers = new LinkedHashMap<>();
    final Map<String, WeChatCode> weChatCodes = new LinkedHashMap<>();
    String phoneWeChatUnionId;

    // devices and what hangs off them
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, MapRecord> maps = new LinkedHashMap<>();
    final List<Invitation> invitations = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<Broadcast> broadcasts = new ArrayList<>();
    long nextMessageId = 1;

    // catalogue
    final List<Firmware> firmwares = new ArrayList<>();
    final List<Voice> voices = new ArrayList<>();
    final List<ModelType> modelTypes = new ArrayList<>();
    int modelConfigVersion = 0;
    long modelConfigUpdated;
    final Map<String, byte[]> icons = new LinkedHashMap<>();
    final List<Ad> ads = new ArrayList<>();
    final Map<String, byte[]> viewPages = new LinkedHashMap<>();
    /** Ad files the resource host holds back (holdViewPage), by name. */
    private final Map<String, byte[]> heldViewPages = new LinkedHashMap<>();
    final Map<String, AppRelease> apps = new LinkedHashMap<>();
    /** Help guide pages (HTML) by path, such as "mount/delta/user_guide". */
    final Map<String, byte[]> guidePages = new LinkedHashMap<>();
    /** How many requests each "METHOD /path" got (tests read it with requests). */
    final Map<String, Integer> requestCounts = new LinkedHashMap<>();

    // settings
    int accessTokenSeconds = 3600;
    long refreshTokenMillis = 30 * DAY;
    long codeMillis = 10 * MINUTE;
    int codeLimitPerHour = 10;
    private long clockOffset;

    final SecureRandom random = new SecureRandom();

    private HttpsServer cloudServer;
    private HttpsServer resourceServer;
    private HttpServer webServer;
    private Router webRouter;
    private int webPortNumber;
    private ExecutorService executor;
    private ObjectName bridgeName;

    // ---------------------------------------------------------------- start and stop

    /** Starts the three listeners on free ports of the loopback address. */
    public CloudServer start() {
        return start(0, 0, 0);
    }

    /** Starts the cloud and resource hosts (HTTPS) and the web port (HTTP); 0 picks a free port. */
    public synchronized CloudServer start(int cloudPort, int resourcePort, int webPort) {
        if (cloudServer != null) {
            throw new IllegalStateException("already started");
        }
        try {
            SSLContext sslContext = serverSslContext();
            InetAddress loopback = InetAddress.getLoopbackAddress();
            executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "cloud-standin");
                thread.setDaemon(true);
                return thread;
            });
            Router cloud = new Router();
            Router resource = new Router();
            Router web = new Router();
            new CloudAccountRoutes(this).register(cloud, web);
            new CloudDeviceRoutes(this).register(cloud);
            new CloudShareRoutes(this).register(cloud);
            new CloudResourceRoutes(this).register(cloud, resource, web);

            cloudServer = HttpsServer.create(new InetSocketAddress(loopback, cloudPort), 50);
            cloudServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            cloudServer.createContext("/", exchange -> dispatch(exchange, cloud));
            cloudServer.setExecutor(executor);
            resourceServer = HttpsServer.create(new InetSocketAddress(loopback, resourcePort), 50);
            resourceServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            resourceServer.createContext("/", exchange -> dispatch(exchange, resource));
            resourceServer.setExecutor(executor);
            webRouter = web;
            cloudServer.start();
            resourceServer.start();
            startWeb(webPort);
        } catch (IOException | java.security.GeneralSecurityException e) {
            stop();
            throw new IllegalStateException("cloud stand-in did not start: " + e, e);
        }
        running = this;
        registerBridge();
        return this;
    }

    public synchronized void stop() {
        if (cloudServer != null) {
            cloudServer.stop(0);
        }
        if (resourceServer != null) {
            resourceServer.stop(0);
        }
        if (webServer != null) {
            webServer.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
        cloudServer = null;
        resourceServer = null;
        webServer = null;
        executor = null;
        unregisterBridge();
        if (running == this) {
            running = null;
        }
    }

    /** Stops the web port alone (a host that does not answer); startWeb opens it again. */
    public synchronized void stopWeb() {
        webServer.stop(0);
    }

    /** Opens the web port again, on the port it had. */
    public synchronized void startWeb() throws IOException {
        startWeb(webPortNumber);
    }

    private void startWeb(int port) throws IOException {
        webServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        webServer.createContext("/", exchange -> dispatch(exchange, webRouter));
        webServer.setExecutor(executor);
        webServer.start();
        webPortNumber = webServer.getAddress().getPort();
    }

    /** The cloud base URL, such as "https://localhost:40123" (no path). */
    public String cloudUrl() {
        return "https://localhost:" + cloudServer.getAddress().getPort();
    }

    public String resourceUrl() {
        return "https://localhost:" + resourceServer.getAddress().getPort();
    }

    /** The plain-HTTP web port, such as "http://127.0.0.1:40125". */
    public String webUrl() {
        return "http://127.0.0.1:" + webPortNumber;
    }

    /** Points the app's ClientConfig at this server: sets "cloud.url" and "cloud.resource.url". */
    public void applySystemProperties() {
        System.setProperty("cloud.url", cloudUrl());
        System.setProperty("cloud.resource.url", resourceUrl());
    }

    /** The server started in this class loader, or null. */
    public static CloudServer running() {
        return running;
    }

    /**
     * The TLS context of the stand-ins: the localhost key of KEYSTORE_FILE (found from the working
     * directory or its parents, or at the system property "standin.keystore").
     */
    public static SSLContext serverSslContext() throws IOException, java.security.GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
        try (InputStream in = new FileInputStream(keystoreFile())) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** The keystore file: the system property "standin.keystore", else KEYSTORE_FILE found upwards. */
    public static File keystoreFile() throws IOException {
        String configured = System.getProperty("standin.keystore");
        if (configured != null) {
            return new File(configured);
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (File at = dir; at != null; at = at.getParentFile()) {
            File candidate = new File(at, KEYSTORE_FILE);
            if (candidate.isFile()) {
                return candidate;
            }
        }
        throw new IOException(KEYSTORE_FILE + " not found from " + dir);
    }

    // ---------------------------------------------------------------- the bridge for other loaders

    /** What the JMX bean offers: a public method of the running server, called by name. */
    public interface Bridge {
        Object call(String method, Object[] args);
    }

    /**
     * Calls a public method of the running server by name, also from another class loader (such
     * as Robolectric's sandbox), where running() is null. Arguments and results must be JDK types
     * (String, Integer, List, ...).
     */
    public static Object call(String method, Object... args) {
        CloudServer local = running;
        if (local != null) {
            return local.invoke(method, args);
        }
        try {
            MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
            return beans.invoke(new ObjectName(BRIDGE_NAME), "call", new Object[]{method, args},
                    new String[]{String.class.getName(), Object[].class.getName()});
        } catch (javax.management.InstanceNotFoundException e) {
            throw new IllegalStateException("no cloud stand-in is running", e);
        } catch (javax.management.JMException e) {
            throw new IllegalStateException("cloud stand-in call " + method + " failed: " + e, e);
        }
    }

    /**
     * A fresh one-time WeChat auth code of the WeChat user signed in on this phone, as the WeChat
     * app hands it to the app after the user consents. Works from any class loader.
     */
    public static String newWeChatCode() {
        return (String) call("issueWeChatCode");
    }

    Object invoke(String name, Object[] args) {
        Object[] given = args == null ? new Object[0] : args;
        IllegalArgumentException mismatch = null;
        for (Method method : CloudServer.class.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != given.length
                    || java.lang.reflect.Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            try {
                return method.invoke(this, given);
            } catch (IllegalArgumentException e) {
                mismatch = e;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
            }
        }
        throw new IllegalArgumentException("no public method " + name + " taking " + given.length + " arguments", mismatch);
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
            // Without JMX only running() reaches this server.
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

    // ---------------------------------------------------------------- dispatch and auth

    private void dispatch(HttpExchange exchange, Router router) {
        Call call;
        try {
            call = new Call(exchange);
        } catch (IOException e) {
            exchange.close();
            return;
        }
        try {
            synchronized (this) {
                requestCounts.merge(call.method + " " + call.path, 1, Integer::sum);
                boolean[] pathExists = {false};
                Route route = router.find(call, pathExists);
                if (route == null) {
                    int status = pathExists[0] ? 405 : 404;
                    throw new ApiError(status, obj("timestamp", iso(now()), "status", status,
                            "error", status == 404 ? "Not Found" : "Method Not Allowed",
                            "message", status == 404 ? "No message available" : "Request method '" + call.method + "' not supported",
                            "path", call.path));
                }
                authorize(call, route.auth);
                route.handler.handle(call);
            }
        } catch (ApiError e) {
            if (e.status == 401) {
                call.headers.put("WWW-Authenticate", "Bearer realm=\"cloud\", error=\"" + e.body.get("error") + "\"");
            }
            call.json(e.status, e.body);
        } catch (RuntimeException e) {
            call.json(500, obj("timestamp", iso(now()), "status", 500, "error", "Internal Server Error",
                    "message", String.valueOf(e), "path", call.path));
        }
        try {
            call.send();
        } catch (IOException e) {
            exchange.close();
        }
    }

    private void authorize(Call call, Auth auth) {
        if (auth == Auth.NONE) {
            return;
        }
        if (auth == Auth.BASIC) {
            for (String value : call.headers("Authorization")) {
                if (value.regionMatches(true, 0, "Basic ", 0, 6)) {
                    try {
                        String pair = new String(Base64.getDecoder().decode(value.substring(6).trim()), StandardCharsets.UTF_8);
                        int colon = pair.indexOf(':');
                        if (colon > 0) {
                            call.params.put("client_id", pair.substring(0, colon));
                            return;
                        }
                    } catch (IllegalArgumentException e) {
                        // not Base64: as if absent
                    }
                }
            }
            throw ApiError.unauthorized("Full authentication is required to access this resource");
        }
        String bearer = null;
        for (String value : call.headers("Authorization")) {
            if (value.regionMatches(true, 0, "Bearer ", 0, 7)) {
                bearer = value.substring(7).trim();
                break;
            }
        }
        if (bearer == null) {
            throw ApiError.unauthorized("Full authentication is required to access this resource");
        }
        Token token = tokens.get(bearer);
        if (token == null || (token.userId != null && !accounts.containsKey(token.userId))) {
            throw ApiError.oauth(401, "invalid_token", "Invalid access token: " + bearer);
        }
        if (now() >= token.expires) {
            tokens.remove(bearer);
            throw ApiError.oauth(401, "invalid_token", "Access token expired: " + bearer);
        }
        if (auth == Auth.USER && token.userId == null) {
            throw ApiError.oauth(403, "access_denied", "Access is denied");
        }
        call.token = token;
    }

    // ---------------------------------------------------------------- helpers for the routes

    /** The server's clock: real time plus whatever advanceClock added. */
    public synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Moves the server's clock forward (tokens, codes and trials expire by it). */
    public synchronized void advanceClock(long seconds) {
        clockOffset += seconds * 1000L;
    }

    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withZone(ZoneOffset.UTC);

    /** "2020-01-02T03:04:05.678+0000", the form the app's models and parsers use. */
    static String iso(long millis) {
        return ISO.format(Instant.ofEpochMilli(millis));
    }

    String newId() {
        return UUID.randomUUID().toString();
    }

    String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder out = new StringBuilder();
        for (byte b : data) {
            out.append(String.format("%02x", b & 0xff));
        }
        return out.toString();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                out.append(String.format("%02x", b & 0xff));
            }
            return out.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String urlEncode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    static boolean isEmail(String value) {
        return value != null && value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static boolean isPhone(String value) {
        return value != null && value.matches("\\+?[0-9]{5,15}");
    }

    /** The account with this id, account name, phone or e-mail, or null. */
    Account findAccount(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        Account byId = accounts.get(key);
        if (byId != null) {
            return byId;
        }
        for (Account account : accounts.values()) {
            if (key.equals(account.account) || key.equals(account.phone)
                    || (account.email != null && key.equalsIgnoreCase(account.email))) {
                return account;
            }
        }
        return null;
    }

    Account requireAccount(String key) {
        Account account = findAccount(key);
        if (account == null) {
            throw new IllegalArgumentException("no account " + key);
        }
        return account;
    }

    /** The caller of a user-token route. */
    Account me(Call call) {
        return accounts.get(call.token.userId);
    }

    static String displayName(Account account) {
        return account.displayName != null ? account.displayName : account.account;
    }

    Map<String, Object> userJson(Account account) {
        Map<String, Object> json = obj(
                "user_id", account.id,
                "account", account.account,
                "display_name", account.displayName,
                "first_name", account.firstName,
                "last_name", account.lastName,
                "gender", account.gender,
                "birthday", account.birthday,
                "phone", account.phone,
                "email", account.email,
                "icon", account.icon,
                "enabled", account.enabled,
                "type", account.type,
                "roles", new ArrayList<>(account.roles),
                "created", iso(account.created),
                "last_updated", iso(account.lastUpdated));
        List<Object> bindings = new ArrayList<>();
        for (WeChatUser weChatUser : weChatUsers.values()) {
            if (account.id.equals(weChatUser.userId)) {
                bindings.add(obj("id", weChatUser.unionId, "name", weChatUser.nickname, "type", "WECHAT"));
            }
        }
        json.put("binding_accounts", bindings);
        return json;
    }

    /** Issues an access token with its refresh token for a user. */
    Token issueUserToken(String userId, String clientId) {
        RefreshGrant grant = new RefreshGrant();
        grant.refreshToken = randomHex(20);
        grant.clientId = clientId;
        grant.userId = userId;
        grant.expires = now() + refreshTokenMillis;
        refreshGrants.put(grant.refreshToken, grant);
        return issueAccessToken(grant);
    }

    Token issueAccessToken(RefreshGrant grant) {
        Token token = new Token();
        token.accessToken = randomHex(20);
        token.refreshToken = grant.refreshToken;
        token.clientId = grant.clientId;
        token.userId = grant.userId;
        token.scope = "read write";
        token.issued = now();
        token.expires = token.issued + accessTokenSeconds * 1000L;
        tokens.put(token.accessToken, token);
        return token;
    }

    Map<String, Object> tokenJson(Token token) {
        return obj("access_token", token.accessToken,
                "token_type", "Bearer",
                "refresh_token", token.refreshToken,
                "expires_in", Math.max(0, (token.expires - now()) / 1000),
                "scope", token.scope);
    }

    /** Drops every token of a user (password change, account deletion). */
    void revokeAll(String userId) {
        tokens.values().removeIf(token -> userId.equals(token.userId));
        refreshGrants.values().removeIf(grant -> userId.equals(grant.userId));
    }

    /** Records an SMS (to a phone) or an e-mail (to an address) and returns it. */
    Outgoing send(String to, String purpose, String code, String text) {
        Outgoing message = new Outgoing();
        message.to = to;
        message.kind = isEmail(to) ? "mail" : "sms";
        message.purpose = purpose;
        message.code = code;
        message.text = text;
        message.sent = now();
        outbox.add(message);
        return message;
    }

    String newCode() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    /** Sends a verification code (the "pin" the app sends back), within the hourly limit. */
    Outgoing sendPin(String to) {
        int recent = 0;
        for (Outgoing message : outbox) {
            if (message.to.equalsIgnoreCase(to) && "pin".equals(message.purpose) && now() - message.sent < HOUR) {
                recent++;
            }
        }
        if (recent >= codeLimitPerHour) {
            throw ApiError.badRequest(1300, "Too many verification code requests for " + to);
        }
        String code = newCode();
        return send(to, "pin", code, "Your verification code is " + code + ". It is valid for "
                + (codeMillis / MINUTE) + " minutes.");
    }

    /** The latest code of a purpose sent to an address, if unused and fresh; else null. */
    Outgoing latest(String to, String purpose, long validity) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            Outgoing message = outbox.get(i);
            if (message.to.equalsIgnoreCase(to) && purpose.equals(message.purpose)) {
                return message.used || now() - message.sent >= validity ? null : message;
            }
        }
        return null;
    }

    /** Checks a pin against the latest one sent to that phone or address: 400 code 2401 if wrong. */
    void checkPin(String to, String pin, boolean consume) {
        Outgoing message = to == null ? null : latest(to, "pin", codeMillis);
        if (message == null || pin == null || !message.code.equals(pin.trim())) {
            throw ApiError.badRequest(2401, "Invalid verification code");
        }
        if (consume) {
            message.used = true;
        }
    }

    Device requireDevice(String id) {
        Device device = devices.get(id);
        if (device == null) {
            throw ApiError.notFound(4404, "Device " + id + " not found");
        }
        return device;
    }

    /** True while the member's trial has run out. */
    boolean expired(Member member) {
        return member.trial && now() >= member.expires;
    }

    /**
     * The caller's membership of a device: 404 for an unknown device, 403 when not a user of it
     * (or an expired trial), 403 for a trial user when the call changes the device.
     */
    Member requireMember(Device device, Account account, boolean changes) {
        Member member = device.members.get(account.id);
        if (member == null || expired(member)) {
            throw ApiError.forbidden("User " + account.id + " is not a user of device " + device.id);
        }
        if (changes && member.trial) {
            throw ApiError.forbidden("A trial user cannot change device " + device.id);
        }
        return member;
    }

    void requireOwner(Device device, Account account) {
        if (!account.id.equals(device.ownerId)) {
            throw ApiError.forbidden("User " + account.id + " is not the owner of device " + device.id);
        }
    }

    Map<String, Object> deviceJson(Device device, String viewerId, boolean withOwner, boolean withUsers) {
        Map<String, Object> json = obj(
                "device_id", device.id,
                "device_name", device.name,
                "manufacturer", device.manufacturer,
                "manufacturer_id", device.manufacturerId,
                "model", device.model,
                "model_id", device.modelId,
                "components", new ArrayList<>(device.components),
                "hardware_version", device.hardwareVersion,
                "software_version", device.softwareVersion,
                "status", device.status,
                "actived", device.activated,
                "created", iso(device.created),
                "last_updated", iso(device.lastUpdated));
        if (withOwner) {
            Account owner = device.ownerId == null ? null : accounts.get(device.ownerId);
            json.put("owner_id", device.ownerId);
            json.put("owner_display_name", owner == null ? null : displayName(owner));
        }
        if (withUsers) {
            List<Object> users = new ArrayList<>();
            for (Member member : device.members.values()) {
                Account user = accounts.get(member.userId);
                if (member.trial || user == null) {
                    continue;
                }
                users.add(obj("user_id", user.id, "account", user.account, "display_name", displayName(user),
                        "email", user.email, "phone", user.phone, "icon", user.icon,
                        "owner", user.id.equals(device.ownerId)));
            }
            json.put("device_users", users);
        }
        json.put("properties", new LinkedHashMap<>(device.properties));
        Member viewer = viewerId == null ? null : device.members.get(viewerId);
        if (viewer != null && viewer.trial) {
            json.put("authorities", List.of(viewer.authority));
            json.put("expiration", iso(viewer.expires));
            json.put("is_trial", true);
            json.put("is_expired", expired(viewer));
        } else {
            json.put("is_trial", false);
            json.put("is_expired", false);
        }
        return json;
    }

    /** A page of a list, in the app's PageMoshi form. */
    static Map<String, Object> page(List<?> all, int page, int size, List<Object> sort) {
        if (page < 0 || size <= 0) {
            throw ApiError.badRequest(400, "Page index must not be less than zero and size must be positive");
        }
        int total = all.size();
        int totalPages = (total + size - 1) / size;
        int from = (int) Math.min((long) page * size, total);
        int to = Math.min(from + size, total);
        List<Object> content = new ArrayList<>(all.subList(from, to));
        return obj("content", content,
                "number", page,
                "size", size,
                "first", page == 0,
                "last", page >= totalPages - 1,
                "totalPages", totalPages,
                "totalElements", total,
                "numberOfElements", content.size(),
                "sort", sort);
    }

    ModelType modelType(int manufacturerId, int modelId) {
        for (ModelType type : modelTypes) {
            if (type.manufacturerId == manufacturerId && type.modelId == modelId) {
                return type;
            }
        }
        return null;
    }

    Device newDevice(String id, int manufacturerId, int modelId) {
        Device device = new Device();
        device.id = id == null ? newId() : id;
        device.manufacturerId = manufacturerId;
        device.modelId = modelId;
        ModelType type = modelType(manufacturerId, modelId);
        device.manufacturer = type != null ? type.manufacturerName : "Manufacturer " + manufacturerId;
        device.model = type != null ? type.modelName : "Model " + modelId;
        device.name = device.model;
        device.hardwareVersion = "1.0";
        device.softwareVersion = "1.0.0";
        device.created = now();
        device.lastUpdated = device.created;
        addSupply(device, 0, "FILTER", 150 * HOUR);
        addSupply(device, 2, "BRUSHBAR", 300 * HOUR);
        addSupply(device, 1, "SIDEBRUSH", 200 * HOUR);
        devices.put(device.id, device);
        return device;
    }

    private void addSupply(Device device, int categoryId, String name, long duration) {
        Supply supply = new Supply();
        supply.categoryId = categoryId;
        supply.name = name;
        supply.duration = duration;
        supply.created = now();
        device.supplies.put(categoryId, supply);
    }

    void updateComponents(Device device) {
        device.components.clear();
        device.components.add(obj("component_name", "mainboard", "hardware", device.hardwareVersion,
                "firmware", device.softwareVersion));
    }

    Member addMember(Device device, String userId, boolean trial, String authority, long expires) {
        Member member = new Member();
        member.userId = userId;
        member.trial = trial;
        member.authority = authority;
        member.expires = expires;
        member.joined = now();
        device.members.put(userId, member);
        device.lastUpdated = now();
        return member;
    }

    /** Removes a user from a device; the owner leaving unbinds it from everyone. */
    void removeMember(Device device, String userId) {
        if (userId.equals(device.ownerId)) {
            device.members.clear();
            device.ownerId = null;
            device.activated = false;
            device.trialOffer = null;
            invitations.removeIf(invitation -> invitation.deviceId.equals(device.id));
        } else {
            device.members.remove(userId);
        }
        device.lastUpdated = now();
    }

    static byte[] png(int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- seeding: accounts

    /** Adds an activated account (a phone number or an e-mail address); returns its user id. */
    public String addAccount(String phoneOrEmail, String password, String displayName) {
        return addAccount(phoneOrEmail, password, displayName, true);
    }

    public synchronized String addAccount(String phoneOrEmail, String password, String displayName, boolean activated) {
        if (findAccount(phoneOrEmail) != null) {
            throw new IllegalArgumentException("account exists: " + phoneOrEmail);
        }
        Account account = new Account();
        account.id = newId();
        account.account = phoneOrEmail;
        if (isEmail(phoneOrEmail)) {
            account.email = phoneOrEmail;
        } else {
            account.phone = phoneOrEmail;
        }
        account.password = password;
        account.displayName = displayName;
        account.enabled = activated;
        account.created = now();
        account.lastUpdated = account.created;
        accounts.put(account.id, account);
        return account.id;
    }

    /** The user id of an account (id, account name, phone or e-mail), or null. */
    public synchronized String userId(String account) {
        Account found = findAccount(account);
        return found == null ? null : found.id;
    }

    public synchronized void setAccountEnabled(String account, boolean enabled) {
        requireAccount(account).enabled = enabled;
    }

    /**
     * Changes the profile as the user's other phone would (PATCH api/users/{id}): nickname,
     * gender, birthday (yyyy-MM-dd) and avatar (image bytes, kept as Base64); null leaves a field.
     */
    public synchronized void setProfile(String account, String displayName, String gender, String birthday, byte[] icon) {
        Account found = requireAccount(account);
        if (displayName != null) {
            found.displayName = displayName;
        }
        if (gender != null) {
            found.gender = gender;
        }
        if (birthday != null) {
            found.birthday = birthday;
        }
        if (icon != null) {
            found.icon = Base64.getEncoder().encodeToString(icon);
        }
        found.lastUpdated = now();
    }

    /** The account's current password, as the person would remember it. */
    public synchronized String password(String account) {
        return requireAccount(account).password;
    }

    /** The account's profile as the app reads it (GET api/users), as JSON. */
    public synchronized String userJson(String account) {
        return CloudHttp.toJson(userJson(requireAccount(account)));
    }

    // ---------------------------------------------------------------- reading codes and mails

    /** The code in the last SMS or e-mail sent to this phone number or address, or null. */
    public synchronized String lastCode(String phoneOrEmail) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).to.equalsIgnoreCase(phoneOrEmail)) {
                return outbox.get(i).code;
            }
        }
        return null;
    }

    /** The full text of the last SMS or e-mail sent to this phone number or address, or null. */
    public synchronized String lastMessage(String phoneOrEmail) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).to.equalsIgnoreCase(phoneOrEmail)) {
                return outbox.get(i).text;
            }
        }
        return null;
    }

    /** Every SMS and e-mail sent to this phone number or address, oldest first. */
    public synchronized List<String> messagesTo(String phoneOrEmail) {
        List<String> texts = new ArrayList<>();
        for (Outgoing message : outbox) {
            if (message.to.equalsIgnoreCase(phoneOrEmail)) {
                texts.add(message.text);
            }
        }
        return texts;
    }

    /** The person opens the link of the last activation mail sent to this address. */
    public synchronized boolean openActivationLink(String email) {
        Outgoing mail = latest(email, "activate", DAY);
        return mail != null && activate(email, mail.code);
    }

    boolean activate(String email, String code) {
        Outgoing mail = latest(email, "activate", DAY);
        Account account = findAccount(email);
        if (mail == null || account == null || !mail.code.equals(code)) {
            return false;
        }
        mail.used = true;
        account.enabled = true;
        account.lastUpdated = now();
        return true;
    }

    /** The person follows the last password-reset mail to this address and sets a new password. */
    public synchronized boolean resetPasswordFromMail(String email, String newPassword) {
        Outgoing mail = latest(email, "resetpassword", DAY);
        return mail != null && resetPassword(email, mail.code, newPassword);
    }

    boolean resetPassword(String email, String code, String newPassword) {
        Outgoing mail = latest(email, "resetpassword", DAY);
        Account account = findAccount(email);
        if (mail == null || account == null || !mail.code.equals(code) || newPassword == null || newPassword.isEmpty()) {
            return false;
        }
        mail.used = true;
        account.password = newPassword;
        account.lastUpdated = now();
        revokeAll(account.id);
        return true;
    }

    /** How many verification codes one phone or address may get per hour (default 10). */
    public synchronized void setCodeLimitPerHour(int limit) {
        codeLimitPerHour = limit;
    }

    // ---------------------------------------------------------------- WeChat

    /**
     * Sets the WeChat user signed in on this phone (the one newWeChatCode answers for); returns
     * its union id. Gender is "MALE", "FEMALE" or "UNKNOWN".
     */
    public synchronized String setWeChatUser(String nickname, String gender, String language) {
        WeChatUser user = new WeChatUser();
        user.unionId = "wx" + randomHex(12);
        user.nickname = nickname;
        user.gender = gender;
        user.language = language;
        weChatUsers.put(user.unionId, user);
        phoneWeChatUnionId = user.unionId;
        return user.unionId;
    }

    /** Links a WeChat user to an account, as a bind through the app does. */
    public synchronized void linkWeChatUser(String unionId, String account) {
        WeChatUser user = weChatUsers.get(unionId);
        if (user == null) {
            throw new IllegalArgumentException("no WeChat user " + unionId);
        }
        user.userId = requireAccount(account).id;
    }

    /** The account id the phone's WeChat user is linked to, or null. */
    public synchronized String weChatLinkedUserId() {
        WeChatUser user = phoneWeChatUnionId == null ? null : weChatUsers.get(phoneWeChatUnionId);
        return user == null ? null : user.userId;
    }

    /** A fresh one-time auth code for the phone's WeChat user (made on first use if none is set). */
    public synchronized String issueWeChatCode() {
        if (phoneWeChatUnionId == null) {
            setWeChatUser("WeChat User", "UNKNOWN", "zh_CN");
        }
        WeChatCode code = new WeChatCode();
        code.code = randomHex(16);
        code.unionId = phoneWeChatUnionId;
        code.expires = now() + 5 * MINUTE;
        weChatCodes.put(code.code, code);
        return code.code;
    }

    String headImageUrl(WeChatUser user) {
        return webUrl() + "/wechat/headimg/" + user.unionId + ".png";
    }

    // ---------------------------------------------------------------- tokens, for tests and the broker

    /** Lifetime in seconds of access tokens issued from now on (default 3600). */
    public synchronized void setAccessTokenLifetime(int seconds) {
        accessTokenSeconds = seconds;
    }

    /** Makes the account's current access tokens expired on the server (the app still holds them). */
    public synchronized void expireAccessTokens(String account) {
        String id = requireAccount(account).id;
        for (Token token : tokens.values()) {
            if (id.equals(token.userId)) {
                token.expires = now();
            }
        }
    }

    /** Makes the account's refresh tokens invalid, so the app's next refresh fails (50006). */
    public synchronized void expireRefreshTokens(String account) {
        String id = requireAccount(account).id;
        for (RefreshGrant grant : refreshGrants.values()) {
            if (id.equals(grant.userId)) {
                grant.expires = now();
            }
        }
    }

    /** The user id of a valid, unexpired user access token, else null. */
    public synchronized String userIdOfToken(String accessToken) {
        Token token = accessToken == null ? null : tokens.get(accessToken);
        if (token == null || token.userId == null || now() >= token.expires || !accounts.containsKey(token.userId)) {
            return null;
        }
        return token.userId;
    }

    // ---------------------------------------------------------------- seeding: devices

    /**
     * Adds an activated device owned by an account; a null id makes one. Its manufacturer and
     * model names come from the model types added so far.
     */
    public synchronized String addDevice(String deviceId, String name, int manufacturerId, int modelId,
                                         String softwareVersion, String ownerAccount) {
        if (deviceId != null && devices.containsKey(deviceId)) {
            throw new IllegalArgumentException("device exists: " + deviceId);
        }
        Account owner = requireAccount(ownerAccount);
        Device device = newDevice(deviceId, manufacturerId, modelId);
        if (name != null) {
            device.name = name;
        }
        if (softwareVersion != null) {
            device.softwareVersion = softwareVersion;
        }
        updateComponents(device);
        device.ownerId = owner.id;
        device.activated = true;
        addMember(device, owner.id, false, null, 0);
        return device.id;
    }

    /** Shares a device with an account, as an accepted invitation does. */
    public synchronized void addDeviceUser(String deviceId, String account) {
        Device device = requireSeedDevice(deviceId);
        addMember(device, requireAccount(account).id, false, null, 0);
    }

    /**
     * An account tries a device, as a trial taken earlier leaves it: authority "VIEW" or
     * "OPERATE", ending minutes from now (0 or less: already expired).
     */
    public synchronized void addTrialUser(String deviceId, String account, String authority, int minutes) {
        Device device = requireSeedDevice(deviceId);
        addMember(device, requireAccount(account).id, true, authority, now() + minutes * MINUTE);
    }

    /** The owner takes the device away from an account, as the owner's app removing the user does. */
    public synchronized void removeDeviceUser(String deviceId, String account) {
        removeMember(requireSeedDevice(deviceId), requireAccount(account).id);
    }

    /** The ids of the device's users: owner, shared users and trials, expired ones included. */
    public synchronized List<String> memberIds(String deviceId) {
        return new ArrayList<>(requireSeedDevice(deviceId).members.keySet());
    }

    public synchronized void setDeviceProperty(String deviceId, String key, String value) {
        Device device = requireSeedDevice(deviceId);
        if (value == null) {
            device.properties.remove(key);
        } else {
            device.properties.put(key, value);
        }
    }

    public synchronized void setDeviceSoftwareVersion(String deviceId, String version) {
        Device device = requireSeedDevice(deviceId);
        device.softwareVersion = version;
        device.lastUpdated = now();
        updateComponents(device);
    }

    public synchronized void setDeviceStatus(String deviceId, String status) {
        requireSeedDevice(deviceId).status = status;
    }

    private Device requireSeedDevice(String deviceId) {
        Device device = devices.get(deviceId);
        if (device == null) {
            throw new IllegalArgumentException("no device " + deviceId);
        }
        return device;
    }

    /** The ids of all devices, in the order they were added. */
    public synchronized List<String> deviceIds() {
        return new ArrayList<>(devices.keySet());
    }

    /** The device as its owner reads it (GET api/devices/{id}?with_users=true), as JSON. */
    public synchronized String deviceJson(String deviceId) {
        Device device = requireSeedDevice(deviceId);
        return CloudHttp.toJson(deviceJson(device, device.ownerId, true, true));
    }

    /**
     * A robot is registered: by its maker before it is sold, and again by the robot itself when it
     * takes the Wi-Fi credentials of the bind wizard. A new device is made (with the first VACUUM
     * model type, if any) and waits for its owner, whom the app's GET api/devices/{id} names (see
     * claimDevice); a known device keeps its owner. Either way the cloud learns its firmware version.
     */
    public synchronized void registerDevice(String deviceId, String softwareVersion) {
        Device device = devices.get(deviceId);
        if (device == null) {
            int manufacturerId = 0;
            int modelId = 0;
            for (ModelType type : modelTypes) {
                if ("VACUUM".equals(type.type)) {
                    manufacturerId = type.manufacturerId;
                    modelId = type.modelId;
                    break;
                }
            }
            device = newDevice(deviceId, manufacturerId, modelId);
        }
        if (softwareVersion != null) {
            device.softwareVersion = softwareVersion;
        }
        device.lastUpdated = now();
        updateComponents(device);
    }

    /**
     * A signed-in user's GET of a device no one owns (a robot registered but not yet set up, or
     * one its owner gave up) claims it: the user becomes its owner. A device with an
     * owner stays as it is.
     */
    synchronized void claimDevice(Device device, Account user) {
        if (device.ownerId == null) {
            bindDevice(device.id, user.id, device.manufacturerId, device.modelId);
        }
    }

    public synchronized void bindDevice(String deviceId, String userId, int manufacturerId, int modelId) {
        Account user = requireAccount(userId);
        Device device = devices.get(deviceId);
        if (device == null) {
            device = newDevice(deviceId, manufacturerId, modelId);
            updateComponents(device);
        }
        if (user.id.equals(device.ownerId)) {
            device.activated = true;
            return;
        }
        if (device.ownerId != null) {
            removeMember(device, device.ownerId);
            device.schedules.clear();
            device.properties.clear();
            device.name = device.model;
        }
        device.ownerId = user.id;
        device.activated = true;
        addMember(device, user.id, false, null, 0);
    }

    /** True when the user may use the device now: owner, shared user or an unexpired trial. */
    public synchronized boolean isDeviceUser(String deviceId, String userId) {
        Device device = devices.get(deviceId);
        Member member = device == null ? null : device.members.get(userId);
        return member != null && !expired(member);
    }

    /** "OWNER", "OPERATE" (shared user or operate trial), "VIEW" (view trial), or null. */
    public synchronized String deviceAuthority(String deviceId, String userId) {
        Device device = devices.get(deviceId);
        Member member = device == null ? null : device.members.get(userId);
        if (member == null || expired(member)) {
            return null;
        }
        if (userId.equals(device.ownerId)) {
            return "OWNER";
        }
        return member.trial ? member.authority : "OPERATE";
    }

    /** Sends a share invitation from the device's owner to an account. */
    public synchronized void invite(String deviceId, String inviteeAccount) {
        Device device = requireSeedDevice(deviceId);
        Invitation invitation = new Invitation();
        invitation.deviceId = device.id;
        invitation.inviteeId = requireAccount(inviteeAccount).id;
        invitation.status = "INVITED";
        invitation.created = now();
        invitation.lastUpdated = invitation.created;
        invitations.add(invitation);
    }

    /** Offers a device for trials: a daily UTC window, a trial length, a user limit, VIEW or OPERATE. */
    public synchronized void offerTrial(String deviceId, int startMinuteUtc, int endMinuteUtc, int expirationMinutes,
                                       int maxUsers, String authority) {
        TrialOffer offer = new TrialOffer();
        offer.startMinute = startMinuteUtc;
        offer.endMinute = endMinuteUtc;
        offer.expirationMinutes = expirationMinutes;
        offer.maxUsers = maxUsers;
        offer.authorities = new ArrayList<>(List.of(authority));
        offer.created = now();
        requireSeedDevice(deviceId).trialOffer = offer;
    }

    /** The owner stops offering the device for trials, as from another phone. */
    public synchronized void withdrawTrialOffer(String deviceId) {
        requireSeedDevice(deviceId).trialOffer = null;
    }

    /** The device's trial offer as "authorities start-end expiration maxUsers" (e.g. "[VIEW] 60-480 30 5"), or null. */
    public synchronized String trialOffer(String deviceId) {
        TrialOffer offer = requireSeedDevice(deviceId).trialOffer;
        return offer == null ? null : offer.authorities + " " + offer.startMinute + "-" + offer.endMinute + " "
                + offer.expirationMinutes + " " + offer.maxUsers;
    }

    /** The owner withdraws the account's open invitation to the device, as from another phone (DISMISSED). */
    public synchronized void withdrawInvitation(String deviceId, String account) {
        String inviteeId = requireAccount(account).id;
        for (Invitation invitation : invitations) {
            if (invitation.deviceId.equals(deviceId) && invitation.inviteeId.equals(inviteeId)
                    && "INVITED".equals(invitation.status)) {
                invitation.status = "DISMISSED";
                invitation.lastUpdated = now();
            }
        }
    }

    /** The status of the latest invitation of the account to the device (INVITED, ACCEPTED, ...), or null. */
    public synchronized String invitationStatus(String deviceId, String account) {
        String inviteeId = requireAccount(account).id;
        String status = null;
        for (Invitation invitation : invitations) {
            if (invitation.deviceId.equals(deviceId) && invitation.inviteeId.equals(inviteeId)) {
                status = invitation.status;
            }
        }
        return status;
    }

    private static final DateTimeFormatter DEVICE_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ssZ").withZone(ZoneOffset.UTC);

    /** A device message to an account about one of its devices (messageType "text", "html" or "link"). */
    public synchronized long addDeviceMessage(String account, String deviceId, String messageType, String title, String text) {
        Account user = requireAccount(account);
        Device device = requireSeedDevice(deviceId);
        Message message = new Message();
        message.id = nextMessageId++;
        message.userId = user.id;
        message.title = title;
        message.shortDesc = text.length() > 40 ? text.substring(0, 40) : text;
        message.created = now();
        // created_time as the app parses it (DeviceMessageView, ContentActivity: "yyyy-MM-dd HH:mm:ssZ")
        message.content = CloudHttp.toJson(obj("created_time", DEVICE_TIME.format(Instant.ofEpochMilli(message.created)), "device_id", device.id,
                "device_name", device.name, "manufacturer_id", device.manufacturerId, "model_id", device.modelId,
                "message", text, "message_type", messageType));
        messages.add(message);
        return message.id;
    }

    /** The account's device messages, newest first: id to its read flag. */
    public synchronized Map<Long, Boolean> deviceMessages(String account) {
        String userId = requireAccount(account).id;
        Map<Long, Boolean> read = new LinkedHashMap<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).userId.equals(userId)) {
                read.put(messages.get(i).id, messages.get(i).read);
            }
        }
        return read;
    }

    /** The broadcasts of the app the account has not deleted, newest first: id to whether it read it. */
    public synchronized Map<Long, Boolean> broadcastsOf(String account, String appName) {
        String userId = requireAccount(account).id;
        Map<Long, Boolean> read = new LinkedHashMap<>();
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            Broadcast broadcast = broadcasts.get(i);
            if (!broadcast.deletedBy.contains(userId) && (broadcast.appName == null || broadcast.appName.equals(appName))) {
                read.put(broadcasts.get(i).id, broadcasts.get(i).readBy.contains(userId));
            }
        }
        return read;
    }

    /** How many requests "METHOD /path" (e.g. "PUT /api/messages") has had. */
    public synchronized int requests(String methodAndPath) {
        return requestCounts.getOrDefault(methodAndPath, 0);
    }

    /** A broadcast to every user of an app (a null app name reaches all apps). */
    public synchronized long addBroadcast(String appName, String title, String shortDesc, String type, String data) {
        Broadcast broadcast = new Broadcast();
        broadcast.id = nextMessageId++;
        broadcast.appName = appName;
        broadcast.title = title;
        broadcast.shortDesc = shortDesc;
        broadcast.created = now();
        broadcast.content = CloudHttp.toJson(obj("data", data, "type", type));
        broadcasts.add(broadcast);
        return broadcast.id;
    }

    /**
     * Stores a map of one byte per cell (row by row, dimX * dimY bytes); realX/realY is the world
     * position of cell (0, 0) in metres. Returns the map id.
     */
    public synchronized String addMap(String deviceId, int dimX, int dimY, float resolution, float realX, float realY, byte[] cells) {
        if (cells.length != dimX * dimY) {
            throw new IllegalArgumentException("cells must be dimX * dimY bytes");
        }
        MapRecord map = new MapRecord();
        map.id = newId();
        map.deviceId = requireSeedDevice(deviceId).id;
        map.dimensionX = dimX;
        map.dimensionY = dimY;
        map.resolution = resolution;
        map.realX = realX;
        map.realY = realY;
        map.cells = cells.clone();
        map.created = now();
        map.dockPose = new float[]{realX + dimX * resolution / 2, realY + dimY * resolution / 2, 0, 0, 0, 0};
        maps.put(map.id, map);
        return map.id;
    }

    /** The id of the device a stored map belongs to, or null. */
    public synchronized String mapDevice(String mapId) {
        MapRecord map = maps.get(mapId);
        return map == null ? null : map.deviceId;
    }

    /** Adds a virtual wall (world metres) to a stored map. */
    public synchronized void addMapWall(String mapId, float x1, float y1, float x2, float y2) {
        MapRecord map = maps.get(mapId);
        if (map == null) {
            throw new IllegalArgumentException("no map " + mapId);
        }
        map.walls.add(new float[]{x1, y1, x2, y2});
    }

    /**
     * A cleaning run that ended now: task kind ("SweepAction", "SweepSpotAction", ...), status
     * ("Finished" or "Stopped"), its length, the area cleaned, its map and the path driven (world
     * metres, may be null). Its time is added to the device's supplies. Returns the task id.
     */
    public synchronized String addTask(String deviceId, String task, String status, long durationMillis,
                                       double areaSquareMetres, String mapId, float[][] path) {
        Device device = requireSeedDevice(deviceId);
        if (mapId != null && !maps.containsKey(mapId)) {
            throw new IllegalArgumentException("no map " + mapId);
        }
        Task run = new Task();
        run.id = newId();
        run.task = task;
        run.status = status;
        run.finished = now();
        run.started = run.finished - durationMillis;
        run.duration = durationMillis;
        run.area = areaSquareMetres;
        run.mapId = mapId;
        run.path = path;
        device.tasks.add(run);
        for (Supply supply : device.supplies.values()) {
            supply.usage += durationMillis;
        }
        return run.id;
    }

    /** Adds used time to a supply ("FILTER", "SIDEBRUSH" or "BRUSHBAR"). */
    public synchronized void addSupplyUsage(String deviceId, String category, long millis) {
        for (Supply supply : requireSeedDevice(deviceId).supplies.values()) {
            if (supply.name.equals(category)) {
                supply.usage += millis;
                return;
            }
        }
        throw new IllegalArgumentException("no supply " + category);
    }

    /**
     * A scheduled task as the app saves one: task ("sweep" or "region"), start (ISO-8601), repeat
     * (bits 1 Sunday .. 64 Saturday, 0 once), longest run in minutes, enabled, info (JSON or null).
     * Returns its id.
     */
    public synchronized String addSchedule(String deviceId, String task, String startDate, int repeat,
                                           int maxDurationMinutes, boolean enabled, String info) {
        Schedule schedule = new Schedule();
        schedule.id = newId();
        schedule.version = 1;
        schedule.task = task;
        schedule.startDate = startDate;
        schedule.repeat = repeat;
        schedule.maxDuration = maxDurationMinutes;
        schedule.enabled = enabled;
        schedule.info = info;
        requireSeedDevice(deviceId).schedules.put(schedule.id, schedule);
        return schedule.id;
    }

    /** The used time of a supply ("FILTER", "SIDEBRUSH" or "BRUSHBAR") in milliseconds. */
    public synchronized long supplyUsage(String deviceId, String category) {
        for (Supply supply : requireSeedDevice(deviceId).supplies.values()) {
            if (supply.name.equals(category)) {
                return supply.usage;
            }
        }
        throw new IllegalArgumentException("no supply " + category);
    }

    /** The device's scheduled tasks as the app lists them, as JSON (for the robot stand-in). */
    public synchronized String scheduledTasksJson(String deviceId) {
        List<Object> list = new ArrayList<>();
        for (Schedule schedule : requireSeedDevice(deviceId).schedules.values()) {
            list.add(scheduleJson(schedule));
        }
        return CloudHttp.toJson(list);
    }

    Map<String, Object> scheduleJson(Schedule schedule) {
        return obj("scheduled_task_id", schedule.id, "task", schedule.task, "start_date", schedule.startDate,
                "enabled", schedule.enabled, "repeat", schedule.repeat,
                "max_duration_in_minutes", schedule.maxDuration, "version", schedule.version, "info", schedule.info);
    }

    // ---------------------------------------------------------------- seeding: catalogue

    /** Adds a model type ("VACUUM", "SDP" or "ZEUS"); the type config's version goes up. */
    public synchronized void addModelType(int manufacturerId, String manufacturerName, int modelId, String modelName, String type) {
        modelTypes.removeIf(existing -> existing.manufacturerId == manufacturerId && existing.modelId == modelId);
        ModelType model = new ModelType();
        model.manufacturerId = manufacturerId;
        model.manufacturerName = manufacturerName;
        model.modelId = modelId;
        model.modelName = modelName;
        model.type = type;
        modelTypes.add(model);
        modelConfigVersion++;
        modelConfigUpdated = now();
    }

    /** A model icon: key is the model id ("7") or the model id and a colour initial ("7_W"). */
    public synchronized void setModelIcon(int manufacturerId, String key, byte[] png) {
        icons.put(manufacturerId + "/" + key, png.clone());
    }

    /** A plain square PNG of a colour (0xRRGGBB), for icons, ads and avatars. */
    public static byte[] solidPng(int size, int rgb) {
        return png(size, size, new Color(rgb));
    }

    /** Adds an ad of the splash screen (times are ISO-8601); returns its index for addAdRegion. */
    public synchronized int addAd(String product, String type, String fileType, String startTime, String expireTime) {
        Ad ad = new Ad();
        ad.product = product;
        ad.type = type;
        ad.fileType = fileType;
        ad.startTime = startTime;
        ad.expireTime = expireTime;
        ads.add(ad);
        return ads.size() - 1;
    }

    /** Where an ad shows: a country code, its file (served under /viewpage/) and its link. */
    public synchronized void addAdRegion(int ad, String country, String fileName, byte[] file, String link) {
        ads.get(ad).regions.add(obj("country", country, "file", fileName, "link", link));
        viewPages.put(fileName, file.clone());
    }

    /** The resource host stops serving an ad's file (404) while its ad still lists it, or serves it again. */
    public synchronized void holdViewPage(String fileName, boolean held) {
        if (held && viewPages.containsKey(fileName)) {
            heldViewPages.put(fileName, viewPages.remove(fileName));
        } else if (!held && heldViewPages.containsKey(fileName)) {
            viewPages.put(fileName, heldViewPages.remove(fileName));
        }
    }

    /** A help guide page served by the web port at "/" + path, as HTML with a title and a line of text. */
    public synchronized void addGuidePage(String path, String title, String text) {
        guidePages.put(path, ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>"
                + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** The latest release of an app, downloadable from the web port. */
    public synchronized void setLatestApp(String appName, int versionCode, String versionName,
                                          int leastSupportedVersionCode, String brief, byte[] apk) {
        AppRelease release = new AppRelease();
        release.appId = newId();
        release.appName = appName;
        release.versionCode = versionCode;
        release.versionName = versionName;
        release.leastSupportedVersionCode = leastSupportedVersionCode;
        release.brief = brief;
        release.released = now();
        release.apk = apk.clone();
        apps.put(appName, release);
    }

    /** A firmware release of a model (date ISO-8601). */
    public synchronized void addFirmware(int manufacturerId, int modelId, String version, String brief, String date) {
        Firmware firmware = new Firmware();
        firmware.id = newId();
        firmware.manufacturerId = manufacturerId;
        firmware.modelId = modelId;
        firmware.version = version;
        firmware.brief = brief;
        firmware.date = date;
        firmware.checksum = md5((manufacturerId + "/" + modelId + "/" + version).getBytes(StandardCharsets.UTF_8));
        firmwares.add(firmware);
    }

    /**
     * The newest firmware release of the device's model ("major.minor.patch" with an optional
     * "_build", compared part by part), or null when its model has none: what the robot downloads
     * on an upgrade.
     */
    public synchronized String latestFirmware(String deviceId) {
        Device device = requireSeedDevice(deviceId);
        String latest = null;
        for (Firmware firmware : firmwares) {
            if (firmware.manufacturerId == device.manufacturerId && firmware.modelId == device.modelId
                    && (latest == null || compareVersions(firmware.version, latest) > 0)) {
                latest = firmware.version;
            }
        }
        return latest;
    }

    /** Positive when version a is newer than b; a version that does not parse is the oldest. */
    static int compareVersions(String a, String b) {
        long[] x = versionParts(a);
        long[] y = versionParts(b);
        for (int i = 0; i < 4; i++) {
            if (x[i] != y[i]) {
                return Long.compare(x[i], y[i]);
            }
        }
        return 0;
    }

    private static long[] versionParts(String version) {
        String[] split = version == null ? new String[0] : version.split("_");
        String[] numbers = split.length == 0 ? new String[0] : split[0].split("\\.");
        if (numbers.length != 3) {
            return new long[]{-1, -1, -1, -1};
        }
        try {
            long build = split.length >= 2 && split[1].matches("\\d+") ? Long.parseLong(split[1]) : 0;
            return new long[]{Long.parseLong(numbers[0]), Long.parseLong(numbers[1]), Long.parseLong(numbers[2]), build};
        } catch (NumberFormatException e) {
            return new long[]{-1, -1, -1, -1};
        }
    }

    /** A voice pack of a model; returns its id. */
    public synchronized String addVoice(int manufacturerId, int modelId, String name, String language, String gender, int version) {
        Voice voice = new Voice();
        voice.id = newId();
        voice.manufacturerId = manufacturerId;
        voice.modelId = modelId;
        voice.name = name;
        voice.language = language;
        voice.gender = gender;
        voice.version = version;
        voice.size = 1_000_000 + 1000 * voices.size();
        voice.description = name + " (" + language + ")";
        voice.created = now();
        voice.lastUpdated = voice.created + voices.size();
        voices.add(voice);
        return voice.id;
    }

    Device deviceOfMap(MapRecord map) {
        return map == null ? null : devices.get(map.deviceId);
    }

    /** Expired WeChat codes are dropped on each exchange. */
    void dropStaleWeChatCodes() {
        for (Iterator<WeChatCode> it = weChatCodes.values().iterator(); it.hasNext(); ) {
            WeChatCode code = it.next();
            if (code.used || now() >= code.expires) {
                it.remove();
            }
        }
    }
}
