package com.dorrinia.android.robohome.views.devices.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.widget.ImageView;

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

/**
 * Shows the virtual walls on the map and lets the user add, move and remove them.
 */

public class VirtualWallView extends MapTransformView implements VirtualWallEndpoint.EndpointListener {
    /**
     * These fields are static, so they are shared by every instance. wallLength is half the length
     * of a new wall in pixels, and the icon size is overwritten by each constructor.
     */
    private static int wallLength = 50;
    private static int iconWidth = 0;
    private static int iconHeight = 0;
    private Vector<Line> lines;
    private ArrayList<VirtualWallEndpoint> walls;
    private EditMode mode = EditMode.None;
    private VirtualWallEndpoint selectedWall = null;
    /**
     * After resolveWallMerges runs, this refers to the same list object as walls, not to a copy.
     */
    private ArrayList<VirtualWallEndpoint> editedWalls = new ArrayList<>();
    private Paint linePaint = new Paint();

    public VirtualWallView(Context context, WeakReference<MapDataCache> dataCache) {
        super(context, dataCache);

        linePaint.setAntiAlias(true);

        //Determine the color of the wall lines
        if (BrandConfig.getInstance().isGreenTheme()) {
            linePaint.setColor(Color.argb(255, 30, 229, 116));
        } else {
            linePaint.setColor(Color.argb(255, 94, 153, 255));
        }
        linePaint.setStrokeWidth(LayoutDimens.getInstance().getSpacing());

        walls = new ArrayList<VirtualWallEndpoint>();
        setWillNotDraw(false);

        //Get the size of the handle icon (the dotted outline of a circle)
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.virtual_circle_hollow);
        // The icon width is also the snap radius in resolveWallMerges, and half the icon size
        // centers a handle on its point.
        iconWidth = icon.getWidth();
        iconHeight = icon.getHeight();

        //The status bar height is looked up but not used
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            int statusHeight = getResources().getDimensionPixelSize(id);
        }
    }

    private void removeWallViews() {
        // The lock is the list object walls currently refers to, so reassigning walls changes
        // which object later blocks lock on.
        synchronized (walls) {
            for (VirtualWallEndpoint wall : walls) {
                //remove all views from this ui view
                removeView(wall.getStartPointView());
                removeView(wall.getEndPointView());
            }
        }
    }

    private void removeMidpointViews() {
        //Remove the 'x' symbol of every wall
        synchronized (walls) {
            for (VirtualWallEndpoint wall : walls) {
                //remove the remove button from this layout
                removeView(wall.getRemoveButton());
            }
        }
    }

    private void resolveWallMerges() {
        //Snap the touched end of a wall to a nearby end point of another wall
        editedWalls = walls;
        // The inner loop keeps going after a snap, so when several endpoints are within reach, the
        // last one in list order wins.
        for (int i = 0; i < walls.size(); i++) {
            VirtualWallEndpoint wall = walls.get(i);

            // Only a wall whose handle is being touched snaps. touchedIndex 0 moves its start, any
            // other value moves its end.
            if (wall.touching) {
                //Loop through each wall to see if another one is near it
                for (int j = 0; j < walls.size(); j++) {
                    if (j == i) continue;

                    //Create a Euclidean distance between the touching point of the wall and all other wall endpoints.
                    VirtualWallEndpoint closeWall = walls.get(j);
                    Point touchedWallStartPoint = new Point(wall.getStartPoint().x, wall.getStartPoint().y);
                    Point touchedWallEndPoint = new Point(wall.getEndPoint().x, wall.getEndPoint().y);
                    Point closeWallStartPoint = new Point(closeWall.getStartPoint().x, closeWall.getStartPoint().y);
                    Point closeWallEndPoint = new Point(closeWall.getEndPoint().x, closeWall.getEndPoint().y);

                    if (wall.touchedIndex == 0) {
                        // Snaps to whichever end of the other wall is nearer, but only within
                        // iconWidth pixels. For example, with iconWidth 40 and distances 30 and
                        // 55, the wall snaps to the start.
                        double distanceOne = rotatePoint(touchedWallStartPoint, closeWallStartPoint); //start-start
                        double distanceTwo = rotatePoint(touchedWallStartPoint, closeWallEndPoint);   //start-end

                        // On a tie the else branch runs, so the start point is chosen.
                        if (distanceOne > distanceTwo) {
                            //Snap to end point
                            if (distanceTwo <= iconWidth) {
                                // Both the screen point and the edit line are updated. onDraw
                                // recomputes screen points from the edit line, so the edit line is
                                // what keeps the snap.
                                editedWalls.get(i).setStartPoint(new Point(walls.get(j).getEndPoint().x, walls.get(j).getEndPoint().y));
                                editedWalls.get(i).getEditLine().setStartPoint(walls.get(j).getEditLine().getEndPoint());
                            }
                        } else {
                            //Snap to start point
                            if (distanceOne <= iconWidth) {
                                editedWalls.get(i).setStartPoint(new Point(walls.get(j).getStartPoint().x, walls.get(j).getStartPoint().y));
                                editedWalls.get(i).getEditLine().setStartPoint(walls.get(j).getEditLine().getStartPoint());
                            }
                        }
                    } else {
                        double distanceOne = rotatePoint(touchedWallEndPoint, closeWallStartPoint);  //end-start
                        double distanceTwo = rotatePoint(touchedWallEndPoint, closeWallEndPoint);    //end-end

                        if (distanceOne > distanceTwo) {
                            //Snap to end point
                            if (distanceTwo <= iconWidth) {
                                editedWalls.get(i).setEndPoint(new Point(walls.get(j).getEndPoint().x, walls.get(j).getEndPoint().y));
                                editedWalls.get(i).getEditLine().setEndPoint(walls.get(j).getEditLine().getEndPoint());
                            }
                        } else {
                            //Snap to start point
                            if (distanceOne <= iconWidth) {
                                editedWalls.get(i).setEndPoint(new Point(walls.get(j).getStartPoint().x, walls.get(j).getStartPoint().y));
                                editedWalls.get(i).getEditLine().setEndPoint(walls.get(j).getEditLine().getStartPoint());
                            }
                        }
                    }
                }
            }
        }
    }

    //This function will either add or remove walls from the walls dataset
    public void setLines(Vector<Line> lines) {
        // The list is kept by reference: reloadLines reuses it, and clearWalls clears the caller's
        // Vector.
        this.lines = lines;

        // Iterates a snapshot so walls can be removed from the real list during the loop, without
        // a ConcurrentModificationException.
        ArrayList<VirtualWallEndpoint> endpoints = new ArrayList<VirtualWallEndpoint>();
        synchronized (walls) {
            //Copy the current walls
            for (VirtualWallEndpoint wall : walls) {
                endpoints.add(wall);
            }
        }
        //Remove existing walls whose line is no longer in the list
        for (VirtualWallEndpoint wall : endpoints) {
            // Only Existing walls follow the incoming list. Walls being added or deleted locally
            // survive a refresh.
            if (wall.getState() == VirtualWallEndpointState.Existing) {
                // The match uses exact float equality on the original, unedited line.
                if (!containsLine(wall.getOriginalLine(), lines)) {
                    synchronized (walls) {
                        walls.remove(wall);
                    }
                    removeView(wall.getStartPointView());
                    removeView(wall.getEndPointView());
                    removeView(wall.getRemoveButton());
                }
            }
        }

        Point offset = getLayoutOffset();
        //Add walls for lines that are not shown yet
        for (Line l : lines) {
            // The check is against original lines, so a line that is already shown is not added
            // again even after its wall was edited.
            if (!containsWall(l)) {
                VirtualWallEndpoint wall = new VirtualWallEndpoint(getContext(), new WeakReference<>(this),
                        l, VirtualWallEndpointState.Existing, this);

                // Screen positions use the current offset; onDraw replaces them on the next draw.
                wall.setStartPoint(coordinateToScreenWithOffset(l.getStartPoint(), offset));
                wall.setEndPoint(coordinateToScreenWithOffset(l.getEndPoint(), offset));
                synchronized (walls) {
                    walls.add(wall);
                }
            }
        }

        //Layout walls
        if (mode != EditMode.None) {
            layoutWalls(mode);
            //Refresh remove handles
            if (mode == EditMode.Remove) {
                showRemoveHandles(mode);
            }
        }

        invalidate();
    }

    //Create a new wall in add mode. The wall is placed at the middle of the screen.
    public void addWall() {
        // Add a wall to the center of the view
        int screenCenterX = getWidth() / 2;
        int screenCenterY = getHeight() / 2;

        Point offset = getLayoutOffset();
        Point startCoord = new Point(screenCenterX - wallLength, screenCenterY);
        Point endCoord = new Point(screenCenterX + wallLength, screenCenterY);
        // The line is stored in map coordinates so the wall follows later pans and zooms.
        PointF startMapCoord = screenToCoordinate(startCoord, offset);
        PointF endMapCoord = screenToCoordinate(endCoord, offset);

        Line newLine = new Line(startMapCoord, endMapCoord);
        VirtualWallEndpoint wall = new VirtualWallEndpoint(getContext(), new WeakReference<>(this),
                newLine, VirtualWallEndpointState.Adding, this);

        wall.setStartPoint(startCoord);
        wall.setEndPoint(endCoord);

        ImageView startPoint = wall.getStartPointView();
        startPoint.layout(startCoord.x - (iconWidth / 2), startCoord.y - (iconHeight / 2), startCoord.x + (iconWidth / 2),
                startCoord.y + (iconHeight / 2));

        ImageView endPoint = wall.getEndPointView();
        endPoint.layout(endCoord.x - (iconWidth / 2), endCoord.y - (iconHeight / 2), endCoord.x + (iconHeight / 2),
                endCoord.y + (iconHeight / 2));

        addView(wall.getStartPointView());
        addView(wall.getEndPointView());
        synchronized (walls) {
            walls.add(wall);
        }

        // In None mode layoutWalls returns at once, and the handles added above stay where they
        // were laid out.
        layoutWalls(mode);

        invalidate();
    }

    public void clearWalls() {
        // The view is not invalidated here, so old lines stay drawn until the next draw.
        if (lines != null) lines.clear();
        if (walls != null) {
            for (VirtualWallEndpoint wall : walls) {
                //remove all views from this ui view
                removeView(wall.getStartPointView());
                removeView(wall.getEndPointView());
            }
            walls.clear();
        }
    }

    public void refreshMode() {
        if (mode == EditMode.None) return;

        layoutWalls(mode);
        if (mode == EditMode.Remove) showRemoveHandles(mode);
    }

    public void reloadLines() {
        // Does nothing before the first setLines.
        if (lines != null) setLines(lines);
    }

    //Returns the edited lines of all walls that are not being deleted.
    public ArrayList<Line> getEditedLines() {
        ArrayList<Line> editedLines = new ArrayList<>();
        for (VirtualWallEndpoint wall : walls) {
            // Walls that are not being deleted contribute their edited line, even when it was
            // never changed.
            if (wall.getState() == VirtualWallEndpointState.Deleting) continue;
            editedLines.add(wall.getEditLine());
        }
        return editedLines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mode == EditMode.Editing) {
            // Merging runs on every draw while editing, so snapping follows the finger as a handle
            // is dragged.
            resolveWallMerges();
            walls = editedWalls;
        }

        Point offset = getLayoutOffset();

        //Lay out the handles of every wall and draw its line
        for (VirtualWallEndpoint wall : walls) {
            if (wall.getState() == VirtualWallEndpointState.Deleting) continue;

            PointF startMapCoord = wall.getEditLine().getStartPoint();
            PointF endMapCoord = wall.getEditLine().getEndPoint();
            Point startCoord = coordinateToScreenWithOffset(startMapCoord, offset);
            Point endCoord = coordinateToScreenWithOffset(endMapCoord, offset);

            //Store the new points after proper transformation from map coordinate to screen coordinate
            wall.setStartPoint(startCoord);
            wall.setEndPoint(endCoord);

            //Layout the wall end points
            ImageView startProxy = wall.getStartPointView();
            ImageView endProxy = wall.getEndPointView();
            int offsetWidth = (iconWidth / 2);
            int offsetHeight = (iconHeight / 2);
            // layout at (0,0) only sets the size. setX/setY then place the view so it is centered
            // on the point.
            startProxy.layout(0, 0, iconWidth, iconHeight);
            startProxy.setX(startCoord.x - offsetWidth);
            startProxy.setY(startCoord.y - offsetHeight);
            endProxy.layout(0, 0, iconWidth, iconHeight);
            endProxy.setX(endCoord.x - offsetWidth);
            endProxy.setY(endCoord.y - offsetHeight);

            //Midpoint of the wall
            Point midWallTransition = new Point((startCoord.x + endCoord.x) / 2, (startCoord.y + endCoord.y) / 2);

            ImageView removeProxy = wall.getRemoveButton();
            removeProxy.layout(0, 0, iconWidth, iconHeight);
            removeProxy.setX(midWallTransition.x - (iconWidth / 2));
            removeProxy.setY(midWallTransition.y - (iconHeight / 2));

            //draw the line after the wall point screen coordinates is known
            canvas.drawLine(startCoord.x, startCoord.y, endCoord.x, endCoord.y, linePaint);
        }
    }

    public void setVirtualWallLength(int wallLength) {
        // The field is static, so this changes the wall length for every instance.
        this.wallLength = wallLength;
    }

    //Switches the edit mode and updates the handles
    public void setVirtualWallMode(EditMode mode) {
        // Repeating the current mode is a no-op, so views are not added a second time.
        if (this.mode == mode) return;
        //Show the end point handles and hide the remove buttons
        if (mode == EditMode.Editing) {
            layoutWalls(mode);
            removeMidpointViews();
        }
        if (mode == EditMode.Remove) {
            showRemoveHandles(mode);

        }
        if (mode == EditMode.None) {
            removeWallViews();
            removeMidpointViews();
            // Leaving edit mode drops every wall object, and the next setLines rebuilds all of
            // them from lines.
            walls.clear();
        }
        this.mode = mode;
        invalidate();
    }

    //Calculate the distance between the 2 points
    private double rotatePoint(Point touchedWall, Point closeWall) {
        // The order of the arguments does not matter. For example, (0,0) and (3,4) give 5.
        double y = Math.abs(touchedWall.x - closeWall.x);
        double x = Math.abs(touchedWall.y - closeWall.y);
        return Math.sqrt((x * x) + (y * y));
    }

    //Re-lays out the handles for the current mode; the point is not used
    public void unrotateFromCenterPoint(Point centerPoint) {
        if (mode == EditMode.None) return;
        layoutWalls(mode);
        if (mode == EditMode.Remove) showRemoveHandles(mode);
    }

    private void showRemoveHandles(EditMode mode) {
        // This guard lets onPointMoved call it in any mode.
        if (mode != EditMode.Remove) return;

        //place a remove button at the middle of every wall
        synchronized (walls) {
            for (VirtualWallEndpoint wall : walls) {
                if (wall.getState() == VirtualWallEndpointState.Deleting) continue;
                // The button is removed before it is added again. addView on a view that already
                // has a parent throws IllegalStateException.
                removeView(wall.getRemoveButton());

                // Uses the screen points stored last (by onDraw, setLines or a drag), not the edit
                // line.
                Point startCoord = wall.getStartPoint();
                Point endCoord = wall.getEndPoint();

                Point midWallTransition = new Point((startCoord.x + endCoord.x) / 2, (startCoord.y + endCoord.y) / 2);

                int offsetWidth = (iconWidth / 2);
                int offsetHeight = (iconHeight / 2);
                ImageView removeProxy = wall.getRemoveButton();
                removeProxy.layout(0, 0, iconWidth, iconHeight);
                removeProxy.setX(midWallTransition.x - offsetWidth);
                removeProxy.setY(midWallTransition.y - offsetHeight);
                addView(wall.getRemoveButton());
            }
        }
    }

    //When zooming in or out, the handles are moved to the appropriate positions
    public void onScaleChanged(float scale) {
        if (mode == EditMode.None) return;
        layoutWalls(mode); //relayout walls when room map zoomed in or out
        if (mode == EditMode.Remove) showRemoveHandles(mode);
    }

    private void layoutWalls(EditMode mode) {
        if (mode == EditMode.None) return;

        //Lay out the end point handles of every wall
        synchronized (walls) {
            // One offset is read for all walls in this pass.
            Point offset = getLayoutOffset();
            for (VirtualWallEndpoint wall : walls) {
                if (wall.getState() == VirtualWallEndpointState.Deleting) continue;

                //remove all wall views from this ui view
                removeView(wall.getStartPointView());
                removeView(wall.getEndPointView());

                PointF startMapCoord = wall.getEditLine().getStartPoint();
                PointF endMapCoord = wall.getEditLine().getEndPoint();
                Point startCoord = coordinateToScreenWithOffset(startMapCoord, offset);
                Point endCoord = coordinateToScreenWithOffset(endMapCoord, offset);

                //Layout the wall end points

                ImageView startProxy = wall.getStartPointView();
                ImageView endProxy = wall.getEndPointView();
                int offsetWidth = (iconWidth / 2);
                int offsetHeight = (iconHeight / 2);

                startProxy.layout(0, 0, iconWidth, iconHeight);
                startProxy.setX(startCoord.x - offsetWidth);
                startProxy.setY(startCoord.y - offsetHeight);

                endProxy.layout(0, 0, iconWidth, iconHeight);
                endProxy.setX(endCoord.x - offsetWidth);
                endProxy.setY(endCoord.y - offsetHeight);

                addView(wall.getStartPointView());
                addView(wall.getEndPointView());
            }
        }
    }

    /**
     * Exact float equality on the original line; later edits are ignored.
     */
    private boolean containsWall(Line line) {
        synchronized (walls) {
            for (VirtualWallEndpoint wall : walls) {
                Line wallLine = wall.getOriginalLine();
                if (wallLine.getStartX() == line.getStartX() &&
                        wallLine.getStartY() == line.getStartY() &&
                        wallLine.getEndX() == line.getEndX() &&
                        wallLine.getEndY() == line.getEndY()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean containsLine(Line line, List<Line> lines) {
        for (Line lineToTest : lines) {
            if (lineToTest.getStartX() == line.getStartX() &&
                    lineToTest.getStartY() == line.getStartY() &&
                    lineToTest.getEndX() == line.getEndX() &&
                    lineToTest.getEndY() == line.getEndY()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPointMoved() {
        //redraw the lines
        invalidate();

        //Refresh the remove buttons
        showRemoveHandles(mode);
    }

    @Override
    public void onPointSelected(VirtualWallEndpoint selectedWallPoint) {
        selectedWall = selectedWallPoint;

        //Move the selected wall to the end of the list and clear the touching flag of the others
        if (selectedWall != null) {
            // Remove then add puts the selected wall last, and appends it if it was not in the
            // list.
            editedWalls.remove(selectedWall);
            for (VirtualWallEndpoint wall : editedWalls) {
                // The selected wall keeps its own touching flag.
                wall.touching = false;
            }
            editedWalls.add(selectedWall);
        }

        layoutWalls(mode);
    }

    enum EditMode {
        None, Editing, Remove
    }
}
