package standin;

import static standin.CloudHttp.obj;

import standin.CloudData.Ad;
import standin.CloudData.AppRelease;
import standin.CloudData.ModelType;
import standin.CloudHttp.ApiError;
import standin.CloudHttp.Auth;
import standin.CloudHttp.Call;
import standin.CloudHttp.Router;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in for the vendor's cloud (see CloudServer): its catalogue routes, model
 * types, the latest app and its download, image2path, and the resource host's ad pages and model
 * icons, each file also answering "?qhash/md5" with its MD5.
 */
final class CloudResourceRoutes {

    private final CloudServer s;

    CloudResourceRoutes(CloudServer server) {
        this.s = server;
    }

    void register(Router cloud, Router resource, Router web) {
        cloud.add("HEAD", "/api/models/types", Auth.CLIENT, this::modelVersion);
        cloud.add("GET", "/api/models/types", Auth.CLIENT, this::modelTypes);
        cloud.add("GET", "/api/apps/latest", Auth.CLIENT, this::latestApp);
        cloud.add("PUT", "/api/image2path", Auth.USER, this::image2path);

        resource.add("GET", "/viewpage/config.json", Auth.NONE, this::adConfig);
        resource.add("GET", "/viewpage/{file}", Auth.NONE, this::viewPage);
        resource.add("GET", "/image/{manufacturer}/{key}.png", Auth.NONE, this::icon);

        web.add("GET", "/download/{app}/{file}", Auth.NONE, this::download);
        web.add("GET", "/mount/{guide}/{page}", Auth.NONE, this::guidePage);
        web.add("GET", "/mount/{guide}/{language}/{page}", Auth.NONE, this::guidePage);
    }

    // ---------------------------------------------------------------- models and apps

    private void modelVersion(Call call) {
        call.headers.put("DORRINIA-DEVICE-TYPE-CFG-VERSION", String.valueOf(s.modelConfigVersion));
        call.empty(200);
    }

    private void modelTypes(Call call) {
        List<Object> types = new ArrayList<>();
        for (ModelType type : s.modelTypes) {
            types.add(obj("model", obj("manufacturer_id", type.manufacturerId, "model_id", type.modelId,
                    "model_name", type.modelName, "manufacturer_name", type.manufacturerName), "type", type.type));
        }
        call.headers.put("DORRINIA-DEVICE-TYPE-CFG-VERSION", String.valueOf(s.modelConfigVersion));
        call.json(obj("version", s.modelConfigVersion, "last_updated", CloudServer.iso(s.modelConfigUpdated),
                "model_types", types));
    }

    private void latestApp(Call call) {
        String name = call.query("app_name");
        AppRelease release = name == null ? null : s.apps.get(name);
        if (release == null) {
            throw ApiError.notFound(0, "No release of app " + name);
        }
        call.json(obj("app_id", release.appId, "app_name", release.appName,
                "least_supported_version_code", release.leastSupportedVersionCode,
                "least_supported_version_name", release.leastSupportedVersionCode + "",
                "platform", "android",
                "version_code", release.versionCode, "version_name", release.versionName,
                "release_date", CloudServer.iso(release.released),
                "download_link", s.webUrl() + "/download/" + CloudServer.urlEncode(release.appName).replace("+", "%20")
                        + "/" + release.versionCode + ".apk",
                "developer", release.appName, "brief", release.brief, "checksum", CloudServer.md5(release.apk)));
    }

    private void download(Call call) {
        AppRelease release = s.apps.get(call.param("app"));
        if (release == null || !(release.versionCode + ".apk").equals(call.param("file"))) {
            throw ApiError.notFound(0, "No such file");
        }
        call.bytes(200, "application/vnd.android.package-archive", release.apk);
    }

    /**
     * Traces the dark strokes of a picture into paths in its own pixel coordinates: each dark run
     * of a scan row becomes a path from its first to its last pixel, rows alternating direction
     * as a robot would sweep them.
     */
    private void image2path(Call call) {
        BufferedImage image;
        try {
            image = call.body.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(call.body));
        } catch (IOException e) {
            image = null;
        }
        if (image == null) {
            throw ApiError.badRequest(400, "The body is not a readable image");
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int step = Math.max(1, Math.max(width, height) / 64);
        List<Object> lines = new ArrayList<>();
        boolean leftToRight = true;
        for (int y = step / 2; y < height; y += step) {
            List<float[][]> row = new ArrayList<>();
            int runStart = -1;
            for (int x = 0; x <= width; x++) {
                boolean dark = x < width && dark(image.getRGB(x, y));
                if (dark && runStart < 0) {
                    runStart = x;
                } else if (!dark && runStart >= 0) {
                    row.add(new float[][]{{runStart, y}, {x - 1, y}});
                    runStart = -1;
                }
            }
            if (row.isEmpty()) {
                continue;
            }
            if (!leftToRight) {
                java.util.Collections.reverse(row);
            }
            for (float[][] run : row) {
                float[] first = leftToRight ? run[0] : run[1];
                float[] last = leftToRight ? run[1] : run[0];
                lines.add(Arrays.asList(Arrays.asList((double) first[0], (double) first[1]),
                        Arrays.asList((double) last[0], (double) last[1])));
            }
            leftToRight = !leftToRight;
        }
        call.json(obj("lines", lines));
    }

    private static boolean dark(int rgb) {
        int r = (rgb >> 16) & 0xff;
        int g = (rgb >> 8) & 0xff;
        int b = rgb & 0xff;
        return (r * 299 + g * 587 + b * 114) / 1000 < 128;
    }

    // ---------------------------------------------------------------- resource host

    private static boolean wantsHash(Call call) {
        return call.hasQuery("qhash/md5");
    }

    private static void file(Call call, byte[] data, String contentType) {
        if (wantsHash(call)) {
            call.json(obj("hash", CloudServer.md5(data)));
        } else {
            call.bytes(200, contentType, data);
        }
    }

    /** The ads as the app reads them, built from the ads added; its hash changes with them. */
    private void adConfig(Call call) {
        List<Object> list = new ArrayList<>();
        for (Ad ad : s.ads) {
            list.add(obj("product", ad.product, "type", ad.type, "file_type", ad.fileType,
                    "start_time", ad.startTime, "expire_time", ad.expireTime, "region", new ArrayList<>(ad.regions)));
        }
        file(call, CloudHttp.toJson(list).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
    }

    private void viewPage(Call call) {
        byte[] data = s.viewPages.get(call.param("file"));
        if (data == null) {
            throw ApiError.notFound(0, "No file " + call.param("file"));
        }
        file(call, data, contentType(call.param("file")));
    }

    private void guidePage(Call call) {
        String path = String.join("/", call.segments);
        byte[] page = s.guidePages.get(path);
        if (page == null) {
            throw ApiError.notFound(0, "No page " + path);
        }
        call.bytes(200, "text/html;charset=UTF-8", page);
    }

    private void icon(Call call) {
        byte[] data = s.icons.get(call.param("manufacturer") + "/" + call.param("key"));
        if (data == null) {
            throw ApiError.notFound(0, "No icon " + call.param("manufacturer") + "/" + call.param("key"));
        }
        file(call, data, "image/png");
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (lower.endsWith(".gif")) {
            return "image/gif";
        }
        if (lower.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (lower.endsWith(".json")) {
            return "application/json";
        }
        return "application/octet-stream";
    }
}
