/*
 * Manages the two draggable endpoint handles and the remove button of one virtual wall shown on a
 * SmartDoorMapView host. The constructor keeps the given line and makes an editable copy, so
 * dragging changes only the copy. When a handle is dragged, it is moved to the touch point, that
 * point is converted to map coordinates through the host, and the stored screen point and the line
 * copy are updated under this object's lock before the listener is told. Clicking remove marks the
 * wall Deleting and detaches all three views from the host.
 */
package com.dorrinia.android.robohome.views.devices.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dorrinia.android.robohome.views.devices.device.DeviceActivity;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;

//Handles of one virtual wall: a start and an end handle that can be dragged and a remove button.
public class VirtualWallHandle implements View.OnTouchListener, View.OnClickListener {
    /**
     * Shared by every instance; both zero means not yet measured, so only the first constructor
     * call decodes the icon bitmap.
     */
    private static int iconWidth = 0;
    private static int iconHeight = 0;
    private WallHandleListener listener;
    private WeakReference<SmartDoorMapView> host;
    private Line line;
    private Line originalLine;
    private VirtualWallEndpointState state;
    private Point startPoint;
    private Point endPoint;
    private ImageView startHandle;
    private ImageView endHandle;
    private ImageView removeHandle;

    /**
     * The host is weakly held; onClick and onTouch call host.get() each time they run.
     */
    public VirtualWallHandle(Context context, WeakReference<SmartDoorMapView> host, Line line, VirtualWallEndpointState state, WallHandleListener listener) {
        this.listener = listener;
        this.host = host;
        this.originalLine = line;       //kept unchanged
        this.line = new Line(line);     //copy that is edited by dragging
        this.state = state;

        startPoint = new Point();
        endPoint = new Point();

        startHandle = new ImageView(context);
        startHandle.setImageResource(R.drawable.virtualwall_bg);
        startHandle.setOnTouchListener(this);

        endHandle = new ImageView(context);
        endHandle.setImageResource(R.drawable.virtualwall_bg);
        endHandle.setOnTouchListener(this);

        removeHandle = new ImageView(context);
        removeHandle.setImageResource(R.mipmap.virtual_wall_remove_point);
        removeHandle.setOnClickListener(this);

        // The size comes from the virtual_circle_hollow icon, not from the handle images set
        // above.
        if (iconWidth == 0 && iconHeight == 0) {
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.virtual_circle_hollow);
            iconWidth = icon.getWidth();
            iconHeight = icon.getHeight();
        }
    }

    public synchronized ImageView getRemoveHandle() {
        return removeHandle;
    }

    public synchronized Line getLine() {
        return line;
    }

    public synchronized ImageView getEndHandle() {
        return endHandle;
    }

    public synchronized Point getEndPoint() {
        return endPoint;
    }

    public synchronized Line getOriginalLine() {
        return originalLine;
    }

    public synchronized ImageView getStartHandle() {
        return startHandle;
    }

    public synchronized Point getStartPoint() {
        return startPoint;
    }

    public VirtualWallEndpointState getState() {
        return state;
    }

    @Override
    public void onClick(View view) {
        //mark the wall as deleted and remove its views
        if (view == removeHandle) {
            // This is the only place the state changes after construction.
            state = VirtualWallEndpointState.Deleting;
            host.get().removeView(startHandle);
            host.get().removeView(endHandle);
            host.get().removeView(removeHandle);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The remove button and any other view return false, leaving the event unconsumed.
        if (view != startHandle && view != endHandle) return false;

        //raw touch position, shifted up by the top offset and the icon height
        float moveX = motionEvent.getRawX();
        float rawY = motionEvent.getRawY();
        // For example, rawY 500.6, pendingMode 20 and iconHeight 40 give moveY 392.6.
        float moveY = rawY - DeviceActivity.pendingMode - 48.0F - iconHeight;

        //Handle the start of the touch event
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            VirtualWallHandle wall = view == endHandle ? this : this;
            // The listener receives this handle object whichever endpoint was pressed; returning
            // true for ACTION_DOWN lets the view keep receiving the move events that follow.
            listener.onHandlePressed(wall);
            return true;
        }

        //Handle movements of the touch event
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {

            //Move the handle with the finger
            view.setX(moveX);
            view.setY(moveY);

            int moveIntX = (int) moveX;
            // rawY is truncated before subtracting, so with the numbers above moveIntY is 392,
            // while the view sits at 392.6.
            int moveIntY = (int) rawY - DeviceActivity.pendingMode - 48 - iconHeight;
            PointF mapPoint = host.get().screenToCoordinateWithLayout(new Point(moveIntX, moveIntY));
            // Holding the same lock as the synchronized getters means a reader sees the screen
            // point and the map line updated together.
            synchronized (this) {
                if (view == startHandle) {
                    startPoint.set(moveIntX, moveIntY);
                    line.setStartPoint(mapPoint);
                } else if (view == endHandle) {
                    endPoint.set(moveIntX, moveIntY);
                    line.setEndPoint(mapPoint);
                }
            }

            // Called after the lock is released, once per move event.
            listener.onHandleMoved();

            return true;
        }

        //Handle end of touch event
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

        }

        // ACTION_UP and any other action are consumed without changing anything.
        return true;
    }

    /**
     * This replaces the Point object, so a reference taken earlier from getEndPoint no longer
     * follows drags, which update the current object in place.
     */
    public synchronized void setEndPoint(Point endPoint) {
        this.endPoint = endPoint;
    }

    public synchronized void setStartPoint(Point startPoint) {
        this.startPoint = startPoint;
    }

    /**
     * onHandlePressed fires on ACTION_DOWN, and onHandleMoved fires after each ACTION_MOVE update.
     */
    interface WallHandleListener {
        void onHandlePressed(VirtualWallHandle wall);

        void onHandleMoved();
    }
}
