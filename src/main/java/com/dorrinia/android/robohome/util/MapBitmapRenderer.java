/*
 * Turns slamware-lite map data into a 600x800 composite bitmap. renderMap picks an icon scale from
 * screen density, then builds up to four same-sized layers (base occupancy map with robot icon,
 * sweep regions, mark lines, path) and stacks them in that order. Each layer re-fetches the cached
 * map area and recomputes the same fit: a zoom that keeps the aspect ratio inside 600x800 (or
 * 800x600 for wide maps), plus padding that centres it. As a result, a map pixel lands at the same
 * spot in every layer. Maps more than 1.3 times wider than tall are drawn landscape and then
 * rotated 90 degrees into portrait.
 */
package com.dorrinia.android.robohome.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.dorrinia.android.mqttservice.messages.SweepRegionParamMoshi;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.MapDataCache;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.slamwarelite.Pose;

import java.util.List;
import java.util.Vector;

import timber.log.Timber;

/**
 * Renders map bitmaps from slamware-lite data (MapDataCache + Pose + Vector<Line>).
 */
public final class MapBitmapRenderer {

    /**
     * Static divisor for the robot icon size, initially 4. renderMap rewrites it on every call
     * before renderBaseMap reads it.
     */
    private static float mapScale = 4;

    /**
     * Render a full map bitmap from base map data, pose, lines, sweep regions and path points.
     *
     * @param charger        icon bitmap drawn at the robot pose
     * @param mapReq         map data cache
     * @param pose           robot pose
     * @param lines          mark lines
     * @param param          sweep regions
     * @param pathPointsShow path points
     * @param openEditMap    whether all sweep regions are drawn
     * @return rendered map bitmap, or null on failure
     */
    public static Bitmap renderMap(Bitmap charger, MapDataCache mapReq,
                                   Pose pose, Vector<Line> lines, List<SweepRegionParamMoshi> param,
                                   List<PointF> pathPointsShow, boolean openEditMap) {

        // Density buckets: up to 1.5 gives 2, up to 2.0 gives 4, up to 3.0 gives 5.5, and anything
        // above gives 7. For example, a density of 2.75 gives 5.5, so the icon is drawn at
        // zoomRatio/5.5 of its size.
        float densityScale = LayoutDimens.getInstance().getScale();
        if (densityScale <= 1.5) {
            mapScale = 2;
        } else if (densityScale <= 2.0f) {
            mapScale = 4;
        } else if (densityScale <= 3.0f) {
            mapScale = 5.5f;
        } else {
            mapScale = 7;
        }

        // Only a missing base map aborts the whole render. An optional layer that comes back null,
        // because its list is null or empty, is simply left out below.
        Bitmap baseMap = renderBaseMap(mapReq, pose, charger);
        if (baseMap == null) {
            return null;
        }

        // Sweep regions come out null when param is null or empty. In edit mode every region is
        // drawn, otherwise only some of them are.
        Bitmap sweepRegions = drawSweepRegions(mapReq, param, openEditMap);

        Bitmap markLineMap = drawLines(mapReq, lines);


       Bitmap pathMap = drawPointPath(mapReq,pathPointsShow);
        // The canvas is a fixed portrait 600x800. Every layer is either built at that size or
        // rotated from 800x600 into it, so drawing each at (0,0) lines them up.
        Bitmap resultMap = Bitmap.createBitmap(600,
                800, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resultMap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(false);
        // Draw order sets the stacking: base map first, then sweep regions, then mark lines, then
        // the path on top.
        canvas.drawBitmap(baseMap, 0f, 0f, paint);
        if (sweepRegions!=null){
            canvas.drawBitmap(sweepRegions,0f,0f,paint);
        }
        if (markLineMap != null) {
            canvas.drawBitmap(markLineMap, 0f, 0f, paint);
        }
        if (pathMap != null) {
            canvas.drawBitmap(pathMap, 0f, 0f, paint);
        }

        return resultMap;
    }

    /**
     * Fetches the cached area as a byte grid, scales it into the fitted frame, then places the
     * charger icon at the pose. The buffer is sized from getDimension(), while createBinaryBitmap
     * reads it as mapArea.width() by mapArea.height().
     */
    private static Bitmap renderBaseMap(MapDataCache mapReq, Pose pose, Bitmap charger) {
        byte[] mapRawData = new byte[mapReq.getDimension().x * mapReq.getDimension().y];
        Rect mapArea = mapReq.physicalAreaToLogicalArea(mapReq.getCachedArea());
        mapReq.fetch(mapArea, mapRawData);

        // An empty area has no map to draw and would make the ratios below infinite.
        if (0 == mapArea.width() || 0 == mapArea.height()) {
            return null;
        }

        // Wide maps (aspect above 1.3, e.g. 260x180 = 1.44) are laid out on an 800x600 canvas and
        // rotated to portrait at the end. Narrower maps go straight onto 600x800.
        boolean needRotateMapView = ((float) mapArea.width() / mapArea.height()) > 1.3;
        Bitmap baseMap;
        int paddingLeft = 0;
        int paddingTop = 0;
        float wRatio, hRatio, zoomRatio;

        if (needRotateMapView) {
            wRatio = 800 / (float) mapArea.width();
            hRatio = 600 / (float) mapArea.height();
            // Fitting by the smaller ratio keeps the whole map inside the canvas, and the padding
            // centres it along the axis that has room left. Example: a 260x180 area gives wRatio
            // 800/260 ≈ 3.08 and hRatio 600/180 ≈ 3.33, so zoom ≈ 3.08 and paddingTop = (600 -
            // 180*3.08)/2 ≈ 23.
            zoomRatio = (wRatio <= hRatio) ? wRatio : hRatio;
            if (wRatio <= hRatio) {
                paddingTop = (int) ((600.0f
                        - (mapArea.height() * zoomRatio)) / 2.0f);
            } else {
                paddingLeft = (int) ((800.0f
                        - (mapArea.width() * zoomRatio)) / 2.0f);
            }
            baseMap = Bitmap.createBitmap(800,
                    600, Bitmap.Config.ARGB_8888);
        } else {
            wRatio = 600 / (float) mapArea.width();
            hRatio = 800 / (float) mapArea.height();
            // This is the same fit in portrait. A 100x200 area gives wRatio 6 and hRatio 4, so
            // zoom is 4 and paddingLeft is (600 - 100*4)/2 = 100.
            zoomRatio = (wRatio <= hRatio) ? wRatio : hRatio;
            if (wRatio <= hRatio) {
                paddingTop = (int) ((800.0f
                        - (mapArea.height() * zoomRatio)) / 2.0f);
            } else {
                paddingLeft = (int) ((600.0f
                        - (mapArea.width() * zoomRatio)) / 2.0f);
            }
            baseMap = Bitmap.createBitmap(600,
                    800, Bitmap.Config.ARGB_8888);
        }

        Bitmap mapBitmap = ImageUtils.createBinaryBitmap(mapRawData,
                new Point(mapArea.width(), mapArea.height()));

        Canvas canvas = new Canvas(baseMap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(false);

        // Copies the whole area into the fitted rectangle. Filtering is off, so occupancy cells
        // stay hard-edged when scaled up.
        Rect src = new Rect(0, 0, mapArea.width(), mapArea.height());
        int right = (int) ((mapArea.width() * zoomRatio) + (float) paddingLeft);
        int bottom = (int) ((mapArea.height() * zoomRatio) + (float) paddingTop);
        Rect dst = new Rect(paddingLeft, paddingTop, right, bottom);
        canvas.drawBitmap(mapBitmap, src, dst, paint);

        if (pose != null) {
            // coordinateToPixel gives a full-map pixel. Adding originX/originY (minus the area's
            // left/top) makes it relative to the fetched area before zoom and padding. Every layer
            // uses this same transform.
            int originX = -mapArea.left;
            int originY = -mapArea.top;
            PointF robotPoint = new PointF(pose.getX(), pose.getY());
            Point p = mapReq.coordinateToPixel(robotPoint.getX(),
                    robotPoint.getY());
            Matrix matrix = new Matrix();
            // The icon is scaled by zoomRatio/mapScale; for example, zoom 3 with mapScale 4 draws
            // it at 0.75 of its size. It is then shifted back by half its scaled width and height
            // so its centre sits on the pose.
            matrix.postScale((1.0f * zoomRatio) / mapScale, (1.0f * zoomRatio) / mapScale);
            Bitmap chargerCenter = Bitmap.createBitmap(charger, 0, 0,
                    charger.getWidth(), charger.getHeight(), matrix, true);

            // Draw robot icon at pose position
            float iconX = (((p.x + originX) * zoomRatio) + paddingLeft)
                    - (chargerCenter.getWidth() / 2);
            float iconY = (((p.y + originY) * zoomRatio) + paddingTop)
                    - (chargerCenter.getHeight() / 2);
            canvas.drawBitmap(chargerCenter, iconX, iconY, paint);
        }

        // Rotating here puts the base map in the same portrait frame as the other layers, which
        // rotate under the same condition.
        if (needRotateMapView) {
            baseMap = rotateBitmap(baseMap, 90);
        }
        return baseMap;
    }

    /**
     * Mark-line layer: a transparent canvas with the same fit as the base map, holding one
     * straight segment per line.
     */
    private static Bitmap drawLines(MapDataCache mapReq, Vector<Line> lines) {
        if (lines == null) {
            return null;
        }

        if (lines.size() == 0) {
            return null;
        }

        // This fetch-and-fit block is repeated in all four layer builders. A change to the layout
        // in one has to be made in all of them, or the layers drift apart.
        byte[] mapRawData = new byte[mapReq.getDimension().x * mapReq.getDimension().y];
        Rect mapArea = mapReq.physicalAreaToLogicalArea(mapReq.getCachedArea());
        mapReq.fetch(mapArea, mapRawData);

        if (0 == mapArea.width() || 0 == mapArea.height()) {
            return null;
        }

        boolean needRotateMapView = ((float) mapArea.width() / mapArea.height()) > 1.3;
        Bitmap baseMap;
        int paddingLeft = 0;
        int paddingTop = 0;
        float wRatio, hRatio, zoomRatio;

        if (needRotateMapView) {
            wRatio = 800 / (float) mapArea.width();
            hRatio = 600 / (float) mapArea.height();
            zoomRatio = (wRatio <= hRatio) ? wRatio : hRatio;
            if (wRatio <= hRatio) {
                paddingTop = (int) ((600.0f
                        - (mapArea.height() * zoomRatio)) / 2.0f);
            } else {
                paddingLeft = (int) ((800.0f
                        - (mapArea.width() * zoomRatio)) / 2.0f);
            }
            baseMap = Bitmap.createBitmap(800,
                    600, Bitmap.Config.ARGB_8888);
        } else {
            wRatio = 600 / (float) mapArea.width();
            hRatio = 800 / (float) mapArea.height();
            zoomRatio = (wRatio <= hRatio) ? wRatio : hRatio;
            if (wRatio <= hRatio) {
                paddingTop = (int) ((800.0f
                        - (mapArea.height() * zoomRatio)) / 2.0f);
            } else {
                paddingLeft = (int) ((600.0f
                        - (mapArea.width() * zoomRatio)) / 2.0f);
            }
            baseMap = Bitmap.createBitmap(600,
                    800, Bitmap.Config.ARGB_8888);
        }

        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setFilterBitmap(true);
        // Line colour follows the brand theme: green when the green theme is on, blue otherwise.
        // drawSweepRegions uses the same pair.
        if (BrandConfig.getInstance().isGreenTheme()) {
            linePaint.setColor(Color.argb(255, 30, 229, 116));
        } else {
            linePaint.setColor(Color.argb(255, 94, 153, 255));
        }
        linePaint.setStrokeWidth(2.0f);
        Canvas canvas = new Canvas(baseMap);
        int originX = -mapArea.left;
        int originY = -mapArea.top;

        for (Line line : lines) {
            Point startPoint = mapReq.coordinateToPixel(line.getStartX(),
                    line.getStartY());
            Point endPoint = mapReq.coordinateToPixel(line.getEndX(),
                    line.getEndY());
            // Endpoints go through the same area-relative, zoomed and padded transform as the
            // robot icon, without the icon's centring offset.
            float startX = (((startPoint.x + originX) * zoomRatio) + paddingLeft);
            float startY = (((startPoint.y + originY) * zoomRatio) + paddingTop);
            float stopX = (((endPoint.x + originX) * zoomRatio) + paddingLeft);
            float stopY = (((endPoint.y + originY) * zoomRatio) + paddingTop);
            canvas.drawLine(startX, startY, stopX, stopY, linePaint);
        }
        if (needRotateMapView) {
            baseMap = rotateBitmap(baseMap, 90);
        }
        return baseMap;
    }

    /**
     * Path layer: joins the points into one stroked Path. A point with both coordinates above
     * 10000 marks a break, and the next real point starts a new sub-path there.
     */
    private static Bitmap drawPointPath(MapDataCache mapReq, List<PointF> pathPoints) {
        if (pathPoints == null) {
            return null;
        }

        if (pathPoints.size() == 0) {
            return null;
        }

        byte[] mapRawData = new byte[mapReq.getDimension().x * mapReq.getDimension().y];
        Rect mapArea = mapReq.physicalAreaToLogicalArea(mapReq.getCachedArea());
        mapReq.fetch(mapArea, mapRawData);

        if (0 == mapArea.width() || 0 == mapArea.height()) {
            return null;
        }

        boolean needRotateMapView = ((float) mapArea.width() / mapArea.height()) > 1.3;
        Bitmap baseMap;
        int paddingLeft = 0;
        int paddingTop = 0;
        float wRatio, hRatio, zoomRatio;

        if (needRotateMapView) {
            wRatio = 800 / (float) mapArea.width();
            hRatio = 600 / (float) mapArea.height();
            zoomRatio = (wRatio <= hRatio) ? wRatio : hRatio;
            if (wRatio <= hRatio) {
                paddingTop = (int) ((600.0f
                        - (mapArea.height() * zoomRatio)) / 2.0f);
            } else {
                paddingLeft = (int) ((800.0f
                        - (mapArea.width() * zoomRatio)) / 2.0f);
            }
            baseMap = Bitmap.createBitmap(800,
                    600, Bitmap.Config.ARGB_8888);
        } else {
            wRatio = 600 / (float) mapArea.width();
            hRatio = 800 / (float) mapArea.height();
            zoomRatio = (wRatio <= hRatio) ? wRatio : hRatio;
            if (wRatio <= hRatio) {
                paddingTop = (int) ((800.0f
                        - (mapArea.height() * zoomRatio)) / 2.0f);
            } else {
                paddingLeft = (int) ((600.0f
                        - (mapArea.width() * zoomRatio)) / 2.0f);
            }
            baseMap = Bitmap.createBitmap(600,
                    800, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(baseMap);

        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setFilterBitmap(true);
        linePaint.setColor(Color.argb(255, 50, 208, 180));
        linePaint.setStrokeWidth(2.0f);
        linePaint.setStyle(Paint.Style.STROKE);

        int originX = -mapArea.left;
        int originY = -mapArea.top;
        // Skip leading gap markers (both coordinates above 10000)
        int i = 0;
        // Advances i past leading break markers. A point with only one coordinate above 10000
        // counts as a real point.
        for (; i < pathPoints.size(); i++) {
            if (pathPoints.get(i).getX() > 10000 && pathPoints.get(i).getY() > 10000) {
                continue;
            } else {
                break;
            }
        }

        // Here i is the first real point. If it is the last element, or there is none, there is no
        // segment to draw. Example: size 3 with markers at 0 and 1 gives i = 2 = size - 1, so the
        // result is null.
        if (i >= pathPoints.size() - 1) {
            return null;
        }
        Path path = new Path();
        // Set by a marker and consumed by the next real point, which then moves instead of
        // drawing. Consecutive markers collapse into one break.
        boolean gapPending = false;

        //画line
        PointF pointPixel = mapReq.coordinateToPixelF(pathPoints.get(i).getX(),
                pathPoints.get(i).getY());
        path.moveTo(((pointPixel.getX() + originX) * zoomRatio) + paddingLeft, ((pointPixel.getY() + originY) * zoomRatio) + paddingTop);
        // For points A, marker, B, C, nothing is drawn between A and B, and a line is drawn from B
        // to C.
        for (i = i + 1; i < pathPoints.size(); i++) {
            if (pathPoints.get(i).getX() > 10000 && pathPoints.get(i).getY() > 10000) {
                gapPending = true;
            } else {
                pointPixel = mapReq.coordinateToPixelF(pathPoints.get(i).getX(),
                        pathPoints.get(i).getY());
                if (gapPending) {
                    path.moveTo(((pointPixel.getX() + originX) * zoomRatio) + paddingLeft, ((pointPixel.getY() + originY) * zoomRatio) + paddingTop);
                    gapPending = false;
                } else {
                    path.lineTo(((pointPixel.getX() + originX) * zoomRatio) + paddingLeft, ((pointPixel.getY() + originY) * zoomRatio) + paddingTop);
                }
            }
        }

        // STROKE style draws only the polyline. A fill would close each sub-path into a shape.
        canvas.drawPath(path, linePaint);
        if (needRotateMapView) {
            baseMap = rotateBitmap(baseMap, 90);
        }
        return baseMap;
    }

    /**
     * Sweep-region layer, also callable directly. Each region's four corners form a closed
     * quadrilateral, stroked and then filled at alpha 76 of 255. The brand colour is used for type
     * 0 and red for any other type.
     */
    public static Bitmap drawSweepRegions(MapDataCache mapReq, List<SweepRegionParamMoshi> param, boolean openEditMap) {
        if (param == null) {
            return null;
        }

        if (param.size() == 0) {
            return null;
        }

        byte[] mapRawData = new byte[mapReq.getDimension().x * mapReq.getDimension().y];
        Rect mapArea = mapReq.physicalAreaToLogicalArea(mapReq.getCachedArea());
        mapReq.fetch(mapArea, mapRawData);

        if (0 == mapArea.width() || 0 == mapArea.height()) {
            return null;
        }

        boolean needRotateMapView = ((float) mapArea.width() / mapArea.height()) > 1.3;
        Bitmap baseMap;
        int paddingLeft = 0;
        int paddingTop = 0;
        float wRatio, hRatio, zoomRatio;

        if (needRotateMapView) {
            wRatio = 800 / (float) mapArea.width();
            hRatio = 600 / (float) mapArea.height();
            zoomRatio = (wRatio <= hRatio) ? wRatio : hRatio;
            if (wRatio <= hRatio) {
                paddingTop = (int) ((600.0f
                        - (mapArea.height() * zoomRatio)) / 2.0f);
            } else {
                paddingLeft = (int) ((800.0f
                        - (mapArea.width() * zoomRatio)) / 2.0f);
            }
            baseMap = Bitmap.createBitmap(800,
                    600, Bitmap.Config.ARGB_8888);
        } else {
            wRatio = 600 / (float) mapArea.width();
            hRatio = 800 / (float) mapArea.height();
            zoomRatio = (wRatio <= hRatio) ? wRatio : hRatio;
            if (wRatio <= hRatio) {
                paddingTop = (int) ((800.0f
                        - (mapArea.height() * zoomRatio)) / 2.0f);
            } else {
                paddingLeft = (int) ((600.0f
                        - (mapArea.width() * zoomRatio)) / 2.0f);
            }
            baseMap = Bitmap.createBitmap(600,
                    800, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(baseMap);

        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        if (BrandConfig.getInstance().isGreenTheme()) {
            linePaint.setColor(Color.argb(255, 30, 229, 116));
        } else {
            linePaint.setColor(Color.argb(255, 94, 153, 255));
        }
        linePaint.setStrokeWidth(1.0f);
        linePaint.setStyle(Paint.Style.STROKE);
        Paint fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        if (BrandConfig.getInstance().isGreenTheme()) {
            fillPaint.setColor(Color.argb(76, 30, 229, 116));
        } else {
            fillPaint.setColor(Color.argb(76, 94, 153, 255));
        }
        fillPaint.setStyle(Paint.Style.FILL);

        //疊加划区补画的红色
        Paint linePaintRed = new Paint();
        linePaintRed.setAntiAlias(true);
        linePaintRed.setColor(Color.argb(255, 255, 81, 110));
        linePaintRed.setStrokeWidth(1.0f);
        linePaintRed.setStyle(Paint.Style.STROKE);
        Paint fillPaintRed = new Paint();
        fillPaintRed.setAntiAlias(true);
        fillPaintRed.setColor(Color.argb(76, 255, 81, 110));
        fillPaintRed.setStyle(Paint.Style.FILL);

        int originX = -mapArea.left;
        int originY = -mapArea.top;

        for (int i = 0; i < param.size(); i++) {
            SweepRegionParamMoshi sweepRegionParamMoshi = param.get(i);
            // Reads the first four entries of getPoints(). An array shorter than four throws
            // ArrayIndexOutOfBoundsException.
            PointF p1 = new PointF(sweepRegionParamMoshi.getPoints()[0]);
            PointF p2 = new PointF(sweepRegionParamMoshi.getPoints()[1]);
            PointF p3 = new PointF(sweepRegionParamMoshi.getPoints()[2]);
            PointF p4 = new PointF(sweepRegionParamMoshi.getPoints()[3]);

            // 各个分区的点 相对于图片的坐标点
            p1 = mapReq.coordinateToPixelF(p1.getX(), p1.getY());
            p2 = mapReq.coordinateToPixelF(p2.getX(), p2.getY());
            p3 = mapReq.coordinateToPixelF(p3.getX(), p3.getY());
            p4 = mapReq.coordinateToPixelF(p4.getX(), p4.getY());

            // In edit mode every region is drawn. Otherwise only type 1 regions and type 0 regions
            // whose number is above 0 are drawn, and other types are skipped.
            if (openEditMap){
                Path path1 = new Path();
                // Corners are visited in the order 1, 4, 3, 2 and back to 1, which closes the
                // outline.
                path1.moveTo(((p1.getX() + originX) * zoomRatio) + paddingLeft, ((p1.getY() + originY) * zoomRatio) + paddingTop);
                path1.lineTo(((p4.getX() + originX) * zoomRatio) + paddingLeft, ((p4.getY() + originY) * zoomRatio) + paddingTop);
                path1.lineTo(((p3.getX() + originX) * zoomRatio) + paddingLeft, ((p3.getY() + originY) * zoomRatio) + paddingTop);
                path1.lineTo(((p2.getX() + originX) * zoomRatio) + paddingLeft, ((p2.getY() + originY) * zoomRatio) + paddingTop);
                path1.lineTo(((p1.getX() + originX) * zoomRatio) + paddingLeft, ((p1.getY() + originY) * zoomRatio) + paddingTop);

                Paint drawPaint;
                if (sweepRegionParamMoshi.type == 0) {
                    drawPaint = linePaint;
                } else {
                    drawPaint = linePaintRed;
                }
                canvas.drawPath(path1, drawPaint);
                Paint fillDrawPaint;
                if (sweepRegionParamMoshi.type == 0) {
                    fillDrawPaint = fillPaint;
                } else {
                    fillDrawPaint = fillPaintRed;
                }
                // The fill goes on after the stroke, so the translucent fill lies over the
                // outline.
                canvas.drawPath(path1, fillDrawPaint);
            }else {
                if (sweepRegionParamMoshi.type == 1 || (sweepRegionParamMoshi.type == 0 && sweepRegionParamMoshi.number > 0)) {
                    Path path1 = new Path();
                    path1.moveTo(((p1.getX() + originX) * zoomRatio) + paddingLeft, ((p1.getY() + originY) * zoomRatio) + paddingTop);
                    path1.lineTo(((p4.getX() + originX) * zoomRatio) + paddingLeft, ((p4.getY() + originY) * zoomRatio) + paddingTop);
                    path1.lineTo(((p3.getX() + originX) * zoomRatio) + paddingLeft, ((p3.getY() + originY) * zoomRatio) + paddingTop);
                    path1.lineTo(((p2.getX() + originX) * zoomRatio) + paddingLeft, ((p2.getY() + originY) * zoomRatio) + paddingTop);
                    path1.lineTo(((p1.getX() + originX) * zoomRatio) + paddingLeft, ((p1.getY() + originY) * zoomRatio) + paddingTop);

                    Paint drawPaint;
                    if (sweepRegionParamMoshi.type == 0) {
                        drawPaint = linePaint;
                    } else {
                        drawPaint = linePaintRed;
                    }
                    canvas.drawPath(path1, drawPaint);
                    Paint fillDrawPaint;
                    if (sweepRegionParamMoshi.type == 0) {
                        fillDrawPaint = fillPaint;
                    } else {
                        fillDrawPaint = fillPaintRed;
                    }
                    canvas.drawPath(path1, fillDrawPaint);
                }
            }
        }
        if (needRotateMapView) {
            baseMap = rotateBitmap(baseMap, 90);
        }
        return baseMap;
    }

    /**
     * Rotates about the centre. Bitmap.createBitmap sizes the result to the rotated bounds, so a
     * 90 degree turn swaps width and height. The input is recycled only when a new bitmap comes
     * back, so callers must use the returned bitmap instead. A null input or a zero angle returns
     * the input unchanged.
     */
    public static Bitmap rotateBitmap(Bitmap origin, int alpha) {
        if (origin == null || alpha == 0) {
            return origin;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(alpha, origin.getWidth() / 2.0f, origin.getHeight() / 2.0f);
        try {
            Bitmap newBitmap = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(),
                    origin.getHeight(), matrix, true);
            if (origin != newBitmap) {
                origin.recycle();
                origin = newBitmap;
            }
        } catch (Exception e) {
            // On failure the error is logged and the unrotated original is returned, still
            // unrecycled.
            Timber.e(e);
        }
        return origin;
    }
}
