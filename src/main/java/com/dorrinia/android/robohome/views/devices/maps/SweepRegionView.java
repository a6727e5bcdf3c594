/*
 * Draws the robot map's cleaning and ban regions as four-cornered outlines and lets the user add,
 * edit and remove them. Each region is a SweepRegionHandler wrapping a SweepRegionParamMoshi whose
 * four corners (anchor, side, zoom, rotate) are kept in map coordinates. On every draw and
 * relayout those corners are converted to screen points, and the region's child views (count
 * label, mop icon, rotate and zoom handles) are placed at them. A touch goes to the topmost region
 * it hits. Server data enters through setRegions and matchRegions. Edits leave through
 * getCreateRegions, getUpdateRegions and getDeleteRegions, and applyRegions copies the saved ids
 * back. All handlers share the regionItems list, which is also the lock.
 */
package com.dorrinia.android.robohome.views.devices.maps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;

import com.dorrinia.android.cloudservice.moshi.device.RegionMoshi;
import com.dorrinia.android.mqttservice.messages.SweepRegionParamMoshi;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.DialogHelper;
import com.dorrinia.android.robohome.util.GeometryUtil;
import com.dorrinia.android.robohome.util.LayoutDimens;
import com.dorrinia.android.robohome.util.ResourceUtil;
import com.dorrinia.android.slamwarelite.MapDataCache;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Support draw existing region and selecting new region
 */
public class SweepRegionView extends MapTransformView implements SweepRegionHandler.RegionCallback {

    /**
     * Half the side, in pixels, of the square that addRegion creates. It is static, so
     * setSweepRegionLength on any instance changes it for all of them. With the default 100, a new
     * region spans 200 by 200 pixels around the view centre.
     */
    private static int sweepRegionLength = 100;

    /**
     * The stored mode only ever ends up as None or Adding: setSweepRegionMode runs the Editing or
     * Remove action once and then stores Adding. Touches and most relayouts are ignored while the
     * mode is None.
     */
    enum SweepMode {
        None,
        Editing,
        Adding,
        Remove
    }

    /**
     * setRegions creates handlers as Existing and addRegion creates them as Adding. Deleting
     * handlers are skipped by drawing, hit-testing and counting, and are reported by
     * getDeleteRegions. Changing handlers that have a server id are always reported by
     * getUpdateRegions.
     */
    enum RegionState {
        Existing,
        Changing,
        Adding,
        Deleting
    }

    /**
     * onMessageChanged receives the selected region's label, or an empty string when nothing is
     * selected. onEditStateChanged receives whether a region is being added or dragged.
     */
    public interface SweepRegionViewListener {
        void onEditStateChanged(boolean changing);

        void onMessageChanged(String message);
    }

    //Size of a region's corner icon
    private static int bitmapWidth;
    /**
     * Read from the hollow circle icon in initBitmaps and used as the size of every label, mop and
     * handle view. Each view is centred on its point by subtracting half of this size.
     */
    private static int bitmapHeight;

    private SweepMode mode = SweepMode.None;

    private SweepRegionViewListener listener;
    private Paint strokePaint, invalidStrokePaint;
    private Paint fillPaint, invalidFillPaint;
    /**
     * Also the lock object for every synchronized block in this view.
     */
    private ArrayList<SweepRegionHandler> regionItems;//current drawed regions
    /**
     * Holds the params that matchRegions found in the latest list. The next setRegions copies
     * their numbers back when markPreserveNumbers was called, and clearNumbers empties it.
     */
    private ArrayList<SweepRegionParamMoshi> lastRegionParams;

    /**
     * Degrees of map rotation gathered while a mode is active; used as the angle offset of Adding
     * regions. rotate resets it to 0 while the mode is None.
     */
    private float addingRotation = 0;

    /**
     * The list last passed to setRegions, held by reference so that reapplyRegions can rebuild
     * from it. clearRegions empties this same list object.
     */
    private List<SweepRegionParamMoshi> regionParams;

    /**
     * -1 means no type is selected. onDraw outlines unnumbered type-0 regions only when this is
     * not -1 and a mode is active. Type 0 carries an X-count label and type 2 a mop icon.
     */
    private int sweepRegionType = -1;
    /**
     * Total degrees of map rotation. New Existing handlers receive it, and onDraw uses it as their
     * angle offset.
     */
    private float baseRotation = 0;
    /**
     * One-shot flag set by markPreserveNumbers and cleared at the end of the next setRegions call.
     */
    private boolean preserveNumbers = false;
    /**
     * When true, onDraw outlines every region regardless of its number or the mode, except type 2
     * while mopRegionBanHidden is false.
     */
    private boolean loadingMap = false;
    /**
     * Type-2 regions are outlined, and get their handle visibility set to visible, only while this
     * is true.
     */
    private boolean mopRegionBanHidden = false;

    /**
     * The lists and icon size must exist before any other call, because most methods lock on
     * regionItems.
     */
    public SweepRegionView(Context context, WeakReference<MapDataCache> weakReference) {
        super(context, weakReference);
        initBitmaps();
        initStrokePaints();
        initInvalidPaints();
    }

    /**
     * Also pushes the type into every existing handler. countActiveRegions, generateLabel and
     * onDraw all compare regions against this value.
     */
    public void setSweepRegionType(int type) {
        sweepRegionType = type;
        if (regionItems != null) {
            synchronized (regionItems) {
                for (SweepRegionHandler item : regionItems) {
                    item.setType(sweepRegionType);
                }
            }
        }
    }

    public int getSweepRegionType() {
        return sweepRegionType;
    }

    /**
     * Resets type-0 labels to X0. Then each handler whose original param id matches an entry gets
     * X plus that entry's count; e.g. id 5 with count 2 gives X2. getCreateRegions and
     * getUpdateRegions later turn these label texts back into numbers.
     */
    public void updateCounts(List<RegionMoshi.RegionInfo> list) {
        resetItemLabels();
        synchronized (regionItems) {
            for (int i = 0; i < regionItems.size(); i++) {
                for (int j = 0; j < list.size(); j++) {
                    SweepRegionHandler handler = regionItems.get(i);
                    if (handler.getOriginalParam().id == list.get(j).id) {
                        int count = list.get(j).count;
                        handler.getLabelView().setText("X" + count);
                    }
                }
            }
        }
    }

    /**
     * Must be called before setRegions, which consumes the flag.
     */
    public void markPreserveNumbers() {
        this.preserveNumbers = true;
    }

    /**
     * Counts non-deleting handlers of the current type. addRegion uses the count to cap regions at
     * ten and to choose the next label number.
     */
    public int countActiveRegions() {
        int cnt = 0;
        for (SweepRegionHandler handler : regionItems) {
            if (handler.getState() == RegionState.Deleting)
                continue;
            if (handler.getParam().type == sweepRegionType)
                cnt++;
        }
        return cnt;
    }

    /**
     * Rebuilds handlers from a server list while keeping unsaved Adding ones. Each region arrives
     * as Existing with hidden handles. Its corners in points[0..3] are converted to screen points
     * through the current layout offset.
     */
    public void setRegions(List<SweepRegionParamMoshi> regions) {
        regionParams = regions;

        //Clean existing regions
        ArrayList<SweepRegionHandler> list = new ArrayList<>();
        // Snapshot first, so that removals do not modify the list being iterated, which would
        // throw ConcurrentModificationException.
        synchronized (regionItems) {
            for (SweepRegionHandler handler : regionItems) {
                list.add(handler);
            }
        }

        for (SweepRegionHandler item : list) {
            // Adding regions are local edits that survive the refresh. Every other handler loses
            // its child views and its list entry.
            if (item.getState() != RegionState.Adding) {
                synchronized (regionItems) {
                    removeView(item.getLabelView());
                    removeView(item.getMopView());
                    removeView(item.getRotateHandle());
                    removeView(item.getZoomHandle());
                    regionItems.remove(item);
                }
            }
        }

        //add regionItems
        PointF offset = getLayoutOffsetF();
        for (SweepRegionParamMoshi regionParam : regions) {
            SweepRegionHandler item = new SweepRegionHandler(getContext(), new WeakReference<>(this),
                    regionParam, RegionState.Existing, baseRotation, sweepRegionType, regionParam.type, this);

            //corner coordinates
            PointF anchorCoord = new PointF(regionParam.getPoints()[0]);
            PointF sideCoord = new PointF(regionParam.getPoints()[1]);
            PointF zoomCoord = new PointF(regionParam.getPoints()[2]);
            PointF rotateCoord = new PointF(regionParam.getPoints()[3]);

            PointF anchorPoint = coordinateToScreenWithOffsetF(anchorCoord, offset);
            PointF sidePoint = coordinateToScreenWithOffsetF(sideCoord, offset);
            PointF zoomPoint = coordinateToScreenWithOffsetF(zoomCoord, offset);
            PointF rotatePoint = coordinateToScreenWithOffsetF(rotateCoord, offset);

            item.setAnchorPoint(anchorPoint);
            item.setSidePoint(sidePoint);
            item.setZoomPoint(zoomPoint);
            item.setRotatePoint(rotatePoint);

            item.updateAngle();

            item.getRotateHandle().setVisibility(INVISIBLE);
            item.getZoomHandle().setVisibility(INVISIBLE);

            synchronized (regionItems) {
                regionItems.add(item);
            }

            // A region matching a remembered param in type, label, rad and all eight corner
            // coordinates takes that param's number. Each remembered entry tested before the match
            // sets the number to 0. With no remembered entries, the number stays as the server
            // sent it.
            if (preserveNumbers) {
                SweepRegionParamMoshi param = item.getParam();
                for (SweepRegionParamMoshi p : lastRegionParams) {
                    if (p.type == param.type &&
                            p.label.equals(param.label) &&
                            p.rad == param.rad &&
                            p.points != null && param.points != null &&
                            p.points[0].getX() == param.points[0].getX() &&
                            p.points[0].getY() == param.points[0].getY() &&
                            p.points[1].getX() == param.points[1].getX() &&
                            p.points[1].getY() == param.points[1].getY() &&
                            p.points[2].getX() == param.points[2].getX() &&
                            p.points[2].getY() == param.points[2].getY() &&
                            p.points[3].getX() == param.points[3].getX() &&
                            p.points[3].getY() == param.points[3].getY()) {
                        int number = p.number;
                        param.setNumber(number);
                        break;
                    } else {
                        param.setNumber(0);
                    }
                }
            }
        }

        // The flag applies to this one call only.
        preserveNumbers = false;

        if (listener != null) {
            listener.onMessageChanged("");
            listener.onEditStateChanged(false);
        }

        // Re-adds the child views removed above, at positions derived from the new corners.
        applyMode(mode);
        invalidate();
    }

    /**
     * Empties the list last given to setRegions and drops every handler and child view, including
     * unsaved Adding ones, so reapplyRegions has nothing to rebuild afterwards.
     */
    public void clearRegions() {
        if (null != regionParams)
            regionParams.clear();

        if (null != regionItems) {
            for (SweepRegionHandler item : regionItems) {
                removeView(item.getLabelView());
                removeView(item.getMopView());
                removeView(item.getRotateHandle());
                removeView(item.getZoomHandle());
            }

            regionItems.clear();
        }

        invalidate();
    }

    /**
     * Sets every handler locked; deselectAllItems clears it again.
     */
    public void selectAllItems() {
        synchronized (regionItems) {
            for (SweepRegionHandler item : regionItems) {
                item.setLocked(true);
            }
        }
    }

    /**
     * New regions are non-deleting handlers without a server id (-1).
     */
    public List<SweepRegionParamMoshi> getCreateRegions() {
        List<SweepRegionParamMoshi> retRegions = new ArrayList<>();
        for (SweepRegionHandler item : regionItems) {
            if (item.getState() != RegionState.Deleting
                    && (item.getParam().getId() == -1)) {

                // The number is read back from the label text: containing 0 gives 0, else
                // containing 1 gives 1, else 2. So X0, X1 and X3 map to 0, 1 and 2.
                if (item.getLabelView().getText().toString().contains("0")) {
                    item.getParam().setNumber(0);
                } else if (item.getLabelView().getText().toString().contains("1")) {
                    item.getParam().setNumber(1);
                } else {
                    item.getParam().setNumber(2);
                }
                retRegions.add(item.getParam());
            }
        }
        return retRegions;
    }

    /**
     * Only regions the server already has (id not -1) need a delete request.
     */
    public List<SweepRegionParamMoshi> getDeleteRegions() {
        List<SweepRegionParamMoshi> retRegions = new ArrayList<>();
        for (SweepRegionHandler item : regionItems) {
            if (item.getState() == RegionState.Deleting
                    && (item.getParam().getId() != -1)) {
                retRegions.add(item.getParam());
            }
        }
        return retRegions;
    }

    public SweepMode getSweepMode() {
        return mode;
    }

    /**
     * Reports saved, non-deleting regions that are Changing, whose number differs from the
     * original, or whose original number is 0. For example, an untouched region with original
     * number 2 and current number 2 is skipped.
     */
    public List<SweepRegionParamMoshi> getUpdateRegions() {
        List<SweepRegionParamMoshi> retRegions = new ArrayList<>();
        for (SweepRegionHandler item : regionItems) {
            if (item.getState() == RegionState.Deleting
                    || (item.getParam().getId() == -1)) {
                continue;
            }

            if (!(item.getState() == RegionState.Changing
                    || item.getOriginalParam().number != item.getParam().number)
                    && item.getOriginalParam().number != 0) continue;

            // For cleaning regions, the number is first re-read from the label text, the same way
            // as in getCreateRegions.
            if (sweepRegionType == 0) {
                if (item.getLabelView().getText().toString().contains("0")){
                    item.getParam().setNumber(0);
                }else if (item.getLabelView().getText().toString().contains("1")){
                    item.getParam().setNumber(1);
                }else {
                    item.getParam().setNumber(2);
                }
            }

            retRegions.add(item.getParam());
        }
        return retRegions;
    }

    /**
     * Only handlers created with type 0 carry count labels; the others keep their text.
     */
    public void resetItemLabels() {
        synchronized (regionItems) {
            for (int i = 0; i < regionItems.size(); i++) {
                SweepRegionHandler handler = regionItems.get(i);
                if (handler.getInitialType() == 0)
                    handler.getLabelView().setText("X0");
            }

        }
    }

    /**
     * Afterwards, every saved region has original number 0 and so is reported by getUpdateRegions.
     * A later preserved setRegions has nothing to copy from.
     */
    public void clearNumbers() {
        if (regionItems != null) {
            synchronized (regionItems) {
                for (SweepRegionHandler item : regionItems) {
                    item.getParam().setNumber(0);
                    item.getOriginalParam().setNumber(0);
                }
                lastRegionParams.clear();
            }
            applyMode(mode);
            invalidate();
        }
    }

    /**
     * Ignored in None mode, where setSweepRegionMode has already removed the child views.
     */
    public void refreshLayout() {
        if (mode == SweepMode.None) return;
        applyMode(mode);
    }

    public void deselectAllItems() {
        synchronized (regionItems) {
            for (SweepRegionHandler item : regionItems) {
                item.setLocked(false);
            }
        }
    }

    /**
     * Rebuilds from the stored list, dropping any handler that is not Adding.
     */
    public void reapplyRegions() {
        if (regionParams != null)
            setRegions(regionParams);
    }

    /**
     * Recomputes each region's screen corners every frame, so the outlines and handles follow the
     * current map-to-screen transform. It stores the corners in the handler for hit-testing and
     * distance sorting, positions the child views, and then outlines the region.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        PointF offset;
        //lay out handles and draw regions
        synchronized (regionItems){
            // The offset is read once per frame, inside the lock, and shared by all regions.
            offset = getLayoutOffsetF();
            for (SweepRegionHandler item : regionItems) {
                if (item.getState() == RegionState.Deleting) continue;

                //corner coordinates
                SweepRegionParamMoshi regionParam = item.getParam();
                PointF anchorCoord = new PointF(regionParam.getPoints()[0]);
                PointF sideCoord = new PointF(regionParam.getPoints()[1]);
                PointF zoomCoord = new PointF(regionParam.getPoints()[2]);
                PointF rotateCoord = new PointF(regionParam.getPoints()[3]);

                PointF anchorPoint = coordinateToScreenWithOffsetF(anchorCoord, offset);
                PointF sidePoint = coordinateToScreenWithOffsetF(sideCoord, offset);
                PointF zoomPoint = coordinateToScreenWithOffsetF(zoomCoord, offset);
                PointF rotatePoint = coordinateToScreenWithOffsetF(rotateCoord, offset);

                item.setAnchorPoint(anchorPoint);
                item.setSidePoint(sidePoint);
                item.setZoomPoint(zoomPoint);
                item.setRotatePoint(rotatePoint);

                // Unsaved regions use the rotation gathered since editing began; saved ones use
                // the whole map rotation.
                if (item.getState() == RegionState.Adding)
                    item.setAngleOffset(addingRotation);
                else
                    item.setAngleOffset(baseRotation);

                // Half of the icon size, subtracted so that each view is centred on its point.
                int w = SweepRegionView.bitmapWidth / 2;
                int h = SweepRegionView.bitmapHeight / 2;

                // Type-2 handlers get mopRegionBanHidden as their handle visibility on every
                // frame.
                if (item.getParam().type == 2) {
                    item.setHandlesVisible(mopRegionBanHidden);
                }

                // The count label is centred on the midpoint of the anchor–zoom diagonal. For
                // example, corners (100,100) and (300,300) centre it at (200,200), with its
                // top-left at (200−w, 200−h).
                if (item.getParam().type == 0 && item.getParam().type == sweepRegionType) {
                    PointF labelPoint = new PointF((anchorPoint.getX() + zoomPoint.getX()) / 2,
                            (anchorPoint.getY() + zoomPoint.getY()) / 2);
                    item.getLabelView().layout(0, 0, SweepRegionView.bitmapWidth, SweepRegionView.bitmapHeight);
                    item.getLabelView().setX(labelPoint.getX() - w);
                    item.getLabelView().setY(labelPoint.getY() - h);
                }

                // The mop icon is centred the same way for type-2 regions.
                if (item.getParam().type == 2) {
                    PointF labelPoint = new PointF((anchorPoint.getX() + zoomPoint.getX()) / 2,
                            (anchorPoint.getY() + zoomPoint.getY()) / 2);
                    item.getMopView().layout(0, 0, bitmapWidth, bitmapHeight);
                    item.getMopView().setX(labelPoint.getX() - w);
                    item.getMopView().setY(labelPoint.getY() - h);
                }

                // The rotate handle is centred on the rotate corner and the zoom handle on the
                // zoom corner.
                item.getRotateHandle().layout(0, 0, SweepRegionView.bitmapWidth, SweepRegionView.bitmapHeight);
                item.getRotateHandle().setX(rotatePoint.getX() - w);
                item.getRotateHandle().setY(rotatePoint.getY() - h);

                item.getZoomHandle().layout(0, 0, SweepRegionView.bitmapWidth, SweepRegionView.bitmapHeight);
                item.getZoomHandle().setX(zoomPoint.getX() - w);
                item.getZoomHandle().setY(zoomPoint.getY() - h);
                //draw region outline
                if (loadingMap) {
                    // While the map is loading, type 2 is outlined only when mopRegionBanHidden is
                    // true, and every other type always.
                    if (item.getParam().type == 2) {
                        if (mopRegionBanHidden) {
                            Path path = new Path();
                            // Traces anchor, rotate, zoom, side and back to anchor. For a region
                            // from addRegion this is upper-left, upper-right, lower-right,
                            // lower-left, so the outline does not cross itself.
                            path.moveTo(anchorPoint.getX(), anchorPoint.getY());
                            path.lineTo(rotatePoint.getX(), rotatePoint.getY());
                            path.lineTo(zoomPoint.getX(), zoomPoint.getY());
                            path.lineTo(sidePoint.getX(), sidePoint.getY());

                            path.lineTo(anchorPoint.getX(), anchorPoint.getY());
                            // Type 0 uses the theme colour; every other type uses red. The stroke
                            // and fill are drawn over the same path.
                            canvas.drawPath(path, regionParam.type == 0 ? strokePaint : invalidStrokePaint);
                            canvas.drawPath(path, regionParam.type == 0 ? fillPaint : invalidFillPaint);
                        }
                    } else {
                        Path path = new Path();
                        path.moveTo(anchorPoint.getX(), anchorPoint.getY());
                        path.lineTo(rotatePoint.getX(), rotatePoint.getY());
                        path.lineTo(zoomPoint.getX(), zoomPoint.getY());
                        path.lineTo(sidePoint.getX(), sidePoint.getY());

                        path.lineTo(anchorPoint.getX(), anchorPoint.getY());
                        canvas.drawPath(path, regionParam.type == 0 ? strokePaint : invalidStrokePaint);
                        canvas.drawPath(path, regionParam.type == 0 ? fillPaint : invalidFillPaint);
                    }
                } else {
                    // Otherwise, types 1 and 2 are always candidates. A type-0 region is drawn
                    // only when the current type is neither 1 nor 2, and it either has a number
                    // above 0 or a type is selected with a mode active. For example, type -1 in
                    // None mode hides unnumbered cleaning regions.
                    if (item.getParam().type == 2 || item.getParam().type == 1
                            || ((sweepRegionType != 2 && sweepRegionType != 1) && item.getParam().type == 0
                            && (item.getParam().number > 0 || (sweepRegionType != -1
                            && mode != SweepMode.None)))) {
                        // Type-2 regions still need mopRegionBanHidden to be true.
                        if (!(item.getParam().type == 2 && !mopRegionBanHidden)) {
                            Path path = new Path();
                            path.moveTo(anchorPoint.getX(), anchorPoint.getY());
                            path.lineTo(rotatePoint.getX(), rotatePoint.getY());
                            path.lineTo(zoomPoint.getX(), zoomPoint.getY());
                            path.lineTo(sidePoint.getX(), sidePoint.getY());

                            path.lineTo(anchorPoint.getX(), anchorPoint.getY());
                            canvas.drawPath(path, regionParam.type == 0 ? strokePaint : invalidStrokePaint);
                            canvas.drawPath(path, regionParam.type == 0 ? fillPaint : invalidFillPaint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returning false in None mode lets touches fall through. Only ACTION_DOWN is hit-tested;
     * every other action goes to the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == SweepMode.None) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (null == regionItems || regionItems.size() == 0) break;
                SweepRegionHandler touched = null;
                // Walks from the last-added handler backwards, so the topmost region wins where
                // regions overlap. Only the first hit is kept.
                for (int i = regionItems.size() - 1; i >= 0; i--) {
                    SweepRegionHandler item = regionItems.get(i);
                    if (item.getState() == RegionState.Deleting) continue;
                    float x = event.getX();
                    float y = event.getY();
                    PointF pos = new PointF(x, y);
                    PointF anchorPoint = item.getAnchorPoint();
                    PointF sidePoint = item.getSidePoint();
                    PointF zoomPoint = item.getZoomPoint();
                    PointF rotatePoint = item.getRotatePoint();

                    //anchor must be the first.
                    PointF[] tmp = new PointF[]{anchorPoint, sidePoint, zoomPoint, rotatePoint};
                    if (null == touched && GeometryUtil.isPointInQuad(pos, tmp[0], tmp[1], tmp[2], tmp[3])) {
                        // Once set as the touch listener, the handler receives the rest of the
                        // gesture from View.dispatchTouchEvent before onTouchEvent runs.
                        this.setOnTouchListener(item);
                        touched = item;
                    }
                }
                if (null != touched) {
                    // The down event itself is passed on by hand, because the listener was set
                    // during its dispatch.
                    return touched.onTouch(this, event);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setIfLoadMap(boolean ifloadingMap) {
        this.loadingMap = ifloadingMap;
    }

    /**
     * Redraws at once, since both outline and handle visibility of type-2 regions depend on this
     * flag.
     */
    public void setMopRegionBanHidden(boolean b) {
        mopRegionBanHidden = b;
        invalidate();
    }

    /**
     * set unit's length.
     *
     * @param lengthPixels Length of the unit in pixels
     */
    public void setSweepRegionLength(int lengthPixels) {
        sweepRegionLength = lengthPixels;
    }

    /**
     * Adding re-lays out the child views. Editing opens rename dialogs and Remove removes the
     * selected region's views; both then store Adding, so editing stays active. None removes every
     * child view and forgets all handlers.
     */
    public void setSweepRegionMode(SweepRegionView.SweepMode mode) {
        if (this.mode == mode) return;
        if (mode == SweepRegionView.SweepMode.Adding) {
            applyMode(mode);
        }
        if (mode == SweepRegionView.SweepMode.Editing) {
            handleEditing(mode);
            mode = SweepRegionView.SweepMode.Adding;
        }
        if (mode == SweepRegionView.SweepMode.Remove) {
            handleRemove(mode);
            mode = SweepRegionView.SweepMode.Adding;
        }
        if (mode == SweepRegionView.SweepMode.None) {
            removeItemViews();
            regionItems.clear();
        }
        this.mode = mode;
        invalidate();
    }

    /**
     * Selected means the zoom handle is visible. Only the first such non-deleting region is
     * handled, and then the listener is told that nothing is selected. Does nothing unless called
     * with Remove.
     */
    private void handleRemove(SweepRegionView.SweepMode mode) {
        switch (mode) {
            case Remove:
                synchronized (regionItems) {
                    for (SweepRegionHandler item : regionItems) {
                        if (item.getState() != RegionState.Deleting && item.getZoomHandle().getVisibility() == VISIBLE) {
                            item.removeViews();
                            if (null != listener) {
                                listener.onMessageChanged("");
                                listener.onEditStateChanged(false);
                            }
                            break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Gathers the labels of all non-deleting regions and passes them to the rename dialog of each
     * selected region (zoom handle visible).
     */
    private void handleEditing(SweepRegionView.SweepMode mode) {
        switch (mode) {
            case Editing:
                synchronized (regionItems) {
                    List<String> labels = new ArrayList<>();
                    //Collect list of existing label names
                    for (SweepRegionHandler item : regionItems) {
                        if (item.getState() == RegionState.Deleting) continue;
                        labels.add(item.getParam().label);
                    }

                    //Show rename dialog
                    for (SweepRegionHandler item : regionItems) {
                        if (item.getState() == RegionState.Deleting) continue;
                        if (item.getZoomHandle().getVisibility() == VISIBLE) {
                            item.showRenameDialog(getContext(), labels);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Holds a single listener, which may be null; every notification checks it first.
     */
    public void setmSweepRegionViewListener(SweepRegionView.SweepRegionViewListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the number of each matching region in the list onto the drawn regions
     * and remembers the matched ones.
     *
     * @param regionParams regions to match against
     */
    public void matchRegions(List<SweepRegionParamMoshi> regionParams) {
        // A match needs equal type, label, rad and all eight corner coordinates. The first match
        // copies its number and records the param; each non-matching entry scanned before it sets
        // the number to 0 and drops the param. With an empty list, numbers are left unchanged.
        synchronized (regionItems) {
            lastRegionParams.clear();
            for (SweepRegionHandler item : regionItems) {
                SweepRegionParamMoshi param = item.getParam();

                for (SweepRegionParamMoshi p : regionParams) {
                    if (p.type == param.type &&
                            p.label.equals(param.label) &&
                            p.rad == param.rad &&
                            p.points != null && param.points != null &&
                            p.points[0].getX() == param.points[0].getX() &&
                            p.points[0].getY() == param.points[0].getY() &&
                            p.points[1].getX() == param.points[1].getX() &&
                            p.points[1].getY() == param.points[1].getY() &&
                            p.points[2].getX() == param.points[2].getX() &&
                            p.points[2].getY() == param.points[2].getY() &&
                            p.points[3].getX() == param.points[3].getX() &&
                            p.points[3].getY() == param.points[3].getY()) {
                        int number = p.number;
                        param.setNumber(number);
                        lastRegionParams.add(param);
                        break;
                    } else {
                        param.setNumber(0);
                        lastRegionParams.remove(param);
                    }
                }
            }
        }
        applyMode(mode);
        invalidate();
    }

    /**
     * Orders handlers by the first differing corner coordinate, in the order p0.x, p0.y, p1.x
     * through p3.y. For example, equal p0.x with p0.y values 5 and 8 puts the 5 first. It uses the
     * same key as sortRegionParams, so applyRegions can pair the two lists by index.
     */
    public void sortItems(List<SweepRegionHandler> regionItems) {
        Collections.sort(regionItems, new Comparator<SweepRegionHandler>() {
            @Override
            public int compare(SweepRegionHandler updateRegEntity, SweepRegionHandler updateRegEntity2) {
                SweepRegionParamMoshi reg_a = updateRegEntity.getParam();
                SweepRegionParamMoshi reg_b = updateRegEntity2.getParam();
                float compareA = 0;
                float compareB = 0;
                if (reg_a.points[0].getX() != reg_b.points[0].getX()) {
                    compareA = reg_a.points[0].getX();
                    compareB = reg_b.points[0].getX();
                } else if (reg_a.points[0].getY() != reg_b.points[0].getY()) {
                    compareA = reg_a.points[0].getY();
                    compareB = reg_b.points[0].getY();
                } else if (reg_a.points[1].getX() != reg_b.points[1].getX()) {
                    compareA = reg_a.points[1].getX();
                    compareB = reg_b.points[1].getX();
                } else if (reg_a.points[1].getY() != reg_b.points[1].getY()) {
                    compareA = reg_a.points[1].getY();
                    compareB = reg_b.points[1].getY();
                } else if (reg_a.points[2].getX() != reg_b.points[2].getX()) {
                    compareA = reg_a.points[2].getX();
                    compareB = reg_b.points[2].getX();
                } else if (reg_a.points[2].getY() != reg_b.points[2].getY()) {
                    compareA = reg_a.points[2].getY();
                    compareB = reg_b.points[2].getY();
                } else if (reg_a.points[3].getX() != reg_b.points[3].getX()) {
                    compareA = reg_a.points[3].getX();
                    compareB = reg_b.points[3].getX();
                } else if (reg_a.points[3].getY() != reg_b.points[3].getY()) {
                    compareA = reg_a.points[3].getY();
                    compareB = reg_b.points[3].getY();
                }

                if (compareA < compareB) {
                    return -1;
                } else if (compareA > compareB) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Returns the numbered, non-deleting cleaning regions (type 0) in visiting order. Starting
     * from pos, each step takes the nearest unvisited region centre, using the screen corners
     * stored by the last draw. A single region is returned as is, and an empty list when none
     * qualify.
     */
    public List<SweepRegionParamMoshi> unrotateFromCenter(PointF pos) {
        List<SweepRegionHandler> nonDeletingSweepRegions = new ArrayList<>();
        List<SweepRegionHandler> sortedRegions = new ArrayList<>();
        List<SweepRegionParamMoshi> sortedRegionParams = new ArrayList<>();
        for (SweepRegionHandler item : regionItems) {
            if (item.getParam().type == 0 && item.getState() != RegionState.Deleting && item.getParam().number > 0) {
                nonDeletingSweepRegions.add(item);
            }
        }
        if (nonDeletingSweepRegions.size() > 1) {
            sortByDistance(pos, nonDeletingSweepRegions, sortedRegions);
            nonDeletingSweepRegions = sortedRegions;
        }
        for (SweepRegionHandler region : nonDeletingSweepRegions) {
            if(region.getParam().number>0){
                sortedRegionParams.add(region.getParam());
            }
        }
        return sortedRegionParams;
    }

    /**
     * Same coordinate ordering as sortItems, applied to the params from the server.
     */
    public void sortRegionParams(List<SweepRegionParamMoshi> regionParams) {
        Collections.sort(regionParams, new Comparator<SweepRegionParamMoshi>() {
            @Override
            public int compare(SweepRegionParamMoshi regionParam, SweepRegionParamMoshi regionParam1) {
                float compareA = 0;
                float compareB = 0;

                if (regionParam.points[0].getX() != regionParam1.points[0].getX()) {
                    compareA = regionParam.points[0].getX();
                    compareB = regionParam1.points[0].getX();
                } else if (regionParam.points[0].getY() != regionParam1.points[0].getY()) {
                    compareA = regionParam.points[0].getY();
                    compareB = regionParam1.points[0].getY();
                } else if (regionParam.points[1].getX() != regionParam1.points[1].getX()) {
                    compareA = regionParam.points[1].getX();
                    compareB = regionParam1.points[1].getX();
                } else if (regionParam.points[1].getY() != regionParam1.points[1].getY()) {
                    compareA = regionParam.points[1].getY();
                    compareB = regionParam1.points[1].getY();
                } else if (regionParam.points[2].getX() != regionParam1.points[2].getX()) {
                    compareA = regionParam.points[2].getX();
                    compareB = regionParam1.points[2].getX();
                } else if (regionParam.points[2].getY() != regionParam1.points[2].getY()) {
                    compareA = regionParam.points[2].getY();
                    compareB = regionParam1.points[2].getY();
                } else if (regionParam.points[3].getX() != regionParam1.points[3].getX()) {
                    compareA = regionParam.points[3].getX();
                    compareB = regionParam1.points[3].getX();
                } else if (regionParam.points[3].getY() != regionParam1.points[3].getY()) {
                    compareA = regionParam.points[3].getY();
                    compareB = regionParam1.points[3].getY();
                }
                if (compareA < compareB) {
                    return -1;
                } else if (compareA > compareB) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

    }

    public int getType() {
        return sweepRegionType;
    }

    /**
     * Refuses once ten regions of the current type exist (10 > 9) and shows the cleaning or ban
     * message. Otherwise it builds a square 2 × sweepRegionLength pixels wide around the view
     * centre; e.g. a 1000×800 view with length 100 gives corners (400,300) to (600,500). The
     * corners are converted to map coordinates.
     */
    public void addRegion() {
        int number = countActiveRegions();
        //should not contain more than 10 regions.
        if (number > 9) {
            int messageDialogResourese = R.string.sweep_region_create;
            if (sweepRegionType != 0) {
                messageDialogResourese = R.string.sweep_region_ban_create;
            }
            DialogHelper.showMessageDialog((Activity) getContext(), messageDialogResourese);
            return;
        }
        int x = (getWidth() / 2);
        int y = (getHeight() / 2);

        PointF offset = getLayoutOffsetF();
        PointF uL = new PointF(x - SweepRegionView.sweepRegionLength, y - SweepRegionView.sweepRegionLength);
        PointF uR = new PointF(x + SweepRegionView.sweepRegionLength, y - SweepRegionView.sweepRegionLength);
        PointF bL = new PointF(x - SweepRegionView.sweepRegionLength, y + SweepRegionView.sweepRegionLength);
        PointF bR = new PointF(x + SweepRegionView.sweepRegionLength, y + SweepRegionView.sweepRegionLength);

        PointF uLCoord = screenToCoordinateF(uL, offset);
        PointF bLCoord = screenToCoordinateF(bL, offset);
        PointF bRCoord = screenToCoordinateF(bR, offset);
        PointF uRCoord = screenToCoordinateF(uR, offset);
        SweepRegionParamMoshi regionParams = new SweepRegionParamMoshi(uLCoord, bLCoord, bRCoord, uRCoord,sweepRegionType);

        // Next free label number after the current count, skipping names already in use.
        regionParams.label = generateLabel(number + 1);

        SweepRegionHandler newItem = new SweepRegionHandler(getContext(), new WeakReference<>(this), regionParams,
                RegionState.Adding, addingRotation, sweepRegionType, sweepRegionType, this);
        newItem.setAnchorPoint(uL);
        newItem.setSidePoint(bL);
        newItem.setZoomPoint(bR);
        newItem.setRotatePoint(uR);

        // These placements use map coordinates; applyMode at the end repositions every view from
        // screen points.
        if (newItem.getParam().type == 0) {
            PointF labelPoint = new PointF((uLCoord.getX() + bRCoord.getX()) / 2,
                    (uLCoord.getY() + bRCoord.getY()) / 2);
            newItem.getLabelView().layout(0, 0, bitmapWidth, bitmapHeight);
            newItem.getLabelView().setX(labelPoint.getX() - bitmapWidth / 2);
            newItem.getLabelView().setY(labelPoint.getY() - bitmapHeight / 2);
            addView(newItem.getLabelView());
        }

        if (newItem.getParam().type == 2) {
            PointF labelPoint = new PointF((uLCoord.getX() + bRCoord.getX()) / 2,
                    (uLCoord.getY() + bRCoord.getY()) / 2);
            newItem.getMopView().layout(0, 0, bitmapWidth, bitmapHeight);
            newItem.getMopView().setX(labelPoint.getX() - bitmapWidth / 2);
            newItem.getMopView().setY(labelPoint.getY() - bitmapHeight / 2);
            addView(newItem.getMopView());
        }

        newItem.getRotateHandle().layout(0, 0, bitmapWidth, bitmapHeight);
        newItem.getRotateHandle().setX(uRCoord.getX() - bitmapWidth / 2);
        newItem.getRotateHandle().setY(uRCoord.getY() - bitmapHeight / 2);

        newItem.getZoomHandle().layout(0, 0, bitmapWidth, bitmapHeight);
        newItem.getZoomHandle().setX(bRCoord.getX() - bitmapWidth / 2);
        newItem.getZoomHandle().setY(bRCoord.getY() - bitmapHeight / 2);

        addView(newItem.getRotateHandle());
        addView(newItem.getZoomHandle());

        // Hides the rotate and zoom handles of every other region that shows any of its views, so
        // only the new region's handles remain visible.
        if (null != regionItems && regionItems.size() != 0) {
            //Unactivate existing item
            for (SweepRegionHandler item : regionItems) {
                if (item.getRotateHandle().getVisibility() != VISIBLE && item.getZoomHandle().getVisibility() != VISIBLE
                        &&item.getMopView().getVisibility() !=VISIBLE && item.getLabelView().getVisibility() != VISIBLE) continue;
                item.getRotateHandle().setVisibility(INVISIBLE);
                item.getZoomHandle().setVisibility(INVISIBLE);
            }
        }

        if (null != listener) {
            listener.onMessageChanged(newItem.getParam().getLabel());
            listener.onEditStateChanged(true);
        }

        synchronized (regionItems) {
            regionItems.add(newItem);
        }
        // The new region receives touches until an ACTION_DOWN on another region replaces the
        // listener.
        setOnTouchListener(newItem);
        applyMode(mode);
    }

    /**
     * Formats the cleaning or ban name with the number. If a non-deleting region of the current
     * type already has that exact label, it tries the next number recursively. For example, with
     * names 1 and 3 taken and a count of 2, 3 is tried, rejected, and 4 is returned.
     */
    public String generateLabel(int number) {
        String label;
        if (sweepRegionType == 0) {
            label = String.format(ResourceUtil.getString(R.string.activity_region_name), number);
        } else {
            label = String.format(ResourceUtil.getString(R.string.activity_region_ban_name), number);
        }

        for (SweepRegionHandler item : regionItems) {
            if (item.getState() == RegionState.Deleting) continue;
            if (item.getParam().type == sweepRegionType) {
                if (item.getParam().label.equals(label)) {
                    return generateLabel(number + 1);
                }
            }
        }
        return label;
    }

    /**
     * The angle arrives in radians and is added in degrees, so π/2 adds 90. Map rotation always
     * accumulates; the adding rotation accumulates only while a mode is active and is reset to 0
     * otherwise.
     */
    public void rotate(float angle) {
        baseRotation += (float) Math.toDegrees(angle);
        if (mode == SweepMode.None) {
            addingRotation = 0;
            return;
        }

        addingRotation += (float) Math.toDegrees(angle);
        applyMode(mode);
    }

    /**
     * Called with the saved list from the server. Drops Deleting handlers, then, if the counts
     * match, sorts both lists by corners and pairs them by index. Each handler gets the server id
     * and each server param gets the local number. Returns false on null input, before any
     * removal, or when the counts differ, after removal.
     */
    public boolean applyRegions(List<SweepRegionParamMoshi> newRegions) {
        if (newRegions == null || regionItems == null)
            return false;

        List<SweepRegionHandler> deleted = new ArrayList<>();
        for (SweepRegionHandler regionHandler : regionItems) {
            if (regionHandler.getState() == RegionState.Deleting)
                deleted.add(regionHandler);
        }
        regionItems.removeAll(deleted);
        if (newRegions.size() != regionItems.size())
            return false;

        sortRegionParams(newRegions);
        sortItems(regionItems);

        for (int i = 0; i < newRegions.size(); i++) {
            regionItems.get(i).getParam().id = newRegions.get(i).id;
            regionItems.get(i).getOriginalParam().id = newRegions.get(i).id;
            newRegions.get(i).number = regionItems.get(i).getParam().number;
        }

        return true;
    }

    /**
     * True when there is no non-deleting cleaning region, or when none of them has a number above
     * 0. For example, numbers 0, 2, 0 give false.
     */
    public boolean isMissingNumbers() {
        int totalCnt = 0;
        int ok = 0;
        for (SweepRegionHandler item : regionItems) {
            if (item.getParam().type != 0 || item.getState() == RegionState.Deleting)
                continue;
            totalCnt++;
            if (item.getParam().number > 0)
                ok++;
        }
        return totalCnt == 0 || ok == 0;
    }

    /**
     * Builds a greedy nearest-neighbour chain. It sorts the remaining handlers by distance from
     * currentPoint to each centre (the midpoint of anchor and zoom), moves the closest into
     * sortedRegions, and recurses from that centre until pointList is empty. Centres at x 10, 50,
     * 20 from x 0 give 10, 20, 50. An empty list makes remove(0) throw.
     */
    private List<SweepRegionHandler> sortByDistance(PointF currentPoint, List<SweepRegionHandler> pointList, List<SweepRegionHandler> sortedRegions) {
        Collections.sort(pointList, new Comparator<SweepRegionHandler>() {
            @Override
            public int compare(SweepRegionHandler p1, SweepRegionHandler p2) {
                PointF cp1 = new PointF((p1.getAnchorPoint().getX() + p1.getZoomPoint().getX()) / 2, (p1.getAnchorPoint().getY() + p1.getZoomPoint().getY()) / 2);
                PointF cp2 = new PointF((p2.getAnchorPoint().getX() + p2.getZoomPoint().getX()) / 2, (p2.getAnchorPoint().getY() + p2.getZoomPoint().getY()) / 2);
                float d1 = (float) Math.sqrt(Math.pow(cp1.getX() - currentPoint.getX(), 2) + Math.pow(cp1.getY() - currentPoint.getY(), 2));
                float d2 = (float) Math.sqrt(Math.pow(cp2.getX() - currentPoint.getX(), 2) + Math.pow(cp2.getY() - currentPoint.getY(), 2));
                if (d1 < d2) {
                    return -1;
                } else if (d1 > d2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        SweepRegionHandler item = pointList.remove(0);
        sortedRegions.add(item);
        if(pointList.size()<=0) return pointList;
        else return sortByDistance(new PointF((item.getAnchorPoint().getX() + item.getZoomPoint().getX()) / 2, (item.getAnchorPoint().getY() + item.getZoomPoint().getY()) / 2), pointList, sortedRegions);
    }

    /**
     * Detaches and re-adds each non-deleting region's handles, plus the label for type-0 regions
     * of the current type and the mop icon for type 2, at positions from the current corners.
     * Removing first matters because addView throws for a child that already has a parent. Unlike
     * onDraw, it does not store the screen corners in the handler.
     */
    private void applyMode(SweepRegionView.SweepMode mode) {
        PointF offset;
        //lay out and re-add the handles of each region
        synchronized (regionItems) {
            offset = getLayoutOffsetF();
            for (SweepRegionHandler item : regionItems) {
                if (item.getState() == RegionState.Deleting) continue;

                //corner coordinates
                SweepRegionParamMoshi regionParam = item.getParam();
                PointF anchorCoord = new PointF(regionParam.getPoints()[0]);
                PointF sideCoord = new PointF(regionParam.getPoints()[1]);
                PointF zoomCoord = new PointF(regionParam.getPoints()[2]);
                PointF rotateCoord = new PointF(regionParam.getPoints()[3]);

                PointF anchorPoint = coordinateToScreenWithOffsetF(anchorCoord, offset);
                coordinateToScreenWithOffsetF(sideCoord, offset);
                PointF zoomPoint = coordinateToScreenWithOffsetF(zoomCoord, offset);
                PointF rotatePoint = coordinateToScreenWithOffsetF(rotateCoord, offset);

                int w = SweepRegionView.bitmapWidth / 2;
                int h = SweepRegionView.bitmapHeight / 2;

                removeView(item.getRotateHandle());
                removeView(item.getZoomHandle());
                if (item.getParam().type == 0 && item.getParam().type == sweepRegionType) {
                    removeView(item.getLabelView());
                    PointF labelPoint = new PointF((anchorPoint.getX() + zoomPoint.getX()) / 2,
                            (anchorPoint.getY() + zoomPoint.getY()) / 2);
                    item.getLabelView().layout(0, 0, bitmapWidth, bitmapHeight);
                    item.getLabelView().setX(labelPoint.getX() - w);
                    item.getLabelView().setY(labelPoint.getY() - h);
                    addView(item.getLabelView());
                }

                if (item.getParam().type == 2) {
                    removeView(item.getMopView());
                    PointF labelPoint = new PointF((anchorPoint.getX() + zoomPoint.getX()) / 2,
                            (anchorPoint.getY() + zoomPoint.getY()) / 2);
                    item.getMopView().layout(0, 0, bitmapWidth, bitmapHeight);
                    item.getMopView().setX(labelPoint.getX() - w);
                    item.getMopView().setY(labelPoint.getY() - h);
                    addView(item.getMopView());
                }
                // A type-1 region with a visible mop icon has that icon removed.
                if (item.getParam().type == 1 && item.getMopView().getVisibility() == VISIBLE) {
                    removeView(item.getMopView());
                }

                item.getRotateHandle().layout(0, 0, SweepRegionView.bitmapWidth, SweepRegionView.bitmapHeight);
                item.getRotateHandle().setX(rotatePoint.getX() - w);
                item.getRotateHandle().setY(rotatePoint.getY() - h);

                item.getZoomHandle().layout(0, 0, SweepRegionView.bitmapWidth, SweepRegionView.bitmapHeight);
                item.getZoomHandle().setX(zoomPoint.getX() - w);
                item.getZoomHandle().setY(zoomPoint.getY() - h);

                addView(item.getRotateHandle());
                addView(item.getZoomHandle());
            }
        }
    }

    /**
     * Creates the region lists and reads the corner icon size
     */
    private void initBitmaps() {
        // ViewGroups skip onDraw by default; without this call no outlines would be drawn.
        this.setWillNotDraw(false);
        regionItems = new ArrayList<>();
        lastRegionParams = new ArrayList<>();

        //Setup corner icon size
        Bitmap bitmap = BitmapFactory
                .decodeResource(getResources(), R.mipmap.virtual_circle_hollow);
        // Only the dimensions are kept; they size every handle, label and mop view.
        SweepRegionView.bitmapWidth = bitmap.getWidth();
        SweepRegionView.bitmapHeight = bitmap.getHeight();

        //Read status bar height
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            getResources().getDimensionPixelSize(resourceId);
        }
    }

    /**
     * The theme picks green or blue. The fill uses the same hue at alpha 0x4c, about 30%, so the
     * map shows through.
     */
    private void initStrokePaints() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        if (BrandConfig.getInstance().isAlternateTheme()) {
            strokePaint.setColor(Color.argb(0xff, 0x1e, 0xe5, 0x74));
        } else {
            strokePaint.setColor(Color.argb(0xff, 0x5e, 0x99, 0xff));
        }
        strokePaint.setStrokeWidth(LayoutDimens.getInstance().getDensityScaledB());
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        if (BrandConfig.getInstance().isAlternateTheme()) {
            fillPaint.setColor(Color.argb(0x4c, 0x1e, 0xe5, 0x74));
        } else {
            fillPaint.setColor(Color.argb(0x4c, 0x5e, 0x99, 0xff));
        }
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * This red pair is used for every region type other than 0.
     */
    private void initInvalidPaints() {
        invalidStrokePaint = new Paint();
        invalidStrokePaint.setAntiAlias(true);
        invalidStrokePaint.setColor(Color.argb(0xff, 0xff, 0x51, 0x6e));
        invalidStrokePaint.setStrokeWidth(LayoutDimens.getInstance().getDensityScaledB());
        invalidStrokePaint.setStyle(Paint.Style.STROKE);

        invalidFillPaint = new Paint();
        invalidFillPaint.setAntiAlias(true);
        invalidFillPaint.setColor(Color.argb(0x4c, 0xff, 0x51, 0x6e));
        invalidFillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Detaches all child views but keeps the handlers; the caller clears the list if needed.
     */
    private void removeItemViews() {
        synchronized (regionItems) {
            for (SweepRegionHandler item : regionItems) {
                removeView(item.getLabelView());
                removeView(item.getMopView());
                removeView(item.getRotateHandle());
                removeView(item.getZoomHandle());
            }
        }
    }

    /**
     * Called by handlers when a drag starts or ends. On start, every non-deleting region hides its
     * handles. The listener always hears the new state. Ignored in None mode or when no listener
     * is set.
     */
    @Override
    public void onDragStateChanged(boolean changing) {
        if (mode == SweepMode.None) return;
        if (listener != null) {
            if (changing) {
                if (null != regionItems && regionItems.size() != 0) {
                    //Unactivate all existing item
                    for (int i = regionItems.size() - 1; i >= 0; i--) {
                        SweepRegionHandler item = regionItems.get(i);
                        if (item.getState() == RegionState.Deleting) continue;
                        item.getZoomHandle().setVisibility(INVISIBLE);
                        item.getRotateHandle().setVisibility(INVISIBLE);
                    }
                }
            }
            listener.onEditStateChanged(changing);
        }
    }

    /**
     * Re-lays out the child views, but only while a mode is active.
     */
    public void unrotateFromCenterPoint(Point startPoint) {
        if (mode == SweepMode.None) return;
        applyMode(mode);
    }

    /**
     * Forwards a new name from a handler as the message text, only while a mode is active.
     */
    @Override
    public void onRename(String name) {
        if (mode == SweepMode.None) return;
        if (listener != null) listener.onMessageChanged(name);
    }

    /**
     * Passes the stored mode to handleRemove, which acts only for Remove, and then redraws.
     */
    @Override
    public void onChanged() {
        handleRemove(mode);
        invalidate();
    }

    /**
     * Re-lays out the views, so a region whose type changed gains or loses its label and mop icon.
     */
    @Override
    public void onTypeChanged(boolean changing, int type) {
        applyMode(mode);
        invalidate();
    }

}
