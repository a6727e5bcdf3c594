/*
 * Turns touches on a sweep region's overlay views into edits of its four corner points, its
 * rotation and its settings, and keeps an editable param in map coordinates in step with them. The
 * corners (anchor, side, zoom, rotate) are held in parent-view pixels. A zoom-handle drag resizes
 * the box, a rotate-handle drag turns all four corners about the midpoint of the anchor-zoom
 * diagonal, and a drag inside the quad on any other view moves the whole box. After an edit the
 * corners are converted through SweepRegionView.toMapCoordinate into param, and comparing param
 * with originalParam moves state from Existing to Changing. Label taps cycle a count, the rename
 * dialog validates new labels, and RegionCallback hears about renames, drags, changes and type
 * toggles; removeViews switches to Deleting, after which touch and click handling stop.
 */
package com.dorrinia.android.robohome.views.devices.maps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrinia.android.mqttservice.messages.SweepRegionParamMoshi;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.DialogHelper;
import com.dorrinia.android.robohome.util.DialogQueue;
import com.dorrinia.android.robohome.util.FeatureFlags;
import com.dorrinia.android.robohome.util.GeometryUtil;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The constructor registers this only as a touch listener on its four views; onClick is called
 * directly from onTouch when the label is pressed.
 */
class SweepRegionHandler implements View.OnTouchListener,View.OnClickListener{
    private ImageView rotateHandle;
    private ImageView zoomHandle;
    private TextView labelView;
    private ImageView mopView;
    /**
     * Set on each translate MOVE from whether its horizontal step was nonzero; read and reset on
     * UP to tell a tap from a drag.
     */
    private boolean moved = false;
    /**
     * Weak reference to the parent map view; every pixel-to-map conversion and removeViews goes
     * through get().
     */
    private WeakReference<SweepRegionView> mapViewRef;
    /**
     * Working copy that all gestures edit, holding the corners in map coordinates and rad in
     * radians.
     */
    private SweepRegionParamMoshi param;
    private float lastRotateX, lastRotateY; //pixel position
    private float lastMoveX, lastMoveY;
    private float lastZoomX, lastZoomY;
    /**
     * Corner centers in the parent view's pixel space: anchor and zoom are opposite corners, and
     * while the box is unrotated rotate shares zoom's x and side shares zoom's y.
     */
    private PointF anchorPoint;
    private PointF rotatePoint;
    private PointF sidePoint;
    private PointF zoomPoint;
    /**
     * Maps raw screen coordinates to parent coordinates for rotate drags; set on DOWN and added on
     * every MOVE.
     */
    private float dragOffsetX, dragOffsetY;
    /**
     * Current rotation in degrees, starting from param's rad and accumulated by rotate drags.
     */
    private float angle;
    /**
     * Extra rotation from setAngleOffset, combined with angle only when resizing with the zoom
     * handle.
     */
    private float angleOffset;
    /**
     * Read by setAngleOffset; updateAngle replaces it with rotateAngle - angle - baseAngle.
     */
    private float baseAngle;
    /**
     * Shared by all handlers and measured once from the hollow circle bitmap; used to center
     * handles and as the minimum box size.
     */
    private static int iconWidth, iconHeight;
    /**
     * Deleting makes onClick and onTouch return at once; Existing becomes Changing after an edit,
     * and nothing here turns it back.
     */
    private SweepRegionView.RegionState state;
    /**
     * Baseline that the change checks compare param against; its type is overwritten when a tap
     * toggles type.
     */
    private SweepRegionParamMoshi originalParam;
    private RegionCallback listener;
    /**
     * Label cycling and duplicate-name checks apply only while this equals the region's type;
     * setType changes it from outside.
     */
    private int currentType;
    private int initialType;
    /**
     * When true, rotate and translate touches are refused and zoom moves ignored, but a DOWN on
     * the label or zoom handle still notifies the callback and cycles the label.
     */
    private boolean locked = false;

    /**
     * Builds the four overlay views and fresh corner point objects; the views are not added to any
     * parent here.
     */
    public SweepRegionHandler(Context context, WeakReference<SweepRegionView> mv, SweepRegionParamMoshi rp, SweepRegionView.RegionState newState,
                              float initialAngle, int curType,int iniType, RegionCallback callback) {
        currentType = curType;
        initialType=iniType;
        listener = callback;
        mapViewRef = mv;
        state = newState;
        originalParam = rp;
        // param is a separate object built from rp while originalParam keeps rp, so edits go to
        // param and are detected by comparing the two.
        this.param = new SweepRegionParamMoshi(rp);
        baseAngle = initialAngle;
        // Converts the stored rotation to degrees, e.g. rad 1.5708 gives about 90.
        angle = (float)Math.toDegrees(param.getRad());
        // Both zero means no handler has measured the icon yet, so the bitmap is decoded only on
        // the first construction.
        if(iconWidth == 0 && iconHeight == 0){
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.virtual_circle_hollow);
            iconWidth = bm.getWidth();
            iconHeight = bm.getHeight();
        }

        labelView = new TextView( context);
        labelView.setBackgroundResource( R.mipmap.ico_area_circle);
        labelView.setTextColor(context.getResources().getColor(R.color.app_theme_color));
        // Integer division: a 96-pixel-tall icon gives text size 16.
        labelView.setTextSize(iconHeight /6); //the size of spec dynamically change in code
        // The label starts at X1 whatever param's number is; onClick cycles it from there.
        labelView.setText("X1");
        // Measuring with zero (unspecified) specs gives the view a size before any layout pass.
        labelView.measure(0,0);
        labelView.setGravity( Gravity.CENTER );
        labelView.setOnTouchListener(this);

        mopView = new ImageView(context);
        mopView.setBackgroundResource(R.mipmap.restricted_region_mop);
        mopView.measure(0, 0);
        mopView.setOnTouchListener(this);

        rotateHandle = new ImageView( context);
        // Type 0 gets the normal handle icons, any other type the red ones.
        rotateHandle.setImageResource(rp.type == 0 ? R.mipmap.ico_area_rotating : R.mipmap.ico_area_rotating_red);
        rotateHandle.setOnTouchListener(this);

        zoomHandle = new ImageView( context);
        zoomHandle.setImageResource(rp.type == 0 ? R.mipmap.ico_area_zoom : R.mipmap.ico_area_zoom_red);
        zoomHandle.setOnTouchListener(this);

        anchorPoint = new PointF();
        rotatePoint = new PointF();
        sidePoint = new PointF();
        zoomPoint = new PointF();
    }

    public ImageView getZoomHandle() {
        return zoomHandle;
    }

    public PointF getZoomPoint() {
        return zoomPoint;
    }

    public SweepRegionParamMoshi getOriginalParam() {
        return originalParam;
    }

    public int getInitialType()
    {
        return initialType;
    }

    public ImageView getMopView() {
        return mopView;
    }

    public ImageView getRotateHandle() {
        return rotateHandle;
    }

    public PointF getRotatePoint() {
        return rotatePoint;
    }

    public PointF getAnchorPoint() {
        return anchorPoint;
    }

    public SweepRegionView.RegionState getState() {
        return state;
    }

    @Override
    public void onClick(View v) {
        if(state == SweepRegionView.RegionState.Deleting)
            return;

        // The count cycles only while the original type equals the current type; onTouch calls
        // this on every label DOWN.
        if(originalParam.type ==  currentType) {
            if (v == labelView) {
                // Cycles by the current text: X0 becomes X1, X1 becomes X2, and text with neither
                // 0 nor 1, such as X2, becomes X0.
                if (labelView.getText().toString().contains("0")) {
                    labelView.setText("X1");
                    param.setNumber(1);
                } else if (labelView.getText().toString().contains("1")) {
                    labelView.setText("X2");
                    param.setNumber(2);
                } else {
                    labelView.setText("X0");
                    param.setNumber(0);
                }
                // Only a count that differs from the original marks an existing region changed;
                // cycling back does not undo an earlier Changing.
                if (state == SweepRegionView.RegionState.Existing && originalParam.number != param.number)
                    state = SweepRegionView.RegionState.Changing;

            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(state == SweepRegionView.RegionState.Deleting)
            return false;
        // Raw coordinates are screen-based and drive drag deltas; x and y are relative to the
        // touched view and feed hit testing and the rotate grab point.
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        float x = event.getX();
        float y = event.getY();
        PointF touchPoint = new PointF(x, y);
        // Label and zoom handle share this branch so they still get DOWN handling while locked; an
        // unlocked MOVE on the label only refreshes param from the unchanged points.
        if(v == labelView || v == zoomHandle){
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                listener.onRename(param.getLabel());
                listener.onDragStateChanged(true);
                // Restores handles hidden with INVISIBLE; GONE from setHandlesVisible is left
                // alone.
                if ((rotateHandle.getVisibility() == View.INVISIBLE || zoomHandle.getVisibility() == View.INVISIBLE)&&!locked){
                    rotateHandle.setVisibility(View.VISIBLE);
                    zoomHandle.setVisibility(View.VISIBLE);
                }
                if(v == labelView){
                    onClick(labelView);
                }else if(!locked && v== zoomHandle){
                    lastZoomX = rawX;
                    lastZoomY = rawY;
                }
            }else if(!locked && event.getAction() == MotionEvent.ACTION_MOVE){
                // Zoom and rotate updates hold this handler's monitor while rewriting the shared
                // points.
                synchronized (this) {
                    if (v == zoomHandle) {
                        // Delta since the previous MOVE; the reference is then advanced so deltas
                        // do not add up twice.
                        float dx = rawX - lastZoomX;
                        float dy = rawY - lastZoomY;
                        lastZoomX = rawX;
                        lastZoomY = rawY;

                        // Unrotated box: the handle moves directly, with its top-left kept at
                        // least two icon widths right of and below the anchor; e.g. iconWidth 40
                        // and anchor x 100 turn a new left edge of 150 into 180.
                        if (angleOffset == 0 && angle == 0) {
                            float newX = v.getX() + dx, newY = v.getY() + dy;
                            if (newX < this.anchorPoint.getX() + iconWidth * 2) {
                                v.setX(this.anchorPoint.getX() + iconWidth * 2);
                            } else {
                                v.setX(v.getX() + dx);
                            }
                            if (newY < this.anchorPoint.getY() + iconWidth * 2) {
                                v.setY(this.anchorPoint.getY() + iconWidth * 2);
                            } else {
                                v.setY(v.getY() + dy);
                            }
                            // zoom handle view position -> zoom handle center position
                            float cx = v.getX() + iconWidth / 2, cy = v.getY() + iconHeight / 2;
                            // Zoom becomes the new opposite corner; rotate takes its x and side
                            // its y, keeping an axis-aligned rectangle with the anchor fixed.
                            zoomPoint.setX(cx);
                            zoomPoint.setY(cy);
                            rotatePoint.setX(cx);
                            sidePoint.setY(cy);
                        } else {
                            // Rotated box: cx, cy is the proposed zoom center, and centerOfBox is
                            // the midpoint of the anchor-zoom diagonal before this move.
                            float cx = v.getX() + dx + iconWidth / 2, cy = v.getY() + dy + iconHeight / 2;
                            PointF centerOfBox = new PointF((anchorPoint.getX() + zoomPoint.getX()) / 2,
                                    (anchorPoint.getY() + zoomPoint.getY()) / 2);

                            // The 1 pair turns by -(angleOffset + angle) into the unrotated frame
                            // and the 2 pair turns back; e.g. for 90 degrees in total, a point 10
                            // pixels right of the center maps to 10 pixels above it.
                            float cos1 = (float) Math.cos(Math.toRadians(-this.angleOffset - this.angle));
                            float cos2 = (float) Math.cos(Math.toRadians(this.angleOffset + this.angle));
                            float sin1 = (float) Math.sin(Math.toRadians(-this.angleOffset - this.angle));
                            float sin2 = (float) Math.sin(Math.toRadians(this.angleOffset + this.angle));
                            // rotate the points back into the unrotated frame of the box
                            float transAnchorX = (anchorPoint.getX() - centerOfBox.getX()) * cos1 - (anchorPoint.getY() - centerOfBox.getY()) * sin1 + centerOfBox.getX();
                            float transAnchorY = (anchorPoint.getX() - centerOfBox.getX()) * sin1 + (anchorPoint.getY() - centerOfBox.getY()) * cos1 + centerOfBox.getY();

                            // Only the coordinates kept after the resize are needed: rotate keeps
                            // its unrotated y and side its unrotated x.
                            float transRotateY = (rotatePoint.getX() - centerOfBox.getX()) * sin1 + (rotatePoint.getY() - centerOfBox.getY()) * cos1 + centerOfBox.getY();

                            float transSideX = (sidePoint.getX() - centerOfBox.getX()) * cos1 - (sidePoint.getY() - centerOfBox.getY()) * sin1 + centerOfBox.getX();

                            float newCx = (cx - centerOfBox.getX()) * cos1 - (cy - centerOfBox.getY()) * sin1 + centerOfBox.getX();
                            float newCy = (cx - centerOfBox.getX()) * sin1 + (cy - centerOfBox.getY()) * cos1 + centerOfBox.getY();

                            // In the unrotated frame the new corner stays at least two icon widths
                            // right of and two icon heights below the anchor.
                            if (newCx < iconWidth * 2 + transAnchorX) {
                                newCx = transAnchorX + iconWidth * 2;
                            }

                            if (newCy < iconHeight * 2 + transAnchorY) {
                                newCy = transAnchorY + iconHeight * 2;
                            }

                            rotatePoint.setX(newCx);
                            rotatePoint.setY(transRotateY);
                            sidePoint.setX(transSideX);
                            sidePoint.setY(newCy);
                            // rotate the points back into the rotated frame
                            float newZoomX = (newCx - centerOfBox.getX()) * cos2 - (newCy - centerOfBox.getY()) * sin2 + centerOfBox.getX();
                            float newZoomY = (newCx - centerOfBox.getX()) * sin2 + (newCy - centerOfBox.getY()) * cos2 + centerOfBox.getY();
                            float transRotateX = (rotatePoint.getX() - centerOfBox.getX()) * cos2 - (rotatePoint.getY() - centerOfBox.getY()) * sin2 + centerOfBox.getX();
                            transRotateY = (rotatePoint.getX() - centerOfBox.getX()) * sin2 + (rotatePoint.getY() - centerOfBox.getY()) * cos2 + centerOfBox.getY();

                            transSideX = (sidePoint.getX() - centerOfBox.getX()) * cos2 - (sidePoint.getY() - centerOfBox.getY()) * sin2 + centerOfBox.getX();
                            float transSideY = (sidePoint.getX() - centerOfBox.getX()) * sin2 + (sidePoint.getY() - centerOfBox.getY()) * cos2 + centerOfBox.getY();

                            // The three moved corners return to the rotated frame about the same
                            // old center; the anchor point is not rewritten.
                            zoomPoint.setX(newZoomX);
                            zoomPoint.setY(newZoomY);
                            rotatePoint.setX(transRotateX);
                            rotatePoint.setY(transRotateY);
                            sidePoint.setX(transSideX);
                            sidePoint.setY(transSideY);
                        }

                        // Handle views are placed by top-left, so half the icon size is taken off
                        // each center.
                        rotateHandle.setX(rotatePoint.getX() - iconWidth / 2);
                        rotateHandle.setY(rotatePoint.getY() - iconHeight / 2);
                        zoomHandle.setX(zoomPoint.getX() - iconWidth / 2);
                        zoomHandle.setY(zoomPoint.getY() - iconHeight / 2);
                    }

                    // Converts the four pixel corners to map coordinates and stores them with the
                    // current angle in radians.
                    PointF mapAnchor = mapViewRef.get().toMapCoordinate(anchorPoint);
                    PointF mapSide = mapViewRef.get().toMapCoordinate(sidePoint);
                    PointF mapZoom = mapViewRef.get().toMapCoordinate(zoomPoint);
                    PointF mapRotate = mapViewRef.get().toMapCoordinate(rotatePoint);
                    param.setPoints(mapAnchor, mapSide, mapZoom, mapRotate);
                    param.setRad((float)Math.toRadians(angle));
                }
            }else if(!locked && event.getAction() == MotionEvent.ACTION_UP) {
                if(v == zoomHandle) {
                    // Zeroed on UP; the next DOWN sets them again before any MOVE reads them.
                    lastZoomX = 0;
                    lastZoomY = 0;
                }
            }

            // Exact float comparison of rad and all eight coordinates, so any difference from the
            // original marks an existing region changing.
            if(state == SweepRegionView.RegionState.Existing
                    && (originalParam.rad != param.rad
                    || originalParam.points[0].getX() != param.points[0].getX()
                    || originalParam.points[0].getY() != param.points[0].getY()
                    || originalParam.points[1].getX() != param.points[1].getX()
                    || originalParam.points[1].getY() != param.points[1].getY()
                    || originalParam.points[2].getX() != param.points[2].getX()
                    || originalParam.points[2].getY() != param.points[2].getY()
                    || originalParam.points[3].getX() != param.points[3].getX()
                    || originalParam.points[3].getY() != param.points[3].getY())) {
                state = SweepRegionView.RegionState.Changing;
            }
            // Called for every label or zoom event that gets here, including DOWN and UP.
            listener.onChanged();
        }else if(locked){
            // Reached only for views other than the label and zoom handle, so locking blocks
            // rotation and translation entirely.
            return false;
        }else if(v == rotateHandle){
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                listener.onRename(param.getLabel());
                listener.onDragStateChanged(true);
                if (rotateHandle.getVisibility() == View.INVISIBLE || zoomHandle.getVisibility() == View.INVISIBLE){
                    rotateHandle.setVisibility(View.VISIBLE);
                    zoomHandle.setVisibility(View.VISIBLE);
                }
                // Rotation is measured from the handle's current center, not from the first touch
                // position.
                lastRotateX = rotatePoint.getX();
                lastRotateY = rotatePoint.getY();
                // offset between the touch point and the handle center, applied while moving
                dragOffsetX = 0;
                dragOffsetY = 0;
                // A grab point within twice the icon size of the handle's origin is converted to
                // parent coordinates and the screen-to-parent offset kept for later MOVEs;
                // otherwise the offset stays zero and raw screen coordinates are used.
                if(x <= iconWidth *2 && y <= iconHeight *2){
                    //rotateHandle touch point -> rotateHandle center point
                    float cx = rotatePoint.getX() - iconWidth / 2 + x;
                    float cy = rotatePoint.getY() - iconHeight / 2 + y;
                    dragOffsetX = cx - rawX; // screen pixel position
                    dragOffsetY = cy - rawY; // screen pixel position
                    rawX = cx;
                    rawY = cy;
                }
            }

            if(event.getAction() == MotionEvent.ACTION_MOVE){
                rawX += dragOffsetX;
                rawY += dragOffsetY;
            }

            synchronized (this) {
                // DOWN rotates too, so the handle jumps to the touched angle; UP skips this and
                // only refreshes param.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    PointF centerOfBox = new PointF((anchorPoint.getX() + zoomPoint.getX()) / 2,
                            (anchorPoint.getY() + zoomPoint.getY()) / 2); //center of restricted zone

                    PointF last = new PointF(lastRotateX, lastRotateY);
                    PointF now = new PointF(rawX, rawY);

                    // Triangle sides: center to last, center to now, and last to now.
                    float xy = GeometryUtil.distance(centerOfBox, last);
                    float yx = GeometryUtil.distance(centerOfBox, now);
                    float xx = GeometryUtil.distance(last, now);

                    // law of cosines
                    float cosValue = (float) ((Math.pow(xy, 2) + Math.pow(yx, 2) - Math.pow(xx, 2)) / (2 * xy * yx));
                    // Float rounding can push the ratio just above 1, where acos would give NaN.
                    // Example: center (0,0), last (100,0), now (0,100) give sides 100, 100 and
                    // 141.42, so cos 0 and 90 degrees.
                    cosValue = cosValue >= 1 ? 1 : cosValue;
                    float radian = (float) Math.acos(cosValue);
                    double degree = Math.toDegrees(radian);
                    // The sign of the 2D cross product of the center-relative vectors picks the
                    // direction; in the example it is 100*100 - 0*0 = 10000, so the angle stays
                    // +90.
                    PointF vector1 = new PointF(last.getX() - centerOfBox.getX(), last.getY() - centerOfBox.getY());
                    PointF vector2 = new PointF(now.getX() - centerOfBox.getX(), now.getY() - centerOfBox.getY());
                    // centerOfBox == origin
                    if (vector1.getX() * vector2.getY() - vector1.getY() * vector2.getX() < 0) {
                        degree = -degree;
                    }

                    angle += degree;

                    //rotateAngle
                    float cos = (float) Math.cos(Math.toRadians(degree));
                    // All four corners turn by this step about the box center; with y pointing
                    // down a positive angle is clockwise on screen, so in the example the rotate
                    // point (100,0) moves to (0,100).
                    float sin = (float) Math.sin(Math.toRadians(degree));
                    // rotate every point around the center of the box
                    float newRotateX = (rotatePoint.getX() - centerOfBox.getX()) * cos - (rotatePoint.getY() - centerOfBox.getY()) * sin + centerOfBox.getX();
                    float newRotateY = (rotatePoint.getX() - centerOfBox.getX()) * sin + (rotatePoint.getY() - centerOfBox.getY()) * cos + centerOfBox.getY();

                    float newSideX = (sidePoint.getX() - centerOfBox.getX()) * cos - (sidePoint.getY() - centerOfBox.getY()) * sin + centerOfBox.getX();
                    float newSideY = (sidePoint.getX() - centerOfBox.getX()) * sin + (sidePoint.getY() - centerOfBox.getY()) * cos + centerOfBox.getY();

                    float newAnchorX = (anchorPoint.getX() - centerOfBox.getX()) * cos - (anchorPoint.getY() - centerOfBox.getY()) * sin + centerOfBox.getX();
                    float newAnchorY = (anchorPoint.getX() - centerOfBox.getX()) * sin + (anchorPoint.getY() - centerOfBox.getY()) * cos + centerOfBox.getY();

                    float newZoomX = (zoomPoint.getX() - centerOfBox.getX()) * cos - (zoomPoint.getY() - centerOfBox.getY()) * sin + centerOfBox.getX();
                    float newZoomY = (zoomPoint.getX() - centerOfBox.getX()) * sin + (zoomPoint.getY() - centerOfBox.getY()) * cos + centerOfBox.getY();

                    rotatePoint.setX(newRotateX);
                    rotatePoint.setY(newRotateY);
                    anchorPoint.setX(newAnchorX);
                    anchorPoint.setY(newAnchorY);
                    sidePoint.setX(newSideX);
                    sidePoint.setY(newSideY);
                    zoomPoint.setX(newZoomX);
                    zoomPoint.setY(newZoomY);

                    lastRotateX = rotatePoint.getX();
                    lastRotateY = rotatePoint.getY();
                    //set rotateHandle center point position-> v view position
                    v.setX(rotatePoint.getX() - iconWidth / 2);
                    v.setY(rotatePoint.getY() - iconHeight / 2);
                    zoomHandle.setX(zoomPoint.getX() - iconWidth / 2);
                    zoomHandle.setY(zoomPoint.getY() - iconHeight / 2);
                }

                // Runs for DOWN, MOVE and UP alike, so param matches the pixel corners and angle
                // after every rotate event.
                PointF mapAnchor = mapViewRef.get().toMapCoordinate(anchorPoint);
                PointF mapSide = mapViewRef.get().toMapCoordinate(sidePoint);
                PointF mapZoom = mapViewRef.get().toMapCoordinate(zoomPoint);
                PointF mapRotate = mapViewRef.get().toMapCoordinate(rotatePoint);
                param.setPoints(mapAnchor, mapSide, mapZoom, mapRotate);
                param.setRad((float)Math.toRadians(angle));
            }

            if(state == SweepRegionView.RegionState.Existing
                    && (originalParam.rad != param.rad
                    || originalParam.points[0].getX() != param.points[0].getX()
                    || originalParam.points[0].getY() != param.points[0].getY()
                    || originalParam.points[1].getX() != param.points[1].getX()
                    || originalParam.points[1].getY() != param.points[1].getY()
                    || originalParam.points[2].getX() != param.points[2].getX()
                    || originalParam.points[2].getY() != param.points[2].getY()
                    || originalParam.points[3].getX() != param.points[3].getX()
                    || originalParam.points[3].getY() != param.points[3].getY())) {
                state = SweepRegionView.RegionState.Changing;
            }
            listener.onChanged();
        }else{
            // Other views, such as the mop icon, move the region only when the touch falls inside
            // the corner quad, tested with the view-local x and y.
            if(locked || !hitTest(touchPoint))
                return false;

            if(event.getAction() == MotionEvent.ACTION_DOWN){
                listener.onRename(param.getLabel());
                listener.onDragStateChanged(true);
                if (rotateHandle.getVisibility() == View.INVISIBLE || zoomHandle.getVisibility() == View.INVISIBLE){
                    rotateHandle.setVisibility(View.VISIBLE);
                    zoomHandle.setVisibility(View.VISIBLE);
                }
                lastMoveX = rawX;
                lastMoveY = rawY;
            }else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                float dx = rawX - lastMoveX;
                float dy = rawY - lastMoveY;
                // moved follows only the horizontal step of the latest MOVE, so a purely vertical
                // final step leaves it false.
                if (dx == 0){
                    moved = false;
                }else{
                    moved = true;
                }
                lastMoveX = rawX;
                lastMoveY = rawY;
                // Handles and all four corners shift by the same delta, so shape and angle stay
                // the same and rad is not rewritten.
                rotateHandle.setX(rotateHandle.getX() + dx);
                rotateHandle.setY(rotateHandle.getY() + dy);
                zoomHandle.setX(zoomHandle.getX() + dx);
                zoomHandle.setY(zoomHandle.getY() + dy);
                anchorPoint.setX(anchorPoint.getX() + dx);
                anchorPoint.setY(anchorPoint.getY() + dy);
                sidePoint.setX(sidePoint.getX() + dx);
                sidePoint.setY(sidePoint.getY() + dy);
                zoomPoint.setX(zoomPoint.getX() + dx);
                zoomPoint.setY(zoomPoint.getY() + dy);
                rotatePoint.setX(rotatePoint.getX() + dx);
                rotatePoint.setY(rotatePoint.getY() + dy);

                PointF mapAnchor = mapViewRef.get().toMapCoordinate(anchorPoint);
                PointF mapSide = mapViewRef.get().toMapCoordinate(sidePoint);
                PointF mapZoom = mapViewRef.get().toMapCoordinate(zoomPoint);
                PointF mapRotate = mapViewRef.get().toMapCoordinate(rotatePoint);
                param.setPoints(mapAnchor, mapSide, mapZoom, mapRotate);
            }else if(event.getAction() == MotionEvent.ACTION_UP){
                // On limited devices a tap without horizontal movement toggles types 1 and 2 in
                // param, originalParam and both type fields, then reports whether the result is
                // type 2.
                if(FeatureFlags.getInstance().isLimitedDevice(FeatureFlags.getInstance().getFlags())){
                    if(moved == false){
                        if(currentType == 1){
                            param.type = 2;
                            originalParam.type = 2;
                            initialType = 2;
                            currentType = 2;
                            listener.onTypeChanged(true, param.id);
                        }
                        else if(currentType == 2){
                            param.type = 1;
                            originalParam.type = 1;
                            currentType = 1;
                            initialType = 1;
                            listener.onTypeChanged(false, param.id);
                        }
                    }
                    moved = false;
                }
                lastMoveX = 0;
                lastMoveY = 0;
            }

            // Unlike the other branches, any accepted event here, even a DOWN without movement,
            // marks an existing region changing.
            if(state == SweepRegionView.RegionState.Existing)
                state = SweepRegionView.RegionState.Changing;
            listener.onChanged();
        }
        // Handled events are consumed, so the touched view keeps receiving the gesture.
        return true;
    }

    /**
     * The order anchor, side, zoom, rotate walks the box's edges in sequence.
     */
    private boolean hitTest(PointF p){
        return GeometryUtil.isPointInQuad(p, anchorPoint, sidePoint, zoomPoint, rotatePoint);
    }

    public void setLocked(boolean b) {
        locked = b;
    }

    /**
     * Replaces the reference; later drags mutate the passed object in place, so callers sharing it
     * see each update.
     */
    public void setRotatePoint(PointF rotatePoint) {
        this.rotatePoint = rotatePoint;
    }

    public TextView getLabelView() {
        return labelView;
    }

    /**
     * Skips when there is no rotation and side or rotate shares an x or y with anchor or zoom, as
     * in an axis-aligned rectangle.
     */
    public void updateAngle() {
        if(angle == 0 && (sidePoint.getX() == anchorPoint.getX() || sidePoint.getX() == zoomPoint.getX()
                || sidePoint.getY() == anchorPoint.getY() || sidePoint.getY() == zoomPoint.getY()
                || rotatePoint.getY() == anchorPoint.getY() || rotatePoint.getY() == zoomPoint.getY()
                || rotatePoint.getX() == anchorPoint.getX() || rotatePoint.getX() == zoomPoint.getX()))
            return;
        // Direction of the anchor-to-rotate edge in degrees.
        float rotateAngle = (float) Math.toDegrees(Math.atan2(rotatePoint.getY() - anchorPoint.getY(),
                rotatePoint.getX() - anchorPoint.getX()));
        // Example: rotateAngle 30, angle 0 and baseAngle 10 give 20; a second call with nothing
        // changed gives 10, so repeated calls alternate.
        baseAngle = rotateAngle - angle - baseAngle;
    }

    public void removeViews() {
        // Set first so touches or clicks arriving during removal are ignored.
        state = SweepRegionView.RegionState.Deleting;
        // The label is removed only for type 0 and the mop icon only for type 2, while both
        // handles are removed for every type.
        if(originalParam.type == 0)
            mapViewRef.get().removeView(labelView);
        if(originalParam.type == 2)
            mapViewRef.get().removeView(mopView);
        mapViewRef.get().removeView(rotateHandle);
        mapViewRef.get().removeView(zoomHandle);
    }

    public PointF getSidePoint() {
        return sidePoint;
    }

    public void setAnchorPoint(PointF anchorPoint) {
        this.anchorPoint = anchorPoint;
    }

    public SweepRegionParamMoshi getParam() {
        return param;
    }

    /**
     * context must be an Activity, and otherNames is modified in place.
     */
    public void showRenameDialog(Context context, final List<String> otherNames){
        final Activity activity = (Activity) context;
        LayoutInflater inflater=activity.getLayoutInflater();
        @SuppressLint("InflateParams")
        View inflateView=inflater.inflate(R.layout.dialog_change_user_name, null);
        final EditText editText=(EditText) inflateView.findViewById(R.id.input_name);
        // A null label shows as an empty field, with the cursor placed at its end.
        String label = param.getLabel() == null ? "" : param.getLabel();
        editText.setText(label);
        editText.setHint(R.string.sweep_region_name);
        editText.setSelection(label.length());
        // Drops the current label from the caller's list so keeping the same name is not reported
        // as a duplicate.
        otherNames.remove(label);

        DialogQueue.DialogHolder holder = new DialogQueue.DialogHolder(activity, "ChangeName");
        holder.getBuilder()
                .setTitle(R.string.sweep_region_name)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed before validation, so a rejected name shows a message and the
                        // dialog must be opened again.
                        dialog.dismiss();
                        String newName = editText.getText().toString();
                        // Checks run in order: blank, allowed characters, duplicate, then length.
                        if(newName.trim().equals("") || newName == null) {
                            DialogHelper.showMessageDialog(((Activity)context), R.string.regionname_not_empty);
                            return;
                        }
                        // only letters, digits and CJK characters are allowed
                        if (!newName.matches("[a-zA-Z0-9\u4e00-\u9fa5]*")) {
                            DialogHelper.showMessageDialog(((Activity)context), R.string.message_invalid_areaname);
                            return;
                        }
                        // A duplicate is rejected only while param.type equals currentType; type 0
                        // gets a different message.
                        for(String n : otherNames){
                            if(param.type == currentType
                                    && n.equals(newName)) {
                                DialogHelper.showMessageDialog(((Activity) context), param.type == 0 ?
                                        R.string.sweep_region_edit_name : R.string.sweep_region_ban_edit_name);
                                return;
                            }
                        }
                        // A 21-character name that passed the character check is still rejected
                        // here.
                        if(newName.length() > 20 || newName.length() <= 0) {
                            DialogHelper.showMessageDialog(((Activity)context), R.string.message_invalid_region_name);
                            return;
                        }
                        // The label goes straight into param and is reported through onRename
                        // before the change check.
                        param.label = newName;
                        listener.onRename(newName);
                        // Only a differing non-null label marks an existing region changing; a
                        // null original label leaves the state as it is.
                        if(state == SweepRegionView.RegionState.Existing
                                && originalParam.label != null && param.label != null
                                && !originalParam.label.equals(param.label)){
                            state = SweepRegionView.RegionState.Changing;
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        // The input view is attached to the created dialog rather than through the builder.
        holder.createDialog();
        holder.getDialog().setView(inflateView);
        // The keyboard is shown on open and hidden on every dismiss, including the one from OK.
        holder.getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AppHelper.showKeyboard(context, editText);
            }
        });
        holder.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppHelper.hideKeyboard(context, editText);
            }
        });
        DialogQueue.enqueueDialog(activity, holder);
    }

    public void setZoomPoint(PointF zoomPoint) {
        this.zoomPoint = zoomPoint;
    }

    /**
     * Adding regions subtract baseAngle and others add it; e.g. offset 15 with baseAngle 5 gives
     * 10 while adding and 20 otherwise.
     */
    public void setAngleOffset(float angleOffset) {
        if(state == SweepRegionView.RegionState.Adding) {
            this.angleOffset = angleOffset - baseAngle;
        }else{
            this.angleOffset = angleOffset + baseAngle;
        }
    }

    public void setSidePoint(PointF sidePoint) {
        this.sidePoint = sidePoint;
    }

    public void setType(int t) {
        currentType = t;
    }

    /**
     * Uses GONE, which the touch handlers' INVISIBLE checks do not reverse, and switches the label
     * and mop view along with the handles.
     */
    public void setHandlesVisible(boolean b) {
        if(b){
            rotateHandle.setVisibility(View.VISIBLE);
            zoomHandle.setVisibility(View.VISIBLE);
            labelView.setVisibility(View.VISIBLE);
            mopView.setVisibility(View.VISIBLE);
        }else{
            rotateHandle.setVisibility(View.GONE);
            zoomHandle.setVisibility(View.GONE);
            labelView.setVisibility(View.GONE);
            mopView.setVisibility(View.GONE);
        }
    }

    interface RegionCallback{
        /**
         * Receives the current label on each handled DOWN and the new name after a successful
         * rename.
         */
        void onRename(String text);
        /**
         * Called after each handled touch event, whether or not anything moved.
         */
        void onChanged();
        /**
         * Only ever called with true in this class.
         */
        void onDragStateChanged(boolean dragging);
        /**
         * restricted is true when the toggle made the region type 2 and false when it made it type
         * 1; id is param's id.
         */
        void onTypeChanged(boolean restricted, int id);
    }
}
