package standin;

import static standin.CloudHttp.obj;
import static standin.CloudHttp.str;

import standin.CloudData.Account;
import standin.CloudData.Device;
import standin.CloudData.Firmware;
import standin.CloudData.MapRecord;
import standin.CloudData.Schedule;
import standin.CloudData.Supply;
import standin.CloudData.Task;
import standin.CloudData.Voice;
import standin.CloudHttp.ApiError;
import standin.CloudHttp.Auth;
import standin.CloudHttp.Call;
import standin.CloudHttp.Router;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the vendor's cloud (see CloudServer): its device routes, the device
 * list and one device, its properties and users, cleaning tasks with their maps and totals,
 * supplies, scheduled tasks, firmware and voices.
 */
final class CloudDeviceRoutes {

    private final CloudServer s;

    CloudDeviceRoutes(CloudServer server) {
        this.s = server;
    }

    void register(Router cloud) {
        cloud.add("GET", "/api/devices", Auth.USER, this::listDevices);
        cloud.add("PUT", "/api/devices/{id}:init", Auth.USER, this::initDevice);
        cloud.add("GET", "/api/devices/{id}", Auth.USER, this::getDevice);
        cloud.add("PUT", "/api/devices/{id}", Auth.USER, this::renameDevice);
        cloud.add("GET", "/api/devices/{id}/properties", Auth.USER, this::getProperties);
        cloud.add("PUT", "/api/devices/{id}/properties", Auth.USER, this::putProperties);
        cloud.add("DELETE", "/api/devices/{id}/properties/{key}", Auth.USER, this::deleteProperty);
        cloud.add("DELETE", "/api/devices/{id}/users/{user}", Auth.USER, this::removeUser);
        cloud.add("GET", "/api/devices/{id}/tasks", Auth.USER, this::listTasks);
        cloud.add("GET", "/api/devices/{id}/tasks/{task}", Auth.USER, this::getTask);
        cloud.add("GET", "/api/devices/{id}/scheduled-tasks", Auth.USER, this::listSchedules);
        cloud.add("POST", "/api/devices/{id}/scheduled-tasks", Auth.USER, this::createSchedule);
        cloud.add("PUT", "/api/devices/{id}/scheduled-tasks/{schedule}", Auth.USER, this::updateSchedule);
        cloud.add("DELETE", "/api/devices/{id}/scheduled-tasks/{schedule}", Auth.USER, this::deleteSchedule);
        cloud.add("GET", "/api/devices/{id}/flashes", Auth.USER, this::listFirmware);
        cloud.add("GET", "/api/voices", Auth.USER, this::listVoices);
        cloud.add("GET", "/api/maps/{map}", Auth.USER, this::getMap);
        cloud.add("GET", "/api/maps/{map}/binary", Auth.USER, this::getMapBinary);
        cloud.add("GET", "/api/sweeps/devices/{id}", Auth.USER, this::sweepTotal);
        cloud.add("GET", "/api/sweeps/devices/{id}/tasks/{task}", Auth.USER, this::sweepDetail);
        cloud.add("GET", "/api/supplies/devices/{id}", Auth.USER, this::listSupplies);
        cloud.add("POST", "/api/supplies/devices/{id}/categories/{category}", Auth.USER, this::resetSupply);
    }

    private Device device(Call call) {
        return s.requireDevice(call.param("id"));
    }

    // ---------------------------------------------------------------- devices

    /** The devices the "user" (the caller's account, phone, e-mail or id) uses, a page at a time. */
    private void listDevices(Call call) {
        Account me = s.me(call);
        String user = call.query("user");
        if (user != null && !user.isEmpty() && s.findAccount(user) != me) {
            throw ApiError.forbidden("A user can only list their own devices");
        }
        String filter = call.query("filter");
        boolean activatedOnly = filter != null && filter.replace(" ", "").contains("activated:true");
        boolean withOwner = Boolean.parseBoolean(call.query("with_owner"));
        boolean withUsers = Boolean.parseBoolean(call.query("with_users"));
        List<Device> mine = new ArrayList<>();
        for (Device device : s.devices.values()) {
            if (device.members.containsKey(me.id) && (!activatedOnly || device.activated)) {
                mine.add(device);
            }
        }
        mine.sort(Comparator.comparingLong((Device d) -> d.members.get(me.id).joined));
        List<Object> list = new ArrayList<>();
        for (Device device : mine) {
            list.add(s.deviceJson(device, me.id, withOwner, withUsers));
        }
        call.json(CloudServer.page(list, call.queryInt("page", 0), call.queryInt("size", 20), null));
    }

    /** A device no one owns is claimed by the caller (the bind wizard's lookup, see CloudServer.claimDevice). */
    private void getDevice(Call call) {
        Device device = device(call);
        s.claimDevice(device, s.me(call));
        s.requireMember(device, s.me(call), false);
        boolean withOwner = !call.hasQuery("with_owner") || Boolean.parseBoolean(call.query("with_owner"));
        boolean withUsers = Boolean.parseBoolean(call.query("with_users"));
        call.json(s.deviceJson(device, s.me(call).id, withOwner, withUsers));
    }

    private void initDevice(Call call) {
        Device device = device(call);
        s.requireOwner(device, s.me(call));
        device.activated = true;
        device.lastUpdated = s.now();
        call.json(s.deviceJson(device, s.me(call).id, true, false));
    }

    /** Only the name of the body is taken. */
    private void renameDevice(Call call) {
        Device device = device(call);
        Account me = s.me(call);
        s.requireMember(device, me, true);
        String name = str(call.jsonBody(), "device_name");
        if (name == null || name.trim().isEmpty()) {
            throw ApiError.badRequest(400, "device_name is required");
        }
        device.name = name;
        device.lastUpdated = s.now();
        call.json(s.deviceJson(device, me.id, true, false));
    }

    private void getProperties(Call call) {
        Device device = device(call);
        s.requireMember(device, s.me(call), false);
        call.json(s.deviceJson(device, s.me(call).id, true, false));
    }

    /** Merges the body's properties; the others stay. */
    private void putProperties(Call call) {
        Device device = device(call);
        s.requireMember(device, s.me(call), true);
        Map<String, Object> properties = CloudHttp.map(call.jsonBody().get("properties"));
        if (properties != null) {
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                if (entry.getValue() == null) {
                    device.properties.remove(entry.getKey());
                } else {
                    device.properties.put(entry.getKey(), str(properties, entry.getKey()));
                }
            }
        }
        device.lastUpdated = s.now();
        call.json(s.deviceJson(device, s.me(call).id, true, false));
    }

    private void deleteProperty(Call call) {
        Device device = device(call);
        s.requireMember(device, s.me(call), true);
        device.properties.remove(call.param("key"));
        device.lastUpdated = s.now();
        call.json(s.deviceJson(device, s.me(call).id, true, false));
    }

    /** The owner removes anyone (removing themselves unbinds the device); a user removes themselves. */
    private void removeUser(Call call) {
        Device device = device(call);
        Account me = s.me(call);
        String userId = call.param("user");
        if (!me.id.equals(userId) && !me.id.equals(device.ownerId)) {
            throw ApiError.forbidden("Only the owner can remove other users");
        }
        if (!device.members.containsKey(userId)) {
            throw ApiError.notFound(1400, "User " + userId + " does not use device " + device.id);
        }
        s.removeMember(device, userId);
        call.empty(200);
    }

    // ---------------------------------------------------------------- tasks, maps, totals

    private void listTasks(Call call) {
        Device device = device(call);
        s.requireMember(device, s.me(call), false);
        Set<String> statuses = csv(call.query("status"));
        Set<String> kinds = csv(call.query("task"));
        boolean withResult = Boolean.parseBoolean(call.query("with_result"));
        int size = call.queryInt("size", 20);
        List<Task> runs = new ArrayList<>(device.tasks);
        runs.sort(Comparator.comparingLong((Task t) -> t.started).reversed());
        List<Object> list = new ArrayList<>();
        for (Task run : runs) {
            if ((statuses.isEmpty() || statuses.contains(run.status)) && (kinds.isEmpty() || kinds.contains(run.task))) {
                if (list.size() < size) {
                    list.add(taskJson(device, run, withResult));
                }
            }
        }
        call.json(list);
    }

    private void getTask(Call call) {
        Device device = device(call);
        s.requireMember(device, s.me(call), false);
        call.json(taskJson(device, task(device, call.param("task")), true));
    }

    private Task task(Device device, String id) {
        for (Task run : device.tasks) {
            if (run.id.equals(id)) {
                return run;
            }
        }
        throw ApiError.notFound(0, "Task " + id + " not found");
    }

    private static Set<String> csv(String value) {
        Set<String> out = new HashSet<>();
        if (value != null) {
            for (String part : value.split(",")) {
                if (!part.trim().isEmpty()) {
                    out.add(part.trim());
                }
            }
        }
        return out;
    }

    private Map<String, Object> taskJson(Device device, Task run, boolean withResult) {
        Map<String, Object> json = obj("task_id", run.id, "task", run.task, "status", run.status, "type", "Sweep",
                "created", CloudServer.iso(run.started), "started_time", CloudServer.iso(run.started),
                "finished_time", CloudServer.iso(run.finished), "last_updated", CloudServer.iso(run.finished));
        if (withResult) {
            json.put("result", Base64.getEncoder().encodeToString(
                    CloudHttp.toJson(sweepResult(run)).getBytes(StandardCharsets.UTF_8)));
        }
        return json;
    }

    /** The task's result: its map's metadata, the path driven, the dock pose. */
    private Map<String, Object> sweepResult(Task run) {
        MapRecord map = run.mapId == null ? null : s.maps.get(run.mapId);
        Map<String, Object> result = obj();
        result.put("explorer_map", map == null ? obj("map_id", "") : mapJson(map));
        List<Object> points = new ArrayList<>();
        if (run.path != null) {
            for (float[] point : run.path) {
                points.add(Arrays.asList((double) point[0], (double) point[1]));
            }
        }
        result.put("robotrack", obj("path_points", points));
        result.put("sweep_regions", new ArrayList<>());
        if (map != null && map.dockPose != null) {
            result.put("dock_pose", poseJson(map.dockPose));
        }
        return result;
    }

    private static Map<String, Object> poseJson(float[] pose) {
        return obj("x", (double) pose[0], "y", (double) pose[1], "z", (double) pose[2],
                "yaw", (double) pose[3], "roll", (double) pose[4], "pitch", (double) pose[5]);
    }

    Map<String, Object> mapJson(MapRecord map) {
        List<Object> walls = new ArrayList<>();
        for (float[] wall : map.walls) {
            walls.add(obj("start_point", obj("x", (double) wall[0], "y", (double) wall[1]),
                    "end_point", obj("x", (double) wall[2], "y", (double) wall[3])));
        }
        Map<String, Object> json = obj("map_id", map.id, "kind", map.kind, "type", map.type,
                "resource_key", "maps/" + map.id, "checksum", CloudServer.md5(map.cells), "size", map.cells.length,
                "created", CloudServer.iso(map.created), "last_updated", CloudServer.iso(map.created),
                "realX", (double) map.realX, "realY", (double) map.realY,
                "resolutionX", (double) map.resolution, "resolutionY", (double) map.resolution,
                "dimensionX", map.dimensionX, "dimensionY", map.dimensionY,
                "v_walls", walls, "v_areas", new ArrayList<>(), "v_forbidden_areas", new ArrayList<>());
        if (map.dockPose != null) {
            json.put("dock_pose", poseJson(map.dockPose));
        }
        return json;
    }

    private MapRecord map(Call call) {
        MapRecord map = s.maps.get(call.param("map"));
        Device device = s.deviceOfMap(map);
        if (map == null || device == null) {
            throw ApiError.notFound(0, "Map " + call.param("map") + " not found");
        }
        s.requireMember(device, s.me(call), false);
        return map;
    }

    private void getMap(Call call) {
        call.json(mapJson(map(call)));
    }

    /** The cells, run-length encoded as the app's RLEUtil reads them, in Base64 text. */
    private void getMapBinary(Call call) {
        MapRecord map = map(call);
        call.bytes(200, "application/octet-stream",
                Base64.getEncoder().encode(rle(map.cells)));
    }

    /**
     * "RLE", a start flag, an end flag, the 4-byte big-endian length, then runs: a run of three or
     * more (or any flag byte) is flag, count, value.
     */
    static byte[] rle(byte[] data) {
        int[] counts = new int[256];
        for (byte b : data) {
            counts[b & 0xff]++;
        }
        int flag = 0;
        for (int i = 0; i < 256; i++) {
            if (counts[i] < counts[flag]) {
                flag = i;
            }
        }
        byte start = (byte) flag;
        byte end = (byte) (flag + 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('R');
        out.write('L');
        out.write('E');
        out.write(start);
        out.write(end);
        int length = data.length;
        out.write(length >>> 24);
        out.write(length >>> 16);
        out.write(length >>> 8);
        out.write(length);
        int i = 0;
        while (i < data.length) {
            byte value = data[i];
            int run = 1;
            while (i + run < data.length && data[i + run] == value && run < 255) {
                run++;
            }
            if (run >= 3 || value == start) {
                out.write(start);
                out.write(run);
                out.write(value);
            } else {
                for (int k = 0; k < run; k++) {
                    out.write(value);
                }
            }
            i += run;
        }
        return out.toByteArray();
    }

    private void sweepTotal(Call call) {
        Device device = device(call);
        s.requireMember(device, s.me(call), false);
        long duration = 0;
        double area = 0;
        long count = 0;
        long last = device.created;
        for (Task run : device.tasks) {
            duration += run.duration;
            area += run.area;
            count++;
            last = Math.max(last, run.finished);
        }
        call.json(obj("total_duration", duration, "total_area_squre", area, "sweep_count", count,
                "last_updated", CloudServer.iso(last)));
    }

    private void sweepDetail(Call call) {
        Device device = device(call);
        s.requireMember(device, s.me(call), false);
        Task run = task(device, call.param("task"));
        call.json(obj("area_square", run.area, "duration", run.duration, "last_updated", CloudServer.iso(run.finished)));
    }

    // ---------------------------------------------------------------- supplies

    private void listSupplies(Call call) {
        Device device = device(call);
        s.requireMember(device, s.me(call), false);
        List<Object> stats = new ArrayList<>();
        for (Supply supply : device.supplies.values()) {
            stats.add(obj("category", obj("name", supply.name, "category_id", supply.categoryId),
                    "supply", obj("supply_id", supply.categoryId, "name", supply.name, "duration", supply.duration,
                            "usage_time", supply.usage, "created", CloudServer.iso(supply.created))));
        }
        call.json(obj("stats", stats));
    }

    /** A new part: its used time starts again from zero. */
    private void resetSupply(Call call) {
        Device device = device(call);
        s.requireMember(device, s.me(call), true);
        Supply supply;
        try {
            supply = device.supplies.get(Integer.parseInt(call.param("category")));
        } catch (NumberFormatException e) {
            supply = null;
        }
        if (supply == null) {
            throw ApiError.notFound(0, "Supply category " + call.param("category") + " not found");
        }
        supply.usage = 0;
        supply.created = s.now();
        call.empty(200);
    }

    // ---------------------------------------------------------------- scheduled tasks

    private void listSchedules(Call call) {
        Device device = device(call);
        s.requireMember(device, s.me(call), false);
        List<Object> list = new ArrayList<>();
        for (Schedule schedule : device.schedules.values()) {
            list.add(s.scheduleJson(schedule));
        }
        call.json(list);
    }

    private void createSchedule(Call call) {
        Device device = device(call);
        s.requireMember(device, s.me(call), true);
        Schedule schedule = new Schedule();
        schedule.id = s.newId();
        schedule.version = 1;
        apply(schedule, call.jsonBody());
        device.schedules.put(schedule.id, schedule);
        call.json(201, s.scheduleJson(schedule));
    }

    /** The body's version must be the stored one (409 otherwise); each update raises it. */
    private void updateSchedule(Call call) {
        Device device = device(call);
        s.requireMember(device, s.me(call), true);
        Schedule schedule = device.schedules.get(call.param("schedule"));
        if (schedule == null) {
            throw ApiError.notFound(0, "Scheduled task " + call.param("schedule") + " not found");
        }
        Map<String, Object> body = call.jsonBody();
        Integer version = CloudHttp.integer(body, "version");
        if (version == null || version != schedule.version) {
            throw ApiError.coded(409, 0, "Scheduled task " + schedule.id + " is at version " + schedule.version);
        }
        apply(schedule, body);
        schedule.version++;
        call.json(s.scheduleJson(schedule));
    }

    private void deleteSchedule(Call call) {
        Device device = device(call);
        s.requireMember(device, s.me(call), true);
        if (device.schedules.remove(call.param("schedule")) == null) {
            throw ApiError.notFound(0, "Scheduled task " + call.param("schedule") + " not found");
        }
        call.empty(200);
    }

    private static void apply(Schedule schedule, Map<String, Object> body) {
        String start = str(body, "start_date");
        if (start == null || start.isEmpty()) {
            throw ApiError.badRequest(400, "start_date is required");
        }
        schedule.startDate = start;
        schedule.task = str(body, "task") != null ? str(body, "task") : "SweepAction";
        Boolean enabled = CloudHttp.bool(body, "enabled");
        schedule.enabled = enabled == null || enabled;
        Integer repeat = CloudHttp.integer(body, "repeat");
        schedule.repeat = repeat == null ? 0 : repeat;
        Integer duration = CloudHttp.integer(body, "max_duration_in_minutes");
        schedule.maxDuration = duration == null ? 0 : duration;
        schedule.info = str(body, "info");
    }

    // ---------------------------------------------------------------- firmware and voices

    private void listFirmware(Call call) {
        Device device = device(call);
        s.requireMember(device, s.me(call), false);
        List<Firmware> releases = new ArrayList<>();
        for (Firmware firmware : s.firmwares) {
            if (firmware.manufacturerId == device.manufacturerId && firmware.modelId == device.modelId) {
                releases.add(firmware);
            }
        }
        releases.sort(Comparator.comparing((Firmware f) -> f.date == null ? "" : f.date));
        List<Object> list = new ArrayList<>();
        for (Firmware firmware : releases) {
            list.add(obj("fireware_id", firmware.id, "firmware", firmware.version, "brief", firmware.brief,
                    "date", firmware.date, "manufacturer", device.manufacturer, "model", device.model,
                    "checksum", firmware.checksum));
        }
        call.json(list);
    }

    private void listVoices(Call call) {
        int modelId = call.queryInt("model_id", -1);
        int manufacturerId = call.queryInt("manufacturer_id", -1);
        String sortBy = call.query("sortby");
        boolean descending = "desc".equalsIgnoreCase(call.query("direction"));
        List<Voice> found = new ArrayList<>();
        for (Voice voice : s.voices) {
            if ((modelId < 0 || voice.modelId == modelId) && (manufacturerId < 0 || voice.manufacturerId == manufacturerId)) {
                found.add(voice);
            }
        }
        Comparator<Voice> order;
        if ("created".equals(sortBy)) {
            order = Comparator.comparingLong(v -> v.created);
        } else if ("version".equals(sortBy)) {
            order = Comparator.comparingInt(v -> v.version);
        } else if ("voiceName".equals(sortBy)) {
            order = Comparator.comparing(v -> v.name);
        } else {
            order = Comparator.comparingLong(v -> v.lastUpdated);
        }
        found.sort(descending ? order.reversed() : order);
        List<Object> list = new ArrayList<>();
        for (Voice voice : found) {
            String manufacturer = "Manufacturer " + voice.manufacturerId;
            String model = "Model " + voice.modelId;
            CloudData.ModelType type = s.modelType(voice.manufacturerId, voice.modelId);
            if (type != null) {
                manufacturer = type.manufacturerName;
                model = type.modelName;
            }
            list.add(obj("voice_id", voice.id, "voice_name", voice.name, "version", voice.version,
                    "manufacturer_id", voice.manufacturerId, "manufacturer_name", manufacturer,
                    "model_id", voice.modelId, "model_name", model, "description", voice.description,
                    "properties", obj(voice.language + "_voice_name", voice.name),
                    "created", CloudServer.iso(voice.created), "last_updated", CloudServer.iso(voice.lastUpdated),
                    "size", voice.size, "checksum", CloudServer.md5(voice.id.getBytes(StandardCharsets.UTF_8)),
                    "language", voice.language, "gender", voice.gender));
        }
        List<Object> sort = new ArrayList<>();
        sort.add(obj("direction", descending ? "DESC" : "ASC", "property", sortBy == null ? "lastUpdated" : sortBy,
                "ignoreCase", false, "nullHandling", "NATIVE", "ascending", !descending));
        call.json(CloudServer.page(list, call.queryInt("page", 0), call.queryInt("size", 20), sort));
    }
}
