package standin;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The floor a RobotStandIn lives on and what it knows of it (part of the robot stand-in, see
 * RobotStandIn): a 6 m x 5 m flat of two rooms joined by a doorway, with a sofa, a cabinet and the
 * dock, on a grid of 0.05 m cells. It keeps the true floor, the cells the robot has seen (its
 * explore map), the cells it has cleaned, the rooms (split at the smart doors) and the cells it
 * must not enter (virtual walls and no-go regions), and it plans the routes the robot drives.
 *
 * Map cells as the robot sends them (f 7 and the room map of f 66 "require"): one byte per cell,
 * row by row from (real_x, real_y), run-length coded as RLEUtil.decode reads it, then Base64.
 * Explore map: 0 unknown, -127 floor, 127 obstacle. Room map: 0 none, 1..n the room number.
 */
final class RobotMap {

    static final byte UNKNOWN = 0;
    static final byte FLOOR = -127;
    static final byte OBSTACLE = 127;

    static final int WIDTH = 120;
    static final int HEIGHT = 100;
    static final float RESOLUTION = 0.05f;
    static final float ORIGIN_X = -3.0f;
    static final float ORIGIN_Y = -2.5f;
    /** The dock, against the lower wall of the left room; the robot leaves it facing up. */
    static final float DOCK_X = -1.5f;
    static final float DOCK_Y = -2.2f;
    static final float DOCK_YAW = (float) (Math.PI / 2);

    private static final int ROBOT_RADIUS_CELLS = 3;
    private static final int SENSOR_RANGE_CELLS = 40;
    private static final int CLEAN_RADIUS_CELLS = 3;

    private final boolean[] wall = new boolean[WIDTH * HEIGHT];
    private final boolean[] known = new boolean[WIDTH * HEIGHT];
    private final boolean[] cleaned = new boolean[WIDTH * HEIGHT];
    private final boolean[] forbidden = new boolean[WIDTH * HEIGHT];
    private byte[] rooms = new byte[WIDTH * HEIGHT];
    private boolean[] blocked = new boolean[WIDTH * HEIGHT];
    private int cleanedCount;
    private int roomCount;

    RobotMap() {
        // outer walls
        box(-3.0f, -2.5f, 3.0f, -2.4f);
        box(-3.0f, 2.4f, 3.0f, 2.5f);
        box(-3.0f, -2.5f, -2.9f, 2.5f);
        box(2.9f, -2.5f, 3.0f, 2.5f);
        // the wall between the rooms, with a doorway from y 0.6 to 1.5
        box(0.55f, -2.5f, 0.65f, 0.6f);
        box(0.55f, 1.5f, 0.65f, 2.5f);
        // a sofa in the left room, a cabinet in the right one
        box(-2.6f, 1.4f, -1.6f, 2.1f);
        box(1.8f, -2.0f, 2.4f, -1.4f);
        Arrays.fill(known, true);
        updateBlocked();
    }

    private void box(float x0, float y0, float x1, float y1) {
        for (int cy = cellY(y0); cy < cellY(y1); cy++) {
            for (int cx = cellX(x0); cx < cellX(x1); cx++) {
                if (inside(cx, cy)) {
                    wall[cy * WIDTH + cx] = true;
                }
            }
        }
    }

    // ---------------------------------------------------------------- coordinates

    static int cellX(float x) {
        return (int) Math.floor((x - ORIGIN_X) / RESOLUTION + 1e-4);
    }

    static int cellY(float y) {
        return (int) Math.floor((y - ORIGIN_Y) / RESOLUTION + 1e-4);
    }

    static float worldX(int cx) {
        return ORIGIN_X + (cx + 0.5f) * RESOLUTION;
    }

    static float worldY(int cy) {
        return ORIGIN_Y + (cy + 0.5f) * RESOLUTION;
    }

    static boolean inside(int cx, int cy) {
        return cx >= 0 && cy >= 0 && cx < WIDTH && cy < HEIGHT;
    }

    /** True when the robot's centre may be at (x, y): on the floor, clear of walls and no-go cells. */
    boolean passable(float x, float y) {
        int cx = cellX(x);
        int cy = cellY(y);
        return inside(cx, cy) && !blocked[cy * WIDTH + cx];
    }

    // ---------------------------------------------------------------- what the robot sees and does

    /** The robot at (x, y) sees the floor around it (its lidar) and cleans under itself. */
    void visit(float x, float y, boolean cleaning) {
        int cx = cellX(x);
        int cy = cellY(y);
        int r = SENSOR_RANGE_CELLS;
        for (int dy = -r; dy <= r; dy++) {
            for (int dx = -r; dx <= r; dx++) {
                int nx = cx + dx;
                int ny = cy + dy;
                if (inside(nx, ny) && dx * dx + dy * dy <= r * r) {
                    known[ny * WIDTH + nx] = true;
                }
            }
        }
        if (!cleaning) {
            return;
        }
        r = CLEAN_RADIUS_CELLS;
        for (int dy = -r; dy <= r; dy++) {
            for (int dx = -r; dx <= r; dx++) {
                int nx = cx + dx;
                int ny = cy + dy;
                if (inside(nx, ny) && dx * dx + dy * dy <= r * r) {
                    int i = ny * WIDTH + nx;
                    if (!wall[i] && !cleaned[i]) {
                        cleaned[i] = true;
                        cleanedCount++;
                    }
                }
            }
        }
    }

    /** Forgets the explore map except what the robot sees from where it stands. */
    void forget(float x, float y) {
        Arrays.fill(known, false);
        visit(x, y, false);
    }

    void clearCleaned() {
        Arrays.fill(cleaned, false);
        cleanedCount = 0;
    }

    /** Square metres cleaned since clearCleaned. */
    double cleanedArea() {
        return cleanedCount * (double) RESOLUTION * RESOLUTION;
    }

    /** True when it has seen all the floor (a map to clean room by room). */
    boolean complete() {
        for (int i = 0; i < known.length; i++) {
            if (!known[i] && !wall[i]) {
                return false;
            }
        }
        return true;
    }

    int knownCount() {
        int n = 0;
        for (boolean k : known) {
            if (k) {
                n++;
            }
        }
        return n;
    }

    /** The explore map, one byte per cell. */
    byte[] exploreCells() {
        byte[] cells = new byte[WIDTH * HEIGHT];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = !known[i] ? UNKNOWN : wall[i] ? OBSTACLE : FLOOR;
        }
        return cells;
    }

    // ---------------------------------------------------------------- rooms, doors, no-go cells

    /**
     * Splits the known floor into rooms: floor cells joined without crossing a door line. Rooms
     * smaller than 1 m2 join no room. Returns the number of rooms.
     */
    int segment(List<float[]> doors) {
        boolean[] barrier = new boolean[WIDTH * HEIGHT];
        for (float[] door : doors) {
            line(barrier, door[0], door[1], door[2], door[3], 1);
        }
        byte[] labels = new byte[WIDTH * HEIGHT];
        int next = 1;
        int[] queue = new int[WIDTH * HEIGHT];
        for (int start = 0; start < labels.length; start++) {
            if (labels[start] != 0 || wall[start] || !known[start] || barrier[start]) {
                continue;
            }
            int head = 0;
            int tail = 0;
            queue[tail++] = start;
            labels[start] = (byte) next;
            while (head < tail) {
                int i = queue[head++];
                int cx = i % WIDTH;
                int cy = i / WIDTH;
                int[][] steps = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
                for (int[] s : steps) {
                    int nx = cx + s[0];
                    int ny = cy + s[1];
                    if (!inside(nx, ny)) {
                        continue;
                    }
                    int j = ny * WIDTH + nx;
                    if (labels[j] == 0 && !wall[j] && known[j] && !barrier[j]) {
                        labels[j] = (byte) next;
                        queue[tail++] = j;
                    }
                }
            }
            if (tail * RESOLUTION * RESOLUTION < 1.0f) {
                for (int k = 0; k < tail; k++) {
                    labels[queue[k]] = -1;
                }
            } else {
                next++;
            }
        }
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] < 0) {
                labels[i] = 0;
            }
        }
        rooms = labels;
        roomCount = next - 1;
        return roomCount;
    }

    byte[] roomCells() {
        return rooms.clone();
    }

    int roomCount() {
        return roomCount;
    }

    /** The doorways the robot finds by itself: the gap in the wall between the rooms. */
    static List<float[]> detectedDoors() {
        List<float[]> doors = new ArrayList<>();
        doors.add(new float[]{0.6f, 0.6f, 0.6f, 1.5f});
        return doors;
    }

    /** Sets the cells the robot must not enter: virtual walls (lines) and no-go quadrilaterals. */
    void setForbidden(List<float[]> walls, List<float[][]> noGo) {
        Arrays.fill(forbidden, false);
        for (float[] w : walls) {
            line(forbidden, w[0], w[1], w[2], w[3], 1);
        }
        for (float[][] quad : noGo) {
            fill(forbidden, quad);
        }
        updateBlocked();
    }

    /** True for the cells inside the quadrilateral. */
    static boolean[] mask(float[][] quad) {
        boolean[] inside = new boolean[WIDTH * HEIGHT];
        fill(inside, quad);
        return inside;
    }

    private static void fill(boolean[] cells, float[][] quad) {
        for (int cy = 0; cy < HEIGHT; cy++) {
            for (int cx = 0; cx < WIDTH; cx++) {
                if (contains(quad, worldX(cx), worldY(cy))) {
                    cells[cy * WIDTH + cx] = true;
                }
            }
        }
    }

    private static boolean contains(float[][] polygon, float x, float y) {
        boolean in = false;
        for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
            float xi = polygon[i][0];
            float yi = polygon[i][1];
            float xj = polygon[j][0];
            float yj = polygon[j][1];
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                in = !in;
            }
        }
        return in;
    }

    private static void line(boolean[] cells, float x0, float y0, float x1, float y1, int thickness) {
        float length = (float) Math.hypot(x1 - x0, y1 - y0);
        int steps = Math.max(1, (int) Math.ceil(length / (RESOLUTION / 2)));
        for (int s = 0; s <= steps; s++) {
            float x = x0 + (x1 - x0) * s / steps;
            float y = y0 + (y1 - y0) * s / steps;
            int cx = cellX(x);
            int cy = cellY(y);
            for (int dy = -thickness; dy <= thickness; dy++) {
                for (int dx = -thickness; dx <= thickness; dx++) {
                    if (inside(cx + dx, cy + dy)) {
                        cells[(cy + dy) * WIDTH + cx + dx] = true;
                    }
                }
            }
        }
    }

    /** Cells the robot's centre cannot take: near a wall (its radius) or forbidden. */
    private void updateBlocked() {
        boolean[] b = new boolean[WIDTH * HEIGHT];
        int r = ROBOT_RADIUS_CELLS;
        for (int cy = 0; cy < HEIGHT; cy++) {
            for (int cx = 0; cx < WIDTH; cx++) {
                int i = cy * WIDTH + cx;
                if (forbidden[i]) {
                    b[i] = true;
                }
                if (!wall[i]) {
                    continue;
                }
                for (int dy = -r; dy <= r; dy++) {
                    for (int dx = -r; dx <= r; dx++) {
                        if (inside(cx + dx, cy + dy) && dx * dx + dy * dy <= r * r) {
                            b[(cy + dy) * WIDTH + cx + dx] = true;
                        }
                    }
                }
            }
        }
        // the dock stays reachable whatever is drawn around it
        b[cellY(DOCK_Y) * WIDTH + cellX(DOCK_X)] = false;
        blocked = b;
    }

    // ---------------------------------------------------------------- routes

    /**
     * The shortest way over passable cells from (x, y) to (tx, ty) as world points, the start left
     * out; null when there is none. A start on a blocked cell may leave it.
     */
    List<float[]> pathTo(float x, float y, float tx, float ty) {
        int start = cellY(y) * WIDTH + cellX(x);
        int goal = cellY(ty) * WIDTH + cellX(tx);
        if (!inside(cellX(tx), cellY(ty)) || !inside(cellX(x), cellY(y)) || blocked[goal]) {
            return null;
        }
        int[] from = new int[WIDTH * HEIGHT];
        Arrays.fill(from, -1);
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(start);
        from[start] = start;
        int[][] steps = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
        while (!queue.isEmpty()) {
            int i = queue.poll();
            if (i == goal) {
                break;
            }
            int cx = i % WIDTH;
            int cy = i / WIDTH;
            for (int[] s : steps) {
                int nx = cx + s[0];
                int ny = cy + s[1];
                if (!inside(nx, ny)) {
                    continue;
                }
                int j = ny * WIDTH + nx;
                if (from[j] >= 0 || blocked[j]) {
                    continue;
                }
                if (s[0] != 0 && s[1] != 0 && (blocked[cy * WIDTH + nx] || blocked[ny * WIDTH + cx])) {
                    continue;
                }
                from[j] = i;
                queue.add(j);
            }
        }
        if (from[goal] < 0) {
            return null;
        }
        List<Integer> cells = new ArrayList<>();
        for (int i = goal; i != start; i = from[i]) {
            cells.add(0, i);
        }
        // keep the corners of the cell path
        List<float[]> points = new ArrayList<>();
        int lastDx = 0;
        int lastDy = 0;
        int previous = start;
        for (int k = 0; k < cells.size(); k++) {
            int i = cells.get(k);
            int dx = i % WIDTH - previous % WIDTH;
            int dy = i / WIDTH - previous / WIDTH;
            if (k > 0 && (dx != lastDx || dy != lastDy)) {
                points.add(new float[]{worldX(previous % WIDTH), worldY(previous / WIDTH)});
            }
            lastDx = dx;
            lastDy = dy;
            previous = i;
        }
        points.add(new float[]{tx, ty});
        return points;
    }

    /**
     * A coverage route over the passable cells of the area (null: all the floor): room by room
     * when byRoom (the room it is in first), back-and-forth lanes `spacing` metres apart, across
     * (pattern 0, zigzag) or across then along (pattern 2, grid), the lanes joined by shortest
     * paths. Starts from (x, y); the lane ends are added to milestones.
     */
    List<float[]> coverage(float x, float y, boolean[] area, boolean byRoom, float spacing, int pattern,
                           List<float[]> milestones) {
        List<boolean[]> parts = new ArrayList<>();
        if (byRoom && roomCount > 0) {
            int here = rooms[cellY(y) * WIDTH + cellX(x)];
            List<Integer> order = new ArrayList<>();
            if (here > 0) {
                order.add(here);
            }
            for (int r = 1; r <= roomCount; r++) {
                if (r != here) {
                    order.add(r);
                }
            }
            for (int r : order) {
                boolean[] part = new boolean[WIDTH * HEIGHT];
                for (int i = 0; i < part.length; i++) {
                    part[i] = rooms[i] == r && (area == null || area[i]);
                }
                parts.add(part);
            }
        } else {
            parts.add(area);
        }
        List<float[]> route = new ArrayList<>();
        float cx = x;
        float cy = y;
        for (boolean[] part : parts) {
            List<float[][]> segments = new ArrayList<>();
            lanes(segments, part, spacing, true);
            if (pattern == 2) {
                lanes(segments, part, spacing, false);
            }
            for (float[][] segment : segments) {
                List<float[]> way = pathTo(cx, cy, segment[0][0], segment[0][1]);
                if (way == null) {
                    continue;
                }
                route.addAll(way);
                route.add(segment[1]);
                milestones.add(segment[0]);
                milestones.add(segment[1]);
                cx = segment[1][0];
                cy = segment[1][1];
            }
        }
        return route;
    }

    private void lanes(List<float[][]> segments, boolean[] area, float spacing, boolean across) {
        int step = Math.max(1, Math.round(spacing / RESOLUTION));
        int outer = across ? HEIGHT : WIDTH;
        int inner = across ? WIDTH : HEIGHT;
        boolean forward = true;
        for (int a = ROBOT_RADIUS_CELLS + 1; a < outer; a += step) {
            List<int[]> runs = new ArrayList<>();
            int runStart = -1;
            for (int b = 0; b <= inner; b++) {
                boolean ok = false;
                if (b < inner) {
                    int i = across ? a * WIDTH + b : b * WIDTH + a;
                    ok = !blocked[i] && (area == null || area[i]);
                }
                if (ok && runStart < 0) {
                    runStart = b;
                } else if (!ok && runStart >= 0) {
                    if (b - runStart >= 2) {
                        runs.add(new int[]{runStart, b - 1});
                    }
                    runStart = -1;
                }
            }
            if (runs.isEmpty()) {
                continue;
            }
            if (!forward) {
                java.util.Collections.reverse(runs);
            }
            for (int[] run : runs) {
                int from = forward ? run[0] : run[1];
                int to = forward ? run[1] : run[0];
                float[] p0 = across ? new float[]{worldX(from), worldY(a)} : new float[]{worldX(a), worldY(from)};
                float[] p1 = across ? new float[]{worldX(to), worldY(a)} : new float[]{worldX(a), worldY(to)};
                segments.add(new float[][]{p0, p1});
            }
            forward = !forward;
        }
    }

    /** A square spiral of `radius` metres around (x, y), the passable points only. */
    List<float[]> spiral(float x, float y, float radius, float spacing) {
        List<float[]> points = new ArrayList<>();
        points.add(new float[]{x, y});
        float px = x;
        float py = y;
        int[][] dirs = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
        int leg = 1;
        for (int turn = 0; leg * spacing <= 2 * radius + spacing; turn++) {
            int[] d = dirs[turn % 4];
            px += d[0] * leg * spacing;
            py += d[1] * leg * spacing;
            if (passable(px, py)) {
                points.add(new float[]{px, py});
            }
            if (turn % 2 == 1) {
                leg++;
            }
        }
        return points;
    }

    // ---------------------------------------------------------------- wire form

    /** Run-length codes cells as RLEUtil.decode reads them: "RLE", start and end flag, size, runs. */
    static byte[] rle(byte[] cells) {
        final byte startFlag = (byte) 0xFF;
        final byte endFlag = (byte) 0xFE;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('R');
        out.write('L');
        out.write('E');
        out.write(startFlag);
        out.write(endFlag);
        int size = cells.length;
        out.write(size >>> 24);
        out.write(size >>> 16);
        out.write(size >>> 8);
        out.write(size);
        int i = 0;
        while (i < cells.length) {
            byte value = cells[i];
            int run = 1;
            while (i + run < cells.length && cells[i + run] == value && run < 255) {
                run++;
            }
            if (value == startFlag) {
                // a literal start flag is [flag, 0]; runs of it are written one by one
                for (int k = 0; k < run; k++) {
                    out.write(startFlag);
                    out.write(0);
                }
            } else if (run >= 3) {
                out.write(startFlag);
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

    /** The map fields of f 7 and f 66: dimension_x/y, real_x/y, resolution, map_data. */
    static java.util.Map<String, Object> wire(byte[] cells) {
        java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
        map.put("dimension_x", WIDTH);
        map.put("dimension_y", HEIGHT);
        map.put("real_x", ORIGIN_X);
        map.put("real_y", ORIGIN_Y);
        map.put("resolution", RESOLUTION);
        map.put("map_data", java.util.Base64.getEncoder().encodeToString(rle(cells)));
        return map;
    }
}
