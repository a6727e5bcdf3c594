/*
 * Supplies a partition editing screen with decoded map data and a generated cleaning route. Two
 * methods turn embedded Base64 text into bytes, the second always passing the result through
 * RLEUtil. buildSweepPath first traces a rounded square border using buildArcSegment for the
 * corners, then a back-and-forth stripe fill using buildCircleArc for the turns between stripes.
 * The extent field, set through setExtent, sizes that route, and each build raises the generation
 * counter that advanceGeneration also raises. isSweepAllowed reads the robot through the weak
 * reference, so setRobotRef must be called before it.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.util.Base64;

import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.util.FeatureFlags;
import com.dorrinia.android.robohome.util.FirmwareVersions;
import com.dorrinia.android.robohome.util.VersionConfigManager;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.slamwarelite.RLEUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SweepPartitionViewModel extends AndroidViewModel {
    /**
     * Held weakly, so this view model does not keep the presenter from being collected;
     * isSweepAllowed dereferences it without a check, so it needs a live target.
     */
    private WeakReference<DevicePresenter> robotRef;
    /**
     * Distance added to -4.75 to get the far edge of the route; with the default 4 the route spans
     * -4.75 to -0.75 on both axes.
     */
    private float extent = 4;
    /**
     * Starts at 1 and only grows, through advanceGeneration or through each buildSweepPath call,
     * so callers can compare values to tell whether a newer path exists.
     */
    private int generation = 1;

    public SweepPartitionViewModel(Application application) {
        super(application);
    }

    public WeakReference<DevicePresenter> getRobotRef() {
        return robotRef;
    }

    public void setRobotRef(WeakReference<DevicePresenter> robotRef) {
        this.robotRef = robotRef;
    }

    /**
     * Decodes the embedded Base64 text; only when the decoded bytes begin with the three header
     * letters is the whole decoded array, header included, passed to RLEUtil.decode.
     */
    byte[] getPartitionData() {
        byte[] sectionFinal = ("UkxFgX9ErAAAgf8Agf8Agf8AgU8AgcrIgQgAgcrIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjI\n" +
                "gcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHF\n" +
                "MoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKB\n" +
                "A8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPI\n" +
                "gQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEI\n" +
                "AMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADI\n" +
                "yIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiB\n" +
                "xTKBA8iBCADIyIHFMoEDyIEIAMjIgZwygSzIgQgAyMiBnDKBLMiBCADIyIGcMoEsyIEIAMjIgZwy\n" +
                "yMiBMgDIyIGcMsjIgTIAyMiBnDLIyIEyAMjIgZwyyMiBMgDIyIGcMsjIgTIAyMiBnDLIyIEyAMjI\n" +
                "gZwyyMiBMgDIyIGcMsjIgTIAyMiBnDLIyIEyAMjIgZwyyMiBMgDIyIGcMsjIgTIAyMiBnDLIyIEy\n" +
                "AMjIgZwyyMiBMgDIyIGcMsjIgTIAyMiBnDLIyIEyAMjIgZwyyMiBMgDIyIGcMsjIgTIAyMiBnDLI\n" +
                "yIEyAMjIgZwyyMiBMgDIyIGcMsjIgTIAyMiBnDLIyIEyAMjIgZwyyMiBMgDIyIGcMoEsyIEIAMjI\n" +
                "gYkygT/IgQgAyMiBnDKBLMiBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHF\n" +
                "MoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKB\n" +
                "A8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPI\n" +
                "gQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEI\n" +
                "AMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADI\n" +
                "yIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiB\n" +
                "xTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUy\n" +
                "gQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoED\n" +
                "yIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iB\n" +
                "CADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgA\n" +
                "yMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjI\n" +
                "gcUygQPIgQgAyMiBxTKBA8iBCADIyIHFMoEDyIEIAMjIgcUygQPIgQgAyMiBxTKBA8iBCADIyIHF\n" +
                "MoEDyIEIAMjIgYkyyIE7MoEDyIEIAMjIgYkyyIE7MoEDyIEIAMjIgYkyyIE7MoEDyIEIAMjIgYky\n" +
                "yIE7MoEDyIEIAMjIgYkyyIE7MoEDyIEIAMjIgYkyyIE7MoEDyIEIAMjIgYkyyIE7MoEDyIEIAMjI\n" +
                "gYkyyIE7MoEDyIEIAMjIgYkyyIE7MoEDyIEIAMjIgYkyyIE7MoEDyIEIAMjIgYkyyIE7MoEDyIEI\n" +
                "AMjIgYkyyIE7MoEDyIEIAMjIgYkyyIE7MoEDyIEIAMjIgYkyyIE7MoEDyIEIAMjIgYkyyIE7MoED\n" +
                "yIEIAMjIgYkyyIE7MoEDyIEIAMjIgYkyyIE7MoEDyIEIAMjIgYkyyIE7MoEDyIEIAMjIgYkyyIE7\n" +
                "MoEDyIEIAMjIgYkyyIE7MoEDyIEIAIGNyIE7MsjIgQgAgY3IgToygQPIgQgAgY3IgTsyyMiBkgCB\n" +
                "A8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iB\n" +
                "kgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKB\n" +
                "A8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iB\n" +
                "OjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCB\n" +
                "A8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iB\n" +
                "kgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKB\n" +
                "A8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iB\n" +
                "OjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCBA8iBOjKBA8iBkgCB\n" +
                "A8iBOjKBA8iBkgCBA8iBETKBLMiBkgCBA8iBETKBLMiBkgCBA8iBETKBLMiBkgCBA8iBETLIyIG8\n" +
                "AIEDyIERMsjIgbwAgQPIgREyyMiBvACBA8iBETLIyIG8AIEDyIERMsjIgbwAgQPIgREyyMiBvACB\n" +
                "FsiBvACBFsiBvACBFsiB/wCB/wCB/wCB/wCB/wCBHwA=\n").getBytes();
        if (sectionFinal == null) {
            return null;
        }
        try {
            // Any exception from here on, including one from a decoded array shorter than three
            // bytes, goes to the catch below.
            byte[] decoded = Base64.decode(sectionFinal, Base64.DEFAULT);
            // run-length encoded data starts with an "RLE" header
            return decoded[0] == 'R' && decoded[1] == 'L' && decoded[2] == 'E' ? RLEUtil.decode(decoded) : sectionFinal;
        } catch (Exception e) {
            // Both this path and a header mismatch return the undecoded Base64 text bytes, so
            // callers may receive either form.
            return sectionFinal;
        }
    }

    /**
     * <p>描述：获取编辑分区.</p>
     *
     * @throws NullPointerException 空引用
     */
    byte[] getSmartPartitionData() throws NullPointerException {
        // Unlike getPartitionData, no header check is made; the decoded bytes always go to
        // RLEUtil.decode.
        String img = "UkxFgX9ErAAAgf8Agf8Agf8Agf8AgfYAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoE\n" +
                "gQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwA\n" +
                "gZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwF\n" +
                "gSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoE\n" +
                "gQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwA\n" +
                "gZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwFgSoEgQwAgZwF\n" +
                "gSoEgQwAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwF\n" +
                "gTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYA\n" +
                "gZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgZwFgTYAgYkGB4FIAIGJBoE9B4EM\n" +
                "AIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJ\n" +
                "BoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9\n" +
                "B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EM\n" +
                "AIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJ\n" +
                "BoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9\n" +
                "B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EM\n" +
                "AIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJ\n" +
                "BoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9\n" +
                "B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EM\n" +
                "AIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBoE9B4EMAIGJBgCBPAeBDACB\n" +
                "iQYAgTwHgQwAgYkGAIE8B4EMAIGJBgCBPAeBDACBiQYAgTwHgQwAgYkGAIE8B4EMAIGJBgCBPAeB\n" +
                "DACBiQYAgTwHgQwAgYkGAIE8B4EMAIGJBgCBPAeBDACBiQYAgTwHgQwAgYkGAIE8B4EMAIGJBgCB\n" +
                "PAeBDACBiQYAgTwHgQwAgYkGAIE8B4EMAIGJBgCBPAeBDACBiQYAgTwHgQwAgYkGAIE8B4EMAIGJ\n" +
                "BgCBPAeBDACBiQYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwH\n" +
                "gZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYA\n" +
                "gTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwH\n" +
                "gZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYA\n" +
                "gTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgTwHgZYAgRIHgcAAgRIHgcAAgRIHgcAAgRIH\n" +
                "gcAAgRIHgcAAgRIHgcAAgRIHgcAAgRIHgcAAgRIHgf8Agf8Agf8Agf8Agf8Agf8AgcYA\n";
        try {
            return RLEUtil.decode(Base64.decode(img.getBytes(), Base64.DEFAULT));
        } catch (Exception e) {
            // Every decode failure becomes a NullPointerException with a fixed message and no
            // cause attached, so callers must catch that type to handle missing data.
            throw new NullPointerException("No smart partition data");
        }
    }

    public int getGeneration() {
        return generation;
    }

    /**
     * Raises the same counter that each buildSweepPath call raises.
     */
    void advanceGeneration() {
        this.generation++;
    }

    /**
     * Only paths built after this call use the new extent; lists already returned are not changed.
     */
    void setExtent(float extent) {
        this.extent = extent;
    }

    /**
     * True when the robot's software version compares equal to or lower than the smart-partition
     * version (compareVersions returning 0 or -1) and the feature flag is on; a higher robot
     * version gives false.
     */
    boolean isSweepAllowed() {
        return (FirmwareVersions.compareVersions(robotRef.get().getSoftwareVersion(), VersionConfigManager.getInstance().getSmartPartitionVersion()) == -1 ||
                FirmwareVersions.compareVersions(robotRef.get().getSoftwareVersion(), VersionConfigManager.getInstance().getSmartPartitionVersion()) == 0)
                && FeatureFlags.getInstance().isEnabled();
    }

    /**
     * Returns one ordered point list: a start point, four corner arcs outlining a rounded square,
     * then vertical stripes joined by half-circle turns, ending at the right edge.
     */
    List<PointF> buildSweepPath() {
        List<PointF> list = new ArrayList<>();
        float point_x = -4.75f;
        float sweep_h = 0.18f;
        float sweep_w = 0.18f;
        // Worked example with extent 4: limit_y is -0.75 and corner is -1.05, so each corner arc's
        // center sits 0.3 inside two edges.
        float limit_y = extent + -4.75f;
        float corner = limit_y - 0.3f;
        // Starts at the bottom-left corner; buildArcSegment uses only the x of its two end points,
        // so the straight edges between arcs come from the gap between one arc's last point and
        // the next arc's first.
        list.add(new PointF(point_x, point_x));
        // Top-left corner: x rises from -4.75 to just under -4.45 on the upper half of the circle,
        // so y climbs from corner toward limit_y.
        list.addAll(buildArcSegment(
                new PointF((float) -4.45, corner),
                (float) 0.3,
                new PointF((float) -4.75, corner),
                new PointF((float) -4.45, limit_y)));
        // Top-right corner: rising x again gives the upper half, going from the top edge down
        // toward the right edge.
        list.addAll(buildArcSegment(
                new PointF(corner, corner),
                (float) 0.3,
                new PointF(corner, limit_y),
                new PointF(limit_y, corner)
                ));
        // Bottom-right corner: p1 lies right of p2, so x falls and the lower half is used, ending
        // near the bottom edge.
        list.addAll(buildArcSegment(
                new PointF(corner, (float) -4.45),
                (float) 0.3,
                new PointF(limit_y, (float) -4.45),
                new PointF(corner, (float) -4.75)
        ));
        // Bottom-left corner, again with falling x on the lower half, ending near (-4.75, -4.45)
        // to close the loop.
        list.addAll(buildArcSegment(
                new PointF((float) -4.45, (float) -4.45),
                (float) 0.3,
                new PointF((float) -4.45, (float) -4.75),
                new PointF((float) -4.75, (float) -4.45)
        ));
        // y of the stripe edge opposite to the start edge at -4.57
        float far_y = limit_y - sweep_h;
        float end_y = far_y;
        // One stripe width (0.18) above the bottom edge at -4.75.
        float start_y = -4.57f;
        int drect = 1;
        // Each stripe is pulled in by half a stripe width at both ends so it meets the ends of the
        // 0.09-radius turn.
        float point_y_offset = sweep_h / 2;
        // With extent 4 the test holds while point_x < -1.11, giving 21 passes with stripe x from
        // -4.57 to -0.97.
        while (point_x + sweep_w * 2 < limit_y) {
            point_x += sweep_w;
            // With extent 4, upward stripes (drect 1) run from y -4.48 to -1.02, and downward
            // stripes run from -1.02 to -4.48.
            PointF stripeStart = new PointF(point_x, drect > 0 ? start_y + point_y_offset : start_y - point_y_offset);
            PointF stripeEnd = new PointF(point_x, drect > 0 ? end_y - point_y_offset : end_y + point_y_offset);
            list.add(stripeStart);
            list.add(stripeEnd);
            // The turn is centered half a stripe to the right at the stripe's end height; the
            // upper half joins top ends when drect is positive and the lower half joins bottom
            // ends when it is negative.
            list.addAll(buildCircleArc(new PointF(point_x + sweep_w / 2, stripeEnd.getY()), sweep_w / 2, new PointF(point_x, stripeEnd.getY()), new PointF(point_x + sweep_w, stripeEnd.getY()),
                    drect));
            drect *= -1;

            // After the flip, start and end swap, so the next stripe begins at the level where
            // this one ended.
            if (drect > 0) {
                end_y = far_y;
                start_y = -4.57f;
            } else {
                start_y = far_y;
                end_y = -4.57f;
            }
        }
        // After the last flip, start_y equals the level where the last stripe ended; with extent 4
        // after 21 passes this gives (-0.75, -0.93).
        PointF endPoint = new PointF(limit_y, start_y);
        list.add(endPoint);
        // Each build raises the counter, so a rebuilt path is seen as new.
        generation++;
        return list;

    }

    /**
     * 构建圆弧
     *
     * @param radius 半径
     * @param p1     起点
     * @param p2     终点
     * @param center 圆心
     * @param p1dir  方向
     */
    private List<PointF> buildCircleArc(PointF center, float radius, PointF p1, PointF p2, int p1dir) {
        List<PointF> list = new ArrayList<>();
        float sign = p1dir > 0 ? 1 : -1;
        float start_x = p1.getX();
        float end_x = p2.getX();
        float incrrectPhi = 0.01f;
        float point_x;
        float sub_y;
        for (point_x = start_x;
             point_x <= end_x;
             point_x += incrrectPhi) {
            // When float steps put x slightly outside the circle, the value under the root is
            // negative and sqrt gives NaN, so the next check replaces it with the center's y.
            sub_y = sign * (float) Math.sqrt(radius * radius - (float) Math.pow(point_x - center.getX(), 2)) + center.getY();
            if (radius * radius - (float) Math.pow(point_x - center.getX(), 2) < 0) {
                sub_y = center.getY();
            }
            list.add(new PointF(point_x, sub_y));
        }
        return list;
    }

    /**
     * Steps x by 0.05 from p1.x toward p2.x, excluding p2.x itself; the direction fixes the half,
     * with rising x giving the upper half and falling x the lower. Equal x values give an empty
     * list, and the y values of p1 and p2 are unused.
     */
    private List<PointF> buildArcSegment(PointF center, float radius, PointF p1, PointF p2) {
        List<PointF> list = new ArrayList<>();
        float sign = 1;
        float start_x = p1.getX();
        float end_x = p2.getX();
        float incrrectPhi = 0.05f;
        boolean flag = false;
        if (p1.getX() > p2.getX()) {
            incrrectPhi = -0.05f;
            sign = -1;
        } else {
            flag = true;
        }
        float point_x;
        float sub_y;
        if (flag) {
            for (point_x = start_x;
                 point_x < end_x;
                 point_x += incrrectPhi) {
                sub_y = sign * (float) Math.sqrt(radius * radius - (float) Math.pow(point_x - center.getX(), 2)) + center.getY();
                if (radius * radius - (float) Math.pow(point_x - center.getX(), 2) < 0) {
                    sub_y = center.getY();
                }
                list.add(new PointF(point_x, sub_y));
            }
        } else {
            for (point_x = start_x;
                 point_x > end_x;
                 point_x += incrrectPhi) {
                sub_y = sign * (float) Math.sqrt(radius * radius - (float) Math.pow(point_x - center.getX(), 2)) + center.getY();
                if (radius * radius - (float) Math.pow(point_x - center.getX(), 2) < 0) {
                    sub_y = center.getY();
                }
                list.add(new PointF(point_x, sub_y));
            }
        }

        return list;
    }


}
