/*
 * Draws editable line segments over the transformed map and manages the handle views that move or
 * delete them. Each VirtualWallHandle holds a line, its start, end and remove handle views, a
 * state and cached screen endpoints. Those handles live in lineEditors, and many reads and writes
 * synchronize on that list. applyLines builds editors from map data, addLine creates one at the
 * view centre, and getEditedLines reads the results back. The edit mode decides which handle views
 * are attached, and onDraw recomputes screen points from the current transform for each editor not
 * marked Deleting.
 */
package com.dorrinia.android.robohome.views.devices.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.LayoutDimens;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.MapDataCache;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SmartDoorMapView extends MapTransformView implements VirtualWallHandle.WallHandleListener {

    /**
     * Taken from the decoded resource in each constructor and used to centre handle views on their
     * points; static, so all instances share them.
     */
    private static int bitmapWidth;
    private static int bitmapHeight;
    /**
     * Half the on-screen length of a newly added line in pixels; static, so setSmartDoorLength
     * affects every instance.
     */
    private static int smartDoorLength = 50;
    private EditMode mode = EditMode.None;
    private Vector<Line> lines;
    private ArrayList<VirtualWallHandle> lineEditors;
    private Paint linePaint = new Paint();

    public SmartDoorMapView(Context context, WeakReference<MapDataCache> dataCache) {
        super(context, dataCache);

        linePaint.setAntiAlias(true);
        if (BrandConfig.getInstance().isGreenTheme()) {
            linePaint.setColor(Color.argb(255, 30, 229, 116));
        } else {
            linePaint.setColor(Color.argb(255, 94, 153, 255));
        }
        linePaint.setStrokeWidth(LayoutDimens.getInstance().getSpacing());
        lineEditors = new ArrayList<>();
        // ViewGroup skips onDraw by default, so drawing must be enabled for the lines to appear.
        setWillNotDraw(false);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.virtual_circle_hollow);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
    }

    private void removeHandleViews() {
        synchronized (lineEditors) {
            for (VirtualWallHandle editor : lineEditors) {
                removeView(editor.getStartHandle());
                removeView(editor.getEndHandle());
            }
        }
    }

    private void removeEndpointViews() {
        synchronized (lineEditors) {
            for (VirtualWallHandle editor : lineEditors)
                removeView(editor.getRemoveHandle());
        }
    }

    @Override
    public void onHandlePressed(VirtualWallHandle handle) {
        // Re-attaches and repositions all start and end handles from their lines' coordinates.
        applyEditMode(mode);
    }

    @Override
    public void onHandleMoved() {
        invalidate();
        // Moves remove handles to the editors' cached midpoints, but only in Remove mode.
        showRemoveHandles(mode);
    }

    /**
     * Creates a horizontal line centred on the view, 2 × smartDoorLength pixels long on screen; in
     * an 800-pixel-wide view with the default 50 it runs from x 350 to 450. The ends go through
     * screenToCoordinate, which undoes rotation, so the line looks horizontal at any map rotation.
     */
    public void addLine() {
        final int centerX = getWidth() / 2;
        final int centerY = getHeight() / 2;
        final Point layoutOffset = getLayoutOffset();
        final Point startPointInScreen =
                new Point(centerX - smartDoorLength, centerY);
        final Point endPointInScreen =
                new Point(centerX + smartDoorLength, centerY);
        final PointF startPoint = screenToCoordinate(startPointInScreen, layoutOffset);
        final PointF endPoint = screenToCoordinate(endPointInScreen, layoutOffset);
        final Line line = new Line(startPoint, endPoint);
        final VirtualWallHandle editor = new VirtualWallHandle(getContext(),
                new WeakReference<SmartDoorMapView>(this),
                line,
                VirtualWallEndpointState.Adding, this);
        editor.setStartPoint(startPointInScreen);
        editor.setEndPoint(endPointInScreen);

        editor.getStartHandle().layout(startPointInScreen.x - bitmapWidth / 2,
                startPointInScreen.y - bitmapHeight / 2,
                startPointInScreen.x + bitmapWidth / 2,
                startPointInScreen.y + bitmapHeight / 2);
        editor.getEndHandle().layout(endPointInScreen.x - bitmapWidth / 2,
                endPointInScreen.y - bitmapHeight / 2,
                endPointInScreen.x + bitmapWidth / 2,
                endPointInScreen.y + bitmapHeight / 2);

        addView(editor.getStartHandle());
        addView(editor.getEndHandle());

        synchronized (lineEditors) {
            lineEditors.add(editor);
        }

        // In None mode this returns at once, leaving the handles attached just above.
        applyEditMode(mode);

        invalidate();
    }

    /**
     * Detaches start and end handle views, drops every editor and empties the stored line data.
     */
    public void clearLines() {
        if (lines != null)
            lines.clear();

        if (lineEditors != null) {
            for (VirtualWallHandle editor : lineEditors) {
                removeView(editor.getStartHandle());
                removeView(editor.getEndHandle());

            }
            lineEditors.clear();
        }
    }

    /**
     * Handle positions come from the stored scale and transition, so call this after those are
     * updated; in Remove mode the remove handles follow too.
     */
    public void applyCurrentModeAtScale(float scale) {
        if (mode == EditMode.None) return;
        applyEditMode(mode);
        if (mode == EditMode.Remove)
            showRemoveHandles(mode);
    }

    public void applyCurrentModeAtTransition(Point transition) {
        if (mode == EditMode.None) return;
        applyEditMode(mode);
        if (mode == EditMode.Remove)
            showRemoveHandles(mode);
    }

    /**
     * Same steps as the two methods above.
     */
    public void applyCurrentMode() {
        if (mode == EditMode.None) return;
        applyEditMode(mode);
        if (mode == EditMode.Remove)
            showRemoveHandles(mode);
    }

    /**
     * Rebuilds editors from the last applied data, for example after setSmartDoorMode(None)
     * dropped them.
     */
    public void reloadLines() {
        if (lines != null) applyLines(lines);
    }

    public void applyLines(Vector<Line> lineData) {
        // Null or empty data is ignored, leaving the current lines and editors in place.
        if (lineData == null || lineData.size() == 0) return;
        lines = lineData;

        // Remove any endpoints that are no longer present
        ArrayList<VirtualWallHandle> tempHandles = new ArrayList<>();
        // Editors are copied out under the lock, so the list can be changed while looping over the
        // copy.
        synchronized (lineEditors) {
            for (VirtualWallHandle editor : lineEditors)
                tempHandles.add(editor);
        }
        for (VirtualWallHandle editor : tempHandles) {
            // Only editors loaded from data are pruned; editors in any other state are kept even
            // when absent from the new data.
            if (editor.getState() == VirtualWallEndpointState.Existing) {
                if (!containsLineIn(editor.getOriginalLine(), lineData)) {
                    synchronized (lineEditors) {
                        lineEditors.remove(editor);
                    }
                    removeView(editor.getStartHandle());
                    removeView(editor.getEndHandle());
                    removeView(editor.getRemoveHandle());
                }
            }
        }

        final Point layoutOffset = getLayoutOffset();
        for (Line line : lineData) {
            // A line already matched by an editor's original line, compared with exact float
            // equality, is skipped, so reloading does not duplicate editors.
            if (containsLine(line)) continue;
            VirtualWallHandle editor = new VirtualWallHandle(getContext(),
                    new WeakReference<SmartDoorMapView>(this), line, VirtualWallEndpointState.Existing, this);
            // New editors get screen points but no attached views; applyEditMode below attaches
            // their handles when a mode is active.
            editor.setStartPoint(coordinateToScreenWithOffset(line.getStartPoint(), layoutOffset));
            editor.setEndPoint(coordinateToScreenWithOffset(line.getEndPoint(), layoutOffset));
            synchronized (lineEditors) {
                lineEditors.add(editor);
            }
        }
        if (mode != SmartDoorMapView.EditMode.None) {
            applyEditMode(mode);
            if (mode == SmartDoorMapView.EditMode.Remove)
                showRemoveHandles(mode);
        }

        invalidate();
    }

    /**
     * Returns each editor's current line, possibly moved by the user, except those marked
     * Deleting.
     */
    public ArrayList<Line> getEditedLines() {
        ArrayList<Line> result = new ArrayList<>();
        for (VirtualWallHandle editor : lineEditors) {
            if (editor.getState() == VirtualWallEndpointState.Deleting) continue;
            Line line = editor.getLine();
            result.add(line);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Positions are recomputed on every draw so lines and handles follow zoom, pan and
        // rotation. The screen points are stored in the editors for showRemoveHandles.
        final Point layoutOffset = getLayoutOffset();
        for (VirtualWallHandle editor : lineEditors) {
            if (editor.getState() == VirtualWallEndpointState.Deleting) continue;
            PointF startCoordinate = editor.getLine().getStartPoint();
            PointF endCoordinate = editor.getLine().getEndPoint();

            Point start = coordinateToScreenWithOffset(startCoordinate, layoutOffset);
            Point end = coordinateToScreenWithOffset(endCoordinate, layoutOffset);

            editor.setStartPoint(start);
            editor.setEndPoint(end);

            final int halfWidth = bitmapWidth / 2;
            final int halfHeight = bitmapHeight / 2;
            // Each handle is laid out at the origin and moved by setX/setY so its bitmap is
            // centred on the point: a 40 × 40 bitmap at (200, 300) gets x 180, y 280.
            editor.getStartHandle().layout(0, 0, bitmapWidth, bitmapHeight);
            editor.getStartHandle().setX(start.x - halfWidth);
            editor.getStartHandle().setY(start.y - halfHeight);
            editor.getEndHandle().layout(0, 0, bitmapWidth, bitmapHeight);
            editor.getEndHandle().setX(end.x - halfWidth);
            editor.getEndHandle().setY(end.y - halfHeight);

            // The midpoint uses integer division, and the remove handle is placed there whether or
            // not it is attached.
            Point destPoint = new Point((start.x + end.x) / 2, (start.y + end.y) / 2);
            editor.getRemoveHandle().layout(0, 0, bitmapWidth, bitmapHeight);
            editor.getRemoveHandle().setX(destPoint.x - halfWidth);
            editor.getRemoveHandle().setY(destPoint.y - halfHeight);

            canvas.drawLine(start.x, start.y, end.x, end.y, linePaint);
        }
    }

    public void setSmartDoorLength(int length) {
        smartDoorLength = length;
    }

    /**
     * Setting the same mode does nothing. The field is updated only after the helpers run, so they
     * receive the new mode as an argument.
     */
    public void setSmartDoorMode(EditMode newMode) {
        if (mode == newMode) return;
        // Editing attaches start and end handles and detaches remove handles.
        if (newMode == EditMode.Editing) {
            applyEditMode(newMode);
            removeEndpointViews();
        }
        // Remove attaches midpoint handles; start and end handles from an earlier mode stay where
        // they are.
        if (newMode == EditMode.Remove)
            showRemoveHandles(newMode);

        // None detaches every handle and drops all editors; the stored line data remains, so
        // reloadLines can rebuild them.
        if (newMode == EditMode.None) {
            removeHandleViews();
            removeEndpointViews();
            lineEditors.clear();
        }
        mode = newMode;

        invalidate();
    }

    /**
     * Each remove handle is detached before being re-added, since adding a view that already has a
     * parent throws. Midpoints come from the editor's cached screen points, not from the line
     * coordinates.
     */
    private void showRemoveHandles(EditMode newMode) {
        if (newMode != EditMode.Remove) return;

        synchronized (lineEditors) {
            final int halfWidth = bitmapWidth / 2;
            final int halfHeight = bitmapHeight / 2;
            Point destPoint;
            for (VirtualWallHandle editor : lineEditors) {
                if (editor.getState() == VirtualWallEndpointState.Deleting)
                    continue;
                removeView(editor.getRemoveHandle());
                Point start = editor.getStartPoint();
                Point end = editor.getEndPoint();
                destPoint = new Point((start.x + end.x) / 2, (start.y + end.y) / 2);
                editor.getRemoveHandle().layout(0, 0, bitmapWidth, bitmapHeight);
                editor.getRemoveHandle().setX(destPoint.x - halfWidth);
                editor.getRemoveHandle().setY(destPoint.y - halfHeight);
                addView(editor.getRemoveHandle());
            }
        }
    }

    /**
     * Repositions start and end handles from the lines' map coordinates under the current
     * transform. Each is detached first so it can be re-added without error, and editors marked
     * Deleting are skipped.
     */
    private void applyEditMode(EditMode newMode) {
        if (newMode == EditMode.None) return;
        synchronized (lineEditors) {
            final Point layoutOffset = getLayoutOffset();
            for (VirtualWallHandle editor : lineEditors) {
                if (editor.getState() == VirtualWallEndpointState.Deleting)
                    continue;
                removeView(editor.getStartHandle());
                removeView(editor.getEndHandle());
                PointF start = editor.getLine().getStartPoint();
                PointF end = editor.getLine().getEndPoint();
                Point startInScreen = coordinateToScreenWithOffset(start, layoutOffset);
                Point endInScreen = coordinateToScreenWithOffset(end, layoutOffset);
                final int halfWidth = bitmapWidth / 2;
                final int halfHeight = bitmapHeight / 2;
                editor.getStartHandle().layout(0, 0, bitmapWidth, bitmapHeight);
                editor.getStartHandle().setX(startInScreen.x - halfWidth);
                editor.getStartHandle().setY(startInScreen.y - halfHeight);
                editor.getEndHandle().layout(0, 0, bitmapWidth, bitmapHeight);
                editor.getEndHandle().setX(endInScreen.x - halfWidth);
                editor.getEndHandle().setY(endInScreen.y - halfHeight);
                addView(editor.getStartHandle());
                addView(editor.getEndHandle());
            }
        }
    }

    /**
     * Compares against each editor's original line, so an editor whose line was moved still
     * matches the data it came from.
     */
    private boolean containsLine(Line line) {
        synchronized (lineEditors) {
            for (VirtualWallHandle editor : lineEditors) {
                Line testLine = editor.getOriginalLine();
                if (testLine.getStartX() == line.getStartX() &&
                        testLine.getStartY() == line.getStartY() &&
                        testLine.getEndX() == line.getEndX() &&
                        testLine.getEndY() == line.getEndY()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same exact comparison against a plain list, used to find editors whose data line has
     * disappeared.
     */
    private boolean containsLineIn(Line line, List<Line> otherLines) {
        for (Line testLine : otherLines) {
            if (testLine.getStartX() == line.getStartX() &&
                    testLine.getStartY() == line.getStartY() &&
                    testLine.getEndX() == line.getEndX() &&
                    testLine.getEndY() == line.getEndY()) {
                return true;
            }
        }
        return false;
    }

    /**
     * None attaches no handles, Editing attaches endpoint handles and Remove attaches midpoint
     * remove handles.
     */
    enum EditMode {
        None, Editing, Remove
    }
}
