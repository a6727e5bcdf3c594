/*
 * Builds a robot map display from stacked child layers: tile map, pixel cache layer, route
 * overlay, track, clean area, an optional scaled map, virtual walls, smart doors and sweep
 * regions. It also places image icons for the robot, the dock, a spot target and a replay point.
 * initMap must run first. It stores the three weakly referenced map caches, resets scale, center,
 * rotation and pan, picks an icon density divisor and can build the children, which most later
 * methods use without null checks. Scale, center, rotation and pan changes go out to every layer,
 * and icon positions are then recomputed through scrollMapView.mapToView. Each updateMapAnimation
 * call eases scale, center and robot heading a tenth of the way toward their targets.
 */
package com.dorrinia.android.robohome.views.devices.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrinia.android.cloudservice.moshi.app.Image2PathMoshi;
import com.dorrinia.android.mqttservice.messages.SweepRegionParamMoshi;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.util.LayoutDimens;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.MapDataCache;
import com.dorrinia.android.slamwarelite.Path;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.slamwarelite.Pose;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RPMapView extends FrameLayout {

    /**
     * Static, so every instance shares these sizes and the latest initMap call decides them;
     * initChildViews lays each layer out to mapWidth by mapHeight.
     */
    private static int mapWidth = 0;
    private static int mapHeight = 0;
    private ImageView spotTargetImage;
    private PointF spotTargetLocation;
    /**
     * Both flags stay false until the first non-animated setTargetScale or setTargetCenter; until
     * then an animated request is applied at once instead of eased.
     */
    private boolean hasTargetScale = false;
    private boolean hasTargetCenter = false;
    private float targetScale;
    /**
     * Scale currently applied to the layers; targetScale is the value updateMapAnimation eases it
     * toward.
     */
    private float mapScale;
    /**
     * Extra multiplier for the scaled map only: that view gets mapScale times this value, and a
     * center divided by it.
     */
    private float sweepMapExtraScale;
    private PointF targetCenter;
    private PointF centerLocation;
    /**
     * Running sum of every pan delta passed to setMapTransition; clearMap negates it to return to
     * the origin.
     */
    private Point mapTransition;
    /**
     * Running sum of rotation deltas in radians; converted to degrees with 180/π wherever a View
     * rotation is set.
     */
    private float mapRotation;
    private float robotIndicatorRotation;
    /**
     * Heading the robot icon eases toward; robotIndicatorRotation holds the heading currently
     * shown.
     */
    private float rotatingAnimationAngle;
    private ImageView robotIndicatorView;
    private ImageView dockIndicatorView;
    private ImageView replayPointView;
    private Pose dockPose;
    private Pose robotPose;
    private boolean showDock = false;
    private boolean showRobot = false;
    /**
     * Divides mapScale to get the icon scale; initMap replaces this default based on screen
     * density.
     */
    private float densityScale = 4.0f;

    /**
     * Weak references, so get() can return null once the holder releases a cache.
     */
    private WeakReference<MapDataCache> logicalMapCache, pixelMapCache, scaledMapCache;

    private TileMapView scrollMapView;
    private TiledMapView cacheLayerView;
    private RouteOverlayView pathLayerView;
    private boolean showRobotTrackDevice = false;
    private SweepRegionView.SweepMode editMode;
    private boolean hasScaledView;
    private TiledMapView2 scaledMapView;
    public VirtualWallView virtualWallView;
    public SmartDoorMapView smartDoorView;
    public SweepRegionView sweepRegionView;
    public MapOverlayView cleanAreaView;
    private RobotTrackView trackDeviceView;
    private boolean robotCharging = false;
    private String deviceType = null;

    private int virtualWallLength = 0;
    private int sweepRegionLength = 0;

    public RPMapView(Context context) {
        super(context);
    }

    public RPMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RPMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Moves the dock icon so its center sits on the dock pose in view coordinates; does nothing
     * before a dock pose exists.
     */
    private void updateDockIndicatorPosition() {
        if (dockPose == null) {
            return;
        }

        Point dockPoint = null;
        PointF dockLocation = new PointF(dockPose.getX(), dockPose.getY());

        // While charging on an empty map, the dock icon is placed at the robot icon.
        if (scrollMapView.dataCache.get() == null || !scrollMapView.dataCache.get().isEmpty()
                || !robotCharging || robotIndicatorView == null) {
            // Centers the icon on the mapped point, e.g. a 40 px wide icon at x 200 gets x 180.
            dockPoint = scrollMapView.mapToView(dockLocation);

            dockPoint.x -= dockIndicatorView.getWidth() / 2;
            dockPoint.y -= dockIndicatorView.getHeight() / 2;
        } else {
            // Uses the robot icon's top-left corner unchanged, so both icons overlap exactly when
            // they are the same size.
            dockPoint = new Point((int)robotIndicatorView.getX(), (int)robotIndicatorView.getY());
        }

        // Only shows the icon, never hides it, so visibility set elsewhere stays when showDock is
        // false.
        if (showDock) {
            dockIndicatorView.setVisibility(View.VISIBLE);
        }
        dockIndicatorView.setX(dockPoint.x);
        dockIndicatorView.setY(dockPoint.y);
    }

    /**
     * Places the robot icon's center on the robot pose, making it visible each time a pose
     * arrives.
     */
    private void updateRobotIndicatorPosition() {
        if (robotPose == null) {
            return;
        }
        robotIndicatorView.setVisibility(View.VISIBLE);
        Point robotPoint = null;
        PointF robotLocation = new PointF(robotPose.getX(), robotPose.getY());

        robotPoint = scrollMapView.mapToView(robotLocation);

        robotIndicatorView.setX(robotPoint.x - robotIndicatorView.getWidth() / 2);
        robotIndicatorView.setY(robotPoint.y - robotIndicatorView.getHeight() / 2);
    }

    /**
     * Scales, positions and for VACUUM rotates the spot target icon; does nothing until
     * showSpotTarget has created the image and a location.
     */
    private void updateSpotTargetPosition() {
        if (spotTargetImage == null || spotTargetLocation == null) {
            return;
        } else if (deviceType.equals("VACUUM")) {
            // Vacuum icons scale by mapScale/densityScale, others by mapScale/(densityScale+1):
            // mapScale 2 and densityScale 4 give 0.5 and 0.4.
            spotTargetImage.setScaleX(getMapScale() / densityScale);
            spotTargetImage.setScaleY(getMapScale() / densityScale);
        } else {
            spotTargetImage.setScaleX(getMapScale() / (densityScale + 1));
            spotTargetImage.setScaleY(getMapScale() / (densityScale + 1));
        }

        Point spotTargetPoint = scrollMapView.mapToView(spotTargetLocation);
        spotTargetImage.setX(spotTargetPoint.x - spotTargetImage.getWidth() / 2);
        if (deviceType.equals("VACUUM")) {
            spotTargetImage.setY(spotTargetPoint.y - spotTargetImage.getHeight() / 2);
        } else {
            // Lifts non-vacuum icons by half their height times the same scale: height 60,
            // mapScale 2, densityScale 4 gives 30 + 12, so y is 42 px above the point.
            spotTargetImage.setY(spotTargetPoint.y - spotTargetImage.getHeight() / 2 - spotTargetImage.getHeight() / 2 * getMapScale() / (densityScale + 1));
        }

        if (deviceType.equals("VACUUM")) {
            // Only the vacuum icon follows map rotation, converted from radians to degrees.
            spotTargetImage.setRotation((float) (180.0F * mapRotation / Math.PI));
        }
    }

    /**
     * One easing step: the shown heading moves a tenth of the shortest angular gap toward
     * rotatingAnimationAngle, snapping once the gap is below the threshold.
     */
    private void updateRobotIndicatorRotation() {
        float threshold = 0.0034906587F;
        float targetAngle = rotatingAnimationAngle;
        float oldAngle = robotIndicatorRotation;
        float newAngle = smoothRotation(oldAngle, targetAngle, threshold);
        setRobotIndicatorRotation(newAngle);
    }

    /**
     * Creates every layer and icon, then adds them in drawing order: later addView calls draw on
     * top, so sweepRegionView, added last, is above all others.
     */
    private void initChildViews(boolean showOnCenter) {
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // All layers read logicalMapCache except cacheLayerView, which reads pixelMapCache, and
        // scaledMapView, which reads scaledMapCache.
        trackDeviceView = new RobotTrackView(getContext(), logicalMapCache);
        scrollMapView = new TileMapView(getContext(), logicalMapCache);
        cacheLayerView = new TiledMapView(getContext(), pixelMapCache);
        pathLayerView = new RouteOverlayView(getContext(), logicalMapCache);
        if (hasScaledView) {
            scaledMapView = new TiledMapView2(getContext(), scaledMapCache);
        }
        sweepRegionView = new SweepRegionView(getContext(), logicalMapCache);
        virtualWallView = new VirtualWallView(getContext(), logicalMapCache);
        smartDoorView = new SmartDoorMapView(getContext(), logicalMapCache);
        cleanAreaView = new MapOverlayView(getContext(), logicalMapCache);
        robotIndicatorView = new ImageView(getContext());
        dockIndicatorView = new ImageView(getContext());
        replayPointView = new ImageView(getContext());
        replayPointView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.replay_point));

        dockPose = new Pose();
        robotPose = new Pose();
        Bitmap bmRobot;
        // The robot icon comes from bytes held by AccountSession when present, else from a bundled
        // resource.
        if (AccountSession.getInstance().getMapData() != null) {
            bmRobot = BitmapFactory.decodeByteArray(AccountSession.getInstance().getMapData(), 0, AccountSession.getInstance().getMapData().length);
            robotIndicatorView.setImageBitmap(bmRobot);
        } else {
            robotIndicatorView.setImageResource(R.mipmap.device_robot_off);
        }

        Bitmap bmDock;
        // The dock icon likewise prefers AccountSession's thumbnail bytes, falling back to a
        // resource chosen by deviceType.
        if (AccountSession.getInstance().getThumbnail() != null) {
            bmDock = BitmapFactory.decodeByteArray(AccountSession.getInstance().getThumbnail(), 0, AccountSession.getInstance().getThumbnail().length);
            dockIndicatorView.setImageBitmap(bmDock);
        } else if (deviceType.equals("VACUUM")) {
            dockIndicatorView.setImageResource(R.mipmap.device_state_charging);
        } else {
            dockIndicatorView.setImageResource(R.mipmap.sdpmini_spot);
        }

        addView(scrollMapView, lps);
        addView(cacheLayerView, lps);
        // The cache layer starts hidden; setCacheLayerHidden(false) shows it.
        cacheLayerView.setVisibility(View.GONE);
        addView(pathLayerView, lps);
        addView(trackDeviceView, lps);
        addView(cleanAreaView, lps);
        if (hasScaledView) {
            addView(scaledMapView, lps);
        }

        // The replay point exists in the hierarchy only if setIfShowRobotTrackDevice(true) was
        // called before initMap; it is fixed at 25 by 25 px and starts hidden.
        if (showRobotTrackDevice) {
            FrameLayout.LayoutParams replayPointlps = new FrameLayout.LayoutParams(
                    new ViewGroup.LayoutParams(25, 25));
            this.addView(replayPointView, replayPointlps);
            replayPointView.setVisibility(View.GONE);
        }

        // With showOnCenter the dock and robot icons are centered by gravity rather than by
        // setX/setY from a pose.
        if (showOnCenter) {
            FrameLayout.LayoutParams snaplps = new FrameLayout.LayoutParams(
                    new ViewGroup.LayoutParams(LayoutDimens.getInstance().getIconHeight(),
                            LayoutDimens.getInstance().getIconWidth()));
            snaplps.gravity = Gravity.CENTER;
            this.addView(dockIndicatorView, snaplps);

            FrameLayout.LayoutParams rockerlps = new FrameLayout.LayoutParams(
                    new ViewGroup.LayoutParams(LayoutDimens.getInstance().getToolbarHeight(),
                            LayoutDimens.getInstance().getCellHeight()));
            rockerlps.gravity = Gravity.CENTER;
            this.addView(robotIndicatorView, rockerlps);
        }

        FrameLayout.LayoutParams scaledMapParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        addView(virtualWallView, scaledMapParams);
        addView(smartDoorView, scaledMapParams);

        // Without gravity these icons sit at the top-left and are moved by the update*Position
        // methods; showDock and showRobot must be set before initMap for this to run.
        if (showDock) {
            FrameLayout.LayoutParams snaplps = new FrameLayout.LayoutParams(
                    new ViewGroup.LayoutParams(LayoutDimens.getInstance().getIconHeight(),
                            LayoutDimens.getInstance().getIconWidth()));
            this.addView(dockIndicatorView, snaplps);
        }

        if (showRobot) {
            FrameLayout.LayoutParams rockerlps = new FrameLayout.LayoutParams(
                    new ViewGroup.LayoutParams(LayoutDimens.getInstance().getToolbarHeight(),
                            LayoutDimens.getInstance().getCellHeight()));
            this.addView(robotIndicatorView, rockerlps);
        }

        FrameLayout.LayoutParams sweepParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        addView(sweepRegionView, sweepParams);

        // The dock icon stays hidden until setDockPose or a position update with showDock makes it
        // visible.
        dockIndicatorView.setVisibility(View.INVISIBLE);
        // Sizes each layer to the dimensions initMap stored right away, instead of waiting for the
        // parent's layout pass.
        scrollMapView.layout(0, 0, mapWidth, mapHeight);

        cacheLayerView.layout(0, 0, mapWidth, mapHeight);

        if (hasScaledView) {
            scaledMapView.layout(0, 0, mapWidth, mapHeight);
        }

        pathLayerView.layout(0, 0, mapWidth, mapHeight);
        trackDeviceView.layout(0, 0, mapWidth, mapHeight);
        sweepRegionView.layout(0, 0, mapWidth, mapHeight);
        virtualWallView.layout(0, 0, mapWidth, mapHeight);
        smartDoorView.layout(0, 0, mapWidth, mapHeight);
        cleanAreaView.layout(0, 0, mapWidth, mapHeight);
    }

    /**
     * Puts the clean-area layer directly above the track layer; the index is read after removal,
     * so it reflects the shortened child list.
     */
    public void raiseCleanAreaView() {
        if (cleanAreaView == null) {
            return;
        }

        this.removeView(cleanAreaView);
        int cleanIndex = this.indexOfChild(trackDeviceView);
        this.addView(cleanAreaView, cleanIndex + 1);
    }

    /**
     * Re-adding at the end makes the clean-area layer draw above every other child.
     */
    public void bringCleanAreaViewToFront() {
        if (cleanAreaView == null) {
            return;
        }

        this.removeView(cleanAreaView);
        this.addView(cleanAreaView);
    }

    public void showReplayPoint() {
        replayPointView.setVisibility(View.VISIBLE);
    }


    /**
     * Each call moves scale and center a tenth of their remaining gap, snapping when the gap is
     * under 0.01: scale 1 toward 2 goes 1.1, 1.19, 1.271 and so on. Repeated calls give the
     * animation.
     */
    public void updateMapAnimation() {
        if (hasTargetScale && mapScale != targetScale) {
            float ratio = 0.01F;
            float newScale = approachValue(mapScale, targetScale, ratio);
            applyMapScale(newScale);
        }

        if (hasTargetCenter && (centerLocation.getX() != targetCenter.getX() || centerLocation.getY() != targetCenter.getY())) {
            float ratio = 0.01F;
            float x = approachValue(centerLocation.getX(), targetCenter.getX(), ratio);
            float y = approachValue(centerLocation.getY(), targetCenter.getY(), ratio);
            applyCenterLocation(new PointF(x, y));
        }

        // Heading easing runs on every call, even when scale and center are already settled.
        updateRobotIndicatorRotation();
    }

    /**
     * Must run before any method that touches layers or icons; rawMapCache becomes
     * logicalMapCache, and the scaled cache comes before the pixel cache in the parameter list.
     */
    public void initMap(WeakReference<MapDataCache> rawMapCache,
                        WeakReference<MapDataCache> scaledMapCache,
                        WeakReference<MapDataCache> pixelMapCache,
                        int mapWidth,
                        int mapHeight,
                        boolean withScaledMap,
                        boolean shouldInitChildViews,
                        boolean showIconOnCenter,
                        String deviceType) {
        this.deviceType = deviceType;
        this.logicalMapCache = rawMapCache;
        this.scaledMapCache = scaledMapCache;
        this.pixelMapCache = pixelMapCache;
        hasScaledView = withScaledMap;

        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
        // Resets scale, center, pan and rotation so a reinitialised map starts unzoomed and
        // unrotated.
        targetScale = mapScale = 1.0F;
        sweepMapExtraScale = 1.0F;
        targetCenter = new PointF();
        centerLocation = new PointF();
        mapTransition = new Point();
        mapRotation = robotIndicatorRotation = rotatingAnimationAngle = 0;
        // Maps screen density to an icon divisor: up to 1.5 gives 2, up to 2.0 gives 4, up to 3.0
        // gives 5.5, higher gives 7; density 2.75 selects 5.5.
        float density = getResources().getDisplayMetrics().density;
        if (density <= 1.5f) {
            densityScale = 2f;
        } else if (density <= 2.0f) {
            densityScale = 4f;
        } else if (density <= 3.0f) {
            densityScale = 5.5f;
        } else {
            densityScale = 7.0f;
        }

        // When false no child views are created; clearMap and getTrackIndex tolerate that, while
        // most other methods use the layers directly.
        if (shouldInitChildViews) {
            initChildViews(showIconOnCenter);
        }
    }

    /**
     * Converts the physical rectangle into each cache's logical area before loading tiles;
     * logicalMapCache must still hold its cache here.
     */
    public void updateSweepArea(RectF pixelArea, boolean showSweepArea) {
        scrollMapView.loadRect(logicalMapCache.get().physicalAreaToLogicalArea(pixelArea));

        if (showSweepArea && hasScaledView) {
            scaledMapView.invalidateRect(scaledMapCache.get().physicalAreaToLogicalArea(pixelArea));
        }
    }

    /**
     * Wall length is pushed before entering edit mode so the wall added next uses it.
     */
    public void beginVirtualWallDrawing() {
        virtualWallView.setVirtualWallLength(virtualWallLength);
        virtualWallView.setVirtualWallMode(VirtualWallView.EditMode.Editing);
        virtualWallView.addWall();
    }

    /**
     * Clears the map and also resets the dock pose and icon.
     */
    @Keep
    public void clearMap() {
        clearMap(true);
    }

    @Keep
    public void clearSweepRegion() {
        sweepRegionView.clearRegions();
    }

    @Keep
    public void clearWall() {
        virtualWallView.clearWalls();
    }

    /**
     * Returns the clean-area layer to mode 0 and resumes the track layer paused by
     * startCleanAreaRemoving.
     */
    public void resetCleanArea() {
        cleanAreaView.removeImages();
        cleanAreaView.clearPaths();
        cleanAreaView.setMode(0);
        trackDeviceView.setPaused(false);
    }

    /**
     * The result is taken directly from sweepRegionView.isMissingNumbers().
     */
    public boolean hasSweepRegion() {
        return sweepRegionView.isMissingNumbers();
    }

    /**
     * Ignored unless the clean-area layer is in mode 0, so a commit made while removing (mode 1)
     * changes nothing.
     */
    public void commitCleanArea() {
        if (cleanAreaView.getMode() != 0) {
            return;
        }

        cleanAreaView.clearAll();
        trackDeviceView.setPaused(false);
    }

    public List<List<PointF>> getCachePoints() {
        return cleanAreaView.getCachePoints();
    }

    /**
     * Returns the stored object itself, the instance last handed to applyCenterLocation.
     */
    public PointF getCenterLocation() {
        return centerLocation;
    }

    public List<SweepRegionParamMoshi> getCreateRegions() {
        return sweepRegionView.getCreateRegions();
    }

    public List<SweepRegionParamMoshi> getDeleteRegions() {
        return sweepRegionView.getDeleteRegions();
    }

    public ArrayList<Line> getEditedLines() {
        return virtualWallView.getEditedLines();
    }

    public ArrayList<Line> getEditedSmartDoorLines() {
        return smartDoorView.getEditedLines();
    }

    public float getMapRotation() {
        return mapRotation;
    }

    public float getMapScale() {
        return mapScale;
    }

    public Point getMapTransition() {
        return mapTransition;
    }

    /**
     * Center of the robot icon in this view's coordinates, using the LayoutDimens sizes the icon
     * was created with rather than its measured size.
     */
    public PointF getRobotIndicatorPointF() {
        PointF robotPoint = new PointF(robotIndicatorView.getX() + LayoutDimens.getInstance().getToolbarHeight() / 2,
                robotIndicatorView.getY() + LayoutDimens.getInstance().getCellHeight() / 2);

        return robotPoint;
    }

    public TileMapView getScrollMapView() {
        return scrollMapView;
    }

    public ImageView getSpotTargetImage() {
        return this.spotTargetImage;
    }

    /**
     * Unrotates the sweep regions around the robot icon's center computed above.
     */
    public List<SweepRegionParamMoshi> getStartRegions() {
        return sweepRegionView.unrotateFromCenter(getRobotIndicatorPointF());
    }

    public float getSweepMapExtraScale() {
        return sweepMapExtraScale;
    }

    public int getSweepRegionLength() {
        return sweepRegionLength;
    }

    /**
     * Returns 0 when no track layer was created.
     */
    public int getTrackIndex() {
        return trackDeviceView == null ? 0 : trackDeviceView.getTrackIndex();
    }

    public List<SweepRegionParamMoshi> getUpdateRegions() {
        return sweepRegionView.getUpdateRegions();
    }

    public ImageView getdockIndicatorView() {
        return dockIndicatorView;
    }

    /**
     * Center of the robot icon from its measured size, converted back to map coordinates by the
     * tile map.
     */
    public PointF getrobotIndicatorPointF() {
        float x = robotIndicatorView.getX() + robotIndicatorView.getWidth() / 2;
        float y = robotIndicatorView.getY() + robotIndicatorView.getHeight() / 2;
        PointF center = scrollMapView.toMapCoordinate(new PointF(x, y));
        return center;
    }

    public ImageView getrobotIndicatorView() {
        return robotIndicatorView;
    }

    public void clearTrackDevice() {
        trackDeviceView.reset();
    }

    public void clearSmartDoorLines() {
        smartDoorView.clearLines();
    }

    /**
     * Drops the image and its location so the next showSpotTarget builds a fresh icon.
     */
    public void removeSpotTarget() {
        if (spotTargetImage == null) {
            return;
        }

        removeView(spotTargetImage);
        spotTargetImage = null;
        spotTargetLocation = null;
    }

    public void startSmartDoorEditing() {
        smartDoorView.setSmartDoorMode(SmartDoorMapView.EditMode.Editing);
    }

    /**
     * editMode is kept here as well, so isSweepRegionEditing answers without asking the region
     * layer.
     */
    public void startSweepRegionEditing() {
        editMode = SweepRegionView.SweepMode.Editing;
        sweepRegionView.setSweepRegionMode(editMode);
    }

    public void enableVirtualWallEditing() {
        virtualWallView.setVirtualWallMode(VirtualWallView.EditMode.Editing);
    }

    public void disableVirtualWallEditing() {
        virtualWallView.setVirtualWallMode(VirtualWallView.EditMode.None);
    }

    public void disableSmartDoorEditing() {
        smartDoorView.setSmartDoorMode(SmartDoorMapView.EditMode.None);
    }

    /**
     * Leaves edit mode, clears the region type to -1 and resets the region rotation to 0.
     */
    public void resetSweepRegion() {
        editMode = SweepRegionView.SweepMode.None;
        sweepRegionView.setSweepRegionType(-1);
        sweepRegionView.setSweepRegionMode(editMode);
        sweepRegionView.rotate(0);
    }

    public void hideReplayPoint() {
        replayPointView.setVisibility(View.GONE);
    }

    public void clearSweepRegions() {
        sweepRegionView.clearNumbers();
    }

    public boolean isSweepRegionEditing() {
        return editMode == SweepRegionView.SweepMode.Editing;
    }

    public void setDockIndicatorBitmap(Bitmap bitmap) {
        dockIndicatorView.setImageBitmap(bitmap);
    }

    /**
     * Read by initChildViews to decide whether to add the dock icon, and later by
     * updateDockIndicatorPosition to make it visible.
     */
    public void setDockView(boolean show) {
        this.showDock = show;
    }

    /**
     * Only takes effect if set before initMap builds the child views.
     */
    public void setIfShowRobotTrackDevice(boolean show) {
        showRobotTrackDevice = show;
    }

    /**
     * The argument is a delta: mapRotation accumulates it, while each layer receives only the
     * delta. With total 0.5, delta 0.25 and heading 0, the robot icon turns to 0.75·180/π, about
     * 42.97 degrees.
     */
    public void setMapRotation(float mapRotation) {
        this.mapRotation += mapRotation;
        double rotationAngle = (robotIndicatorRotation + this.mapRotation) * 180.0F;
        robotIndicatorView.setRotation((float) (rotationAngle / Math.PI));
        scrollMapView.setRotation(mapRotation);
        cacheLayerView.setRotation(mapRotation);
        pathLayerView.setRotation(mapRotation);
        sweepRegionView.setRotation(mapRotation);
        virtualWallView.setRotation(mapRotation);
        smartDoorView.setRotation(mapRotation);
        trackDeviceView.setRotation(mapRotation);
        cleanAreaView.setRotation(mapRotation);
        sweepRegionView.rotate(mapRotation);
        cleanAreaView.rotate(mapRotation);
        virtualWallView.onScaleChanged(mapRotation);
        smartDoorView.applyCurrentModeAtScale(mapRotation);

        // Redraws run after every layer has the new rotation; the dock and spot icons are then
        // repositioned because mapToView depends on it.
        pathLayerView.refresh();
        scrollMapView.updateTileRotation();
        cacheLayerView.refreshRotation();
        updateDockIndicatorPosition();
        updateSpotTargetPosition();
    }

    /**
     * A null delta is ignored; otherwise the running total grows, e.g. (10,5) plus (3,-2) gives
     * (13,3).
     */
    public void setMapTransition(Point mapTransition) {
        if (mapTransition == null) {
            return;
        }
        this.mapTransition = new Point(this.mapTransition.x + mapTransition.x,
                this.mapTransition.y + mapTransition.y);
        // The robot icon is shifted by the raw delta, while the dock and spot icons are recomputed
        // from their poses below.
        robotIndicatorView.setX(robotIndicatorView.getX() + mapTransition.x);
        robotIndicatorView.setY(robotIndicatorView.getY() + mapTransition.y);

        scrollMapView.setTransition(mapTransition);
        cacheLayerView.setTransition(mapTransition);
        pathLayerView.setTransition(mapTransition);
        sweepRegionView.setTransition(mapTransition);
        virtualWallView.setTransition(mapTransition);
        smartDoorView.setTransition(mapTransition);
        trackDeviceView.setTransition(mapTransition);
        cleanAreaView.setTransition(mapTransition);

        pathLayerView.refresh();
        sweepRegionView.unrotateFromCenterPoint(mapTransition);
        cleanAreaView.unrotateFromCenterPoint(mapTransition);
        virtualWallView.unrotateFromCenterPoint(mapTransition);
        smartDoorView.applyCurrentModeAtTransition(mapTransition);
        updateDockIndicatorPosition();
        updateSpotTargetPosition();
    }

    public void setMopRegionBanHidden(boolean hidden) {
        sweepRegionView.setMopRegionBanHidden(hidden);
    }

    public void setRobotBitmap(Bitmap bitmap) {
        robotIndicatorView.setImageBitmap(bitmap);
    }

    public void setRobotCharging(boolean robotCharging) {
        this.robotCharging = robotCharging;
    }

    public void setRobotIcon(int resIndex) {
        robotIndicatorView.setImageResource(resIndex);
    }

    /**
     * Wraps the target heading into (-2π, 2π) with its sign kept: 7.0 becomes about 0.717.
     */
    public void setRobotIndicatorRotatingAnimation(float rotation) {
        this.rotatingAnimationAngle = rotation % ((float) Math.PI * 2.0F);
    }

    /**
     * Icon rotation combines heading and map rotation in degrees; the null check allows this call
     * before child views exist.
     */
    public void setRobotIndicatorRotation(float rotation) {
        robotIndicatorRotation = rotation;
        double rotationAngle = (rotation + mapRotation) * 180.0F;
        float finalRotation = (float) (rotationAngle / Math.PI);
        if (robotIndicatorView != null) {
            robotIndicatorView.setRotation(finalRotation);
        }
    }

    /**
     * Read by initChildViews to decide whether to add the robot icon without gravity.
     */
    public void setRobotView(boolean show) {
        this.showRobot = show;
    }

    /**
     * Pushes the combined scale and the divided center to the scaled map right away so it matches
     * the current state.
     */
    public void setSweepMapExtraScale(float sweepMapExtraScale) {
        this.sweepMapExtraScale = sweepMapExtraScale;
        if (hasScaledView) {
            scaledMapView.setMapScale(mapScale * sweepMapExtraScale);
            scaledMapView.setCenterLocation(new PointF(centerLocation.getX() / sweepMapExtraScale,
                    centerLocation.getY() / sweepMapExtraScale));
        }
    }

    public void setSweepRegionLength(int length) {
        sweepRegionLength = length;
    }

    /**
     * Skipped when no track layer exists.
     */
    public void setTrackCurrentPosition(PointF currentPoints) {
        if (trackDeviceView != null) {
            trackDeviceView.setCurrentPosition(currentPoints);
        }
    }

    public void setVirtualWallLength(int length) {
        virtualWallLength = length;
    }

    /**
     * Mode 1 pauses the track layer; resetCleanArea returns to mode 0 and resumes it.
     */
    public void startCleanAreaRemoving() {
        cleanAreaView.setMode(1);
        trackDeviceView.setPaused(true);
    }

    public void enableSmartDoorRemoving() {
        smartDoorView.setSmartDoorMode(SmartDoorMapView.EditMode.Remove);
    }

    public void enableSweepRegionRemoving() {
        editMode = SweepRegionView.SweepMode.Remove;
        sweepRegionView.setSweepRegionMode(editMode);
    }

    public void enableVirtualWallRemoving() {
        virtualWallView.setVirtualWallMode(VirtualWallView.EditMode.Remove);
    }

    public void removeSelectedSmartDoors() {
        smartDoorView.reloadLines();
    }

    public void removeSelectedSweepRegions() {
        sweepRegionView.reapplyRegions();
    }

    public void removeSelectedVirtualWalls() {
        virtualWallView.reloadLines();
    }

    /**
     * Does nothing unless the core layers and both icons exist. Otherwise it clears tiles, track
     * and paths and returns rotation and pan to zero.
     */
    @Keep
    public void clearMap(boolean clearDockIndicator) {
        if (scrollMapView == null || cacheLayerView == null || trackDeviceView == null
                || pathLayerView == null || dockIndicatorView == null || robotIndicatorView == null) {
            return;
        }

        scrollMapView.clearTiles();
        cacheLayerView.clearTiles();
        trackDeviceView.reset();
        pathLayerView.clearPaths();

        if (clearDockIndicator) {
            // Zeroing the dock pose keeps later position updates from placing the icon at the old
            // dock.
            dockPose.setX(0.0F);
            dockPose.setY(0.0F);
            dockPose.setZ(0.0F);
            dockIndicatorView.setVisibility(View.INVISIBLE);
        }

        // Undo the accumulated rotation and transition.
        setMapRotation(-getMapRotation());
        // Negating the accumulated totals brings mapTransition back to (0,0); the rotation call
        // before it did the same for mapRotation.
        Point transition = getMapTransition();
        setMapTransition(new Point(-transition.x, -transition.y));

        // Hidden again because the rotation and pan calls above run updateDockIndicatorPosition,
        // which makes the icon visible when showDock is set.
        if (clearDockIndicator) {
            dockIndicatorView.setVisibility(View.INVISIBLE);
        }
    }

    public void updateScrollMapPoint(Point drawingPoint, String direction) {
        scrollMapView.postMarkEvent(drawingPoint, direction);
    }

    public void setCachePoints(List<List<PointF>> list) {
        cleanAreaView.setPoints(list);
    }

    /**
     * Signed gap a1 minus a2, wrapped once by 2π into [-π, π]: a1 = 3 and a2 = -3 give 6, returned
     * as about -0.283.
     */
    private static float getAngleDifference(float a1, float a2) {
        float diff = a1 - a2;
        return diff > Math.PI ? (float) ((double) diff - 6.283185307179586D)
                : (diff < -Math.PI ?
                (float) ((double) diff + 6.283185307179586D)
                : diff);
    }

    public void setVirtualWallHidden(boolean hide) {
        if (hide) {
            virtualWallView.setVisibility(View.GONE);
        } else {
            virtualWallView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves current a tenth of the shortest gap toward target and wraps the result by 2π. Gaps
     * under the threshold snap straight to target. From 0 toward 1 the first step is 0.1.
     */
    private static float smoothRotation(float current, float target, float autoevolutionDegree) {
        float diff = getAngleDifference(target, current);
        return Math.abs(diff) < autoevolutionDegree ? target : (current + 0.1F * diff) % ((float) Math.PI * 2.0F);
    }

    public void setVirtualWallLines(Vector<Line> list) {
        virtualWallView.setLines(list);
    }

    /**
     * Stores the pose and immediately repositions the robot icon from it.
     */
    public void setRobotPose(Pose pose) {
        robotPose = new Pose(pose);
        updateRobotIndicatorPosition();
    }

    public void loadSweepRegions(List<SweepRegionParamMoshi> list) {
        sweepRegionView.setRegions(list);
    }

    /**
     * Region length is pushed before switching mode so the region added next uses it.
     */
    public void startSweepRegionAdding() {
        editMode = SweepRegionView.SweepMode.Adding;
        sweepRegionView.setSweepRegionLength(this.sweepRegionLength);
        sweepRegionView.setSweepRegionMode(editMode);
        sweepRegionView.addRegion();
    }

    public void setSweepRegionHidden(boolean hide) {
        if (hide) {
            sweepRegionView.setVisibility(View.GONE);
        } else {
            sweepRegionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears every loaded tile before reloading the area, unlike updateSweepArea, which loads on
     * top of existing tiles.
     */
    public void resetSweepArea(RectF pixelArea, boolean showSweepArea) {
        scrollMapView.clearTiles();
        updateSweepArea(pixelArea, showSweepArea);
    }

    /**
     * Does nothing when the pixel cache or cache layer is missing. The current center goes from
     * logical pixels to world coordinates and then to pixel-cache pixels before the region is
     * drawn.
     */
    public void updateCacheArea(RectF pixelArea) {
        if (pixelMapCache == null) {
            return;
        }

        final MapDataCache pixelCache = pixelMapCache.get();
        if (cacheLayerView == null || pixelCache == null) {
            return;
        }

        PointF center = logicalMapCache.get().pixelToCoordinate(centerLocation);

        Point centerPixel = pixelMapCache.get().coordinateToPixel(center.getX(), center.getY());

        cacheLayerView.setCenterLocation(new PointF(centerPixel.x, centerPixel.y));

        cacheLayerView.drawRegion(pixelCache.physicalAreaToLogicalArea(pixelArea));
    }

    public void setPaths(Path mapPath, Path traceDraw) {
        pathLayerView.setPaths(mapPath, traceDraw);
    }

    /**
     * The first call always applies the scale at once and enables animation. Later calls with
     * animation only set the target, which updateMapAnimation then eases toward.
     */
    public void setTargetScale(float newTargetScale, boolean animation) {
        if (animation && hasTargetScale) {
            this.targetScale = newTargetScale; // map will be zoomed in a smooth animation
        } else {
            applyMapScale(newTargetScale);
            this.targetScale = newTargetScale;
            hasTargetScale = true;
        }
    }

    /**
     * Icons scale by newTargetScale/densityScale, e.g. 2/4 = 0.5, and the scaled map by
     * newTargetScale times sweepMapExtraScale. Redraws follow once every layer has the scale.
     */
    private void applyMapScale(float newTargetScale) {
        mapScale = newTargetScale;
        robotIndicatorView.setScaleX(newTargetScale / densityScale);
        robotIndicatorView.setScaleY(newTargetScale / densityScale);
        dockIndicatorView.setScaleX(newTargetScale / densityScale);
        dockIndicatorView.setScaleY(newTargetScale / densityScale);
        scrollMapView.setMapScale(newTargetScale);
        cacheLayerView.setMapScale(newTargetScale);
        pathLayerView.setMapScale(newTargetScale);
        if (hasScaledView) {
            scaledMapView.setMapScale(newTargetScale * sweepMapExtraScale);
        }
        sweepRegionView.setMapScale(newTargetScale);
        virtualWallView.setMapScale(newTargetScale);
        smartDoorView.setMapScale(newTargetScale);
        trackDeviceView.setMapScale(newTargetScale);
        cleanAreaView.setMapScale(newTargetScale);
        sweepRegionView.refreshLayout();
        cleanAreaView.redrawIfEditing();
        virtualWallView.refreshMode();
        smartDoorView.applyCurrentMode();
        updateSpotTargetPosition();
    }

    /**
     * Same rule as setTargetScale: the first call jumps, later animated calls only move the
     * target. The caller's object is stored as is.
     */
    public void setTargetCenter(PointF center, boolean animation) {
        if (animation && hasTargetCenter) {
            this.targetCenter = center;
        } else {
            applyCenterLocation(center);
            this.targetCenter = center;
            hasTargetCenter = true;
        }
    }

    /**
     * Hands the center to every logical layer, then recomputes the dependent icons.
     */
    private void applyCenterLocation(PointF center) {
        centerLocation = center;
        scrollMapView.setCenterLocation(center);
        pathLayerView.setCenterLocation(center);
        sweepRegionView.setCenterLocation(center);
        virtualWallView.setCenterLocation(center);
        smartDoorView.setCenterLocation(center);
        trackDeviceView.setCenterLocation(center);
        cleanAreaView.setCenterLocation(center);

        // The cache layer needs a center in its own pixel space, so it is updated only while both
        // caches are held.
        if (logicalMapCache != null && logicalMapCache.get() != null &&
                pixelMapCache != null && pixelMapCache.get() != null) {
            PointF target = logicalMapCache.get().pixelToCoordinate(center);

            Point targetOnPB = pixelMapCache.get().coordinateToPixel(target.getX(), target.getY());

            cacheLayerView.setCenterLocation(new PointF(targetOnPB.x, targetOnPB.y));
        }

        // The scaled map's center is divided by the extra scale: (400,300) with extra 2 becomes
        // (200,150).
        if (hasScaledView) {
            scaledMapView.setCenterLocation(new PointF(center.getX() / sweepMapExtraScale,
                    center.getY() / sweepMapExtraScale));
        }
        updateDockIndicatorPosition();
        updateSpotTargetPosition();
    }

    /**
     * Loads regions as type 2 only while not editing; in any other mode the list is ignored.
     */
    public void addSweepRegions(List<SweepRegionParamMoshi> list) {
        if (sweepRegionView.getSweepMode() == SweepRegionView.SweepMode.None) {
            sweepRegionView.setSweepRegionType(2);
            sweepRegionView.matchRegions(list);
        }
    }

    public void stopSweepRegionEditing() {
        sweepRegionView.markPreserveNumbers();
    }

    public void setScrollMapPoint(Point drawingPoint, String direction) {
        scrollMapView.postPositionEvent(drawingPoint, direction);
    }

    /**
     * Moves current a tenth of the way toward next, snapping once the gap is under the threshold:
     * 1 toward 2 gives 1.1.
     */
    private static float approachValue(float current, float next, float autoevolutionDegree) {
        float diff = next - current;
        return Math.abs(diff) < autoevolutionDegree ? next : current + 0.1F * diff;
    }

    public void setSmartDoorLines(Vector<Line> list) {
        smartDoorView.applyLines(list);
    }

    /**
     * The door length is taken from virtualWallLength, since no separate door length is kept.
     */
    public void startSmartDoorAdding() {
        smartDoorView.setSmartDoorLength(virtualWallLength);
        smartDoorView.setSmartDoorMode(SmartDoorMapView.EditMode.Editing);
        smartDoorView.addLine();
    }

    public void setTrackPoints(List<PointF> mapTrackPoints, int count, int start) {
        trackDeviceView.update(mapTrackPoints, count, start);
    }

    /**
     * Hides the dock icon when both coordinates equal 88888.0. The position update that follows
     * makes it visible again if showDock is set.
     */
    public void setDockPose(Pose pose) {
        if (pose.getLocation().getX() == 88888.0f &&
                pose.getLocation().getY() == 88888.0f) {
            dockIndicatorView.setVisibility(View.GONE);
        } else {
            dockIndicatorView.setVisibility(View.VISIBLE);
        }

        dockPose = new Pose(pose);
        updateDockIndicatorPosition();
    }

    /**
     * Creates the spot image once, choosing the bitmap from the deviceType argument, while
     * positioning later reads the deviceType field.
     */
    public void showSpotTarget(String deviceType, Point pixelInTarget) {
        if (spotTargetImage == null) {
            spotTargetImage = new ImageView(this.getContext());
            if (deviceType.equals("VACUUM")) {
                Bitmap newBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.device_spot_position_icon);
                int newWidth = newBitmap.getWidth();
                int newHeight = newBitmap.getHeight();
                spotTargetImage.setImageBitmap(newBitmap);
                // Laying the image out at its bitmap size gives it a width and height right away,
                // so the centering math in updateSpotTargetPosition works before the next layout
                // pass.
                spotTargetImage.layout(0, 0, newWidth, newHeight);
            } else {
                Bitmap newBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.sdpmini_map);
                int newWidth = newBitmap.getWidth();
                int newHeight = newBitmap.getHeight();
                spotTargetImage.setImageBitmap(newBitmap);
                spotTargetImage.layout(0, 0, newWidth, newHeight);
            }

            LayoutParams lps = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            this.addView(spotTargetImage, lps);
        }

        // Converts the screen point to map coordinates, stores it, then scales and places the
        // icon.
        PointF pixel = scrollMapView.screenToCoordinateWithLayout(pixelInTarget);
        spotTargetLocation = pixel;
        updateSpotTargetPosition();
    }

    public boolean checkSweepRegions(List<SweepRegionParamMoshi> list) {
        return sweepRegionView.applyRegions(list);
    }

    /**
     * Unlike startSweepRegionAdding, this sets a region type and neither pushes a length nor adds
     * a region.
     */
    public void startSweepRegionAddingType(int type) {
        editMode = SweepRegionView.SweepMode.Adding;
        sweepRegionView.setSweepRegionType(type);
        sweepRegionView.setSweepRegionMode(editMode);
    }

    public void setSweepRegionListener(SweepRegionView.SweepRegionViewListener listener) {
        sweepRegionView.setmSweepRegionViewListener(listener);
    }

    /**
     * Centers the replay point on the screen position the track layer computes for the given
     * longitude and latitude.
     */
    public void updateRobotTrackPosition(float longitude, float latitude) {
        Point point = trackDeviceView.worldToScreen(longitude, latitude);
        replayPointView.setX(point.x - replayPointView.getWidth() / 2);
        replayPointView.setY(point.y - replayPointView.getHeight() / 2);
    }

    public void loadCleanAreaImage(Matrix transformMatrix, Image2PathMoshi pathMoshi) {
        cleanAreaView.applyPathMoshi(transformMatrix, pathMoshi);
    }

    /**
     * Toggles between GONE and VISIBLE, so a hidden cache layer takes no layout space.
     */
    public void setCacheLayerHidden(boolean hide) {
        if (hide) {
            cacheLayerView.setVisibility(View.GONE);
        } else {
            cacheLayerView.setVisibility(View.VISIBLE);
        }
    }
}
