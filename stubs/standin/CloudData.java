package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the vendor's cloud (see CloudServer): the records it keeps in memory.
 * Times are epoch milliseconds of the server's clock; every field is read and written under the
 * server's lock.
 */
final class CloudData {

    private CloudData() {
    }

    static final class Account {
        String id;
        String account;
        String phone;
        String email;
        String password;
        boolean enabled;
        String displayName;
        String firstName;
        String lastName;
        String gender;
        String birthday;
        String icon;
        String type = "USER";
        List<String> roles = new ArrayList<>(List.of("ROLE_USER"));
        long created;
        long lastUpdated;
    }

    /** An access token, with the refresh token issued with it (null for client tokens). */
    static final class Token {
        String accessToken;
        String refreshToken;
        String clientId;
        /** Null for a client-credentials token. */
        String userId;
        String scope;
        long issued;
        long expires;
    }

    static final class RefreshGrant {
        String refreshToken;
        String clientId;
        String userId;
        long expires;
    }

    /** An SMS or an e-mail as it reached the person. */
    static final class Outgoing {
        String to;
        String kind;
        String purpose;
        String code;
        String text;
        long sent;
        boolean used;
    }

    static final class WeChatUser {
        String unionId;
        String nickname;
        String gender;
        String language;
        /** The account it is linked to, or null. */
        String userId;
    }

    static final class WeChatCode {
        String code;
        String unionId;
        long expires;
        boolean used;
    }

    /** A user of a device: shared, owner, or trying it out. */
    static final class Member {
        String userId;
        boolean trial;
        String authority;
        long expires;
        long joined;
    }

    static final class Device {
        String id;
        String name;
        int manufacturerId;
        String manufacturer;
        int modelId;
        String model;
        String hardwareVersion;
        String softwareVersion;
        String status = "ONLINE";
        boolean activated;
        long created;
        long lastUpdated;
        String ownerId;
        final Map<String, Member> members = new LinkedHashMap<>();
        final Map<String, String> properties = new LinkedHashMap<>();
        final List<Map<String, Object>> components = new ArrayList<>();
        final Map<Integer, Supply> supplies = new LinkedHashMap<>();
        final Map<String, Schedule> schedules = new LinkedHashMap<>();
        final List<Task> tasks = new ArrayList<>();
        TrialOffer trialOffer;
    }

    static final class Supply {
        int categoryId;
        String name;
        long duration;
        long usage;
        long created;
    }

    static final class Schedule {
        String id;
        String task;
        String startDate;
        boolean enabled;
        int repeat;
        int maxDuration;
        int version;
        String info;
    }

    static final class MapRecord {
        String id;
        String deviceId;
        String kind = "explore";
        String type = "occupancy";
        int dimensionX;
        int dimensionY;
        float resolution;
        float realX;
        float realY;
        byte[] cells;
        long created;
        final List<float[]> walls = new ArrayList<>();
        float[] dockPose;
    }

    static final class Task {
        String id;
        String task;
        String status;
        long started;
        long finished;
        long duration;
        double area;
        String mapId;
        float[][] path;
    }

    static final class Invitation {
        String deviceId;
        String inviteeId;
        String status;
        long created;
        long lastUpdated;
    }

    static final class TrialOffer {
        int startMinute;
        int endMinute;
        int expirationMinutes;
        int maxUsers;
        List<String> authorities;
        long created;
    }

    static final class Message {
        long id;
        String userId;
        String title;
        String shortDesc;
        String content;
        long created;
        boolean read;
    }

    static final class Broadcast {
        long id;
        String appName;
        String title;
        String shortDesc;
        String content;
        long created;
        final Set<String> readBy = new LinkedHashSet<>();
        final Set<String> deletedBy = new LinkedHashSet<>();
    }

    static final class Firmware {
        String id;
        int manufacturerId;
        int modelId;
        String version;
        String brief;
        String date;
        String checksum;
    }

    static final class Voice {
        String id;
        int manufacturerId;
        int modelId;
        String name;
        String language;
        String gender;
        int version;
        int size;
        String description;
        long created;
        long lastUpdated;
    }

    static final class ModelType {
        int manufacturerId;
        String manufacturerName;
        int modelId;
        String modelName;
        String type;
    }

    static final class Ad {
        String product;
        String type;
        String fileType;
        String startTime;
        String expireTime;
        final List<Map<String, Object>> regions = new ArrayList<>();
    }

    static final class AppRelease {
        String appId;
        String appName;
        int versionCode;
        String versionName;
        int leastSupportedVersionCode;
        String brief;
        long released;
        byte[] apk;
    }
}
