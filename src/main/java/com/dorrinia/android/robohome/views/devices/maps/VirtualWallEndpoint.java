/*
 * Represents one editable virtual wall on the map view as two draggable handle images and a remove
 * button. The constructor keeps the given Line as originalLine and builds editLine from it. It
 * registers itself as touch listener on both handles and as click listener on the remove button.
 * Dragging a handle moves the image, stores the screen point, converts it through the
 * VirtualWallView into map coordinates on editLine, and notifies the EndpointListener. The remove
 * button marks the endpoint Deleting and detaches its three views. The move update and most
 * getters synchronize on the instance.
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

final class VirtualWallEndpoint  implements View.OnTouchListener, View.OnClickListener {
    /**
     * The wall view is held weakly; drags use it to convert screen points and the remove click
     * uses it to detach the views.
     */
    private WeakReference<VirtualWallView> viewRef;
    /**
     * Set on ACTION_DOWN before onPointSelected is called; touchedIndex is then 0 for the start
     * handle and 1 for the end handle.
     */
    public boolean touching = false;
    public int touchedIndex = 0;

    private Line originalLine;
    private Line editLine;

    private Point startPoint;
    private Point endPoint;

    private ImageView startPointView;
    private ImageView endPointView;
    private ImageView removeButton;

    /**
     * Size of the hollow circle bitmap, shared by every instance; only circleHeight feeds the drag
     * offset.
     */
    private static int circleWidth = 0;
    private static int circleHeight = 0;

    private EndpointListener listener;

    private VirtualWallEndpointState state;

    interface EndpointListener {
        void onPointSelected(VirtualWallEndpoint ep);
        void onPointMoved();
    }

    public VirtualWallEndpoint(Context context, WeakReference<VirtualWallView> viewRef, Line line, VirtualWallEndpointState state, EndpointListener listener) {
        this.listener = listener;
        this.viewRef = viewRef;
        originalLine = line;
        // Drags write only to editLine; this class never calls a setter on originalLine.
        editLine = new Line(line);

        this.state = state;

        startPoint = new Point();
        endPoint = new Point();

        startPointView = new ImageView(context);
        startPointView.setImageResource(R.drawable.virtualwall_bg);
        startPointView.setOnTouchListener(this);

        endPointView = new ImageView(context);
        endPointView.setImageResource(R.drawable.virtualwall_bg);
        endPointView.setOnTouchListener(this);

        removeButton = new ImageView(context);
        removeButton.setImageResource(R.mipmap.virtual_wall_remove_point);
        removeButton.setOnClickListener(this);

        // The bitmap is decoded only while both sizes are still zero, so later endpoints reuse the
        // stored size.
        if (circleWidth == 0 && circleHeight == 0) {
            Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.mipmap.virtual_circle_hollow);
            circleWidth = b.getWidth();
            circleHeight = b.getHeight();
        }
    }
    public synchronized  ImageView getRemoveButton() {
        return removeButton;
    }

    public synchronized Line getEditLine() {
        return editLine;
    }

    public synchronized ImageView getEndPointView() {
        return endPointView;
    }

    public synchronized Point getEndPoint() { return endPoint; }

    public synchronized Line getOriginalLine() {
        return originalLine;
    }

    public synchronized ImageView getStartPointView() {
        return startPointView;
    }

    public synchronized Point getStartPoint() {
        return startPoint;
    }

    public VirtualWallEndpointState getState() {
        return state;
    }

    @Override
    public void onClick(View v) {
        // Only the remove button is handled; state becomes Deleting before the three views are
        // taken off the wall view.
        if (v == removeButton) {
            state = VirtualWallEndpointState.Deleting;
            viewRef.get().removeView(startPointView);
            viewRef.get().removeView(endPointView);
            viewRef.get().removeView(removeButton);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches on any other view return false so they are left unconsumed.
        if (v != startPointView && v != endPointView)
            return false;

        float x = event.getRawX();
        float y = event.getRawY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
            if (v == endPointView) {
                touchedIndex = 1;
            } else if (v == startPointView) {
                touchedIndex = 0;
            }

            listener.onPointSelected(this);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            v.setX(x);
            // The handle is placed at the raw finger position, shifted up by
            // DeviceActivity.pendingMode, 48 and the circle height; with raw y 600, pendingMode 20
            // and circleHeight 40 the view's y becomes 600 - 20 - 48 - 40 = 492.
            v.setY(y - DeviceActivity.pendingMode - 48.0F - (float)circleHeight);
            int x_raw = (int)x;//移动后的点，相对于原始屏幕的x。
            int y_raw = (int)y - DeviceActivity.pendingMode - 48 - circleHeight;//移动后的点，相对于原始屏幕的y。

            // The same shifted point, with fractions dropped by the int casts, is converted by the
            // wall view into map coordinates.
            Point currentPoint = new Point(x_raw, y_raw);
            PointF transformedPoint = viewRef.get().screenToCoordinateWithLayout(currentPoint);
            // The screen point and editLine are changed under the instance lock the getters also
            // take, so a synchronized getter never runs halfway through this update.
            synchronized (this) {
                if (v == startPointView) {
                    startPoint.set(x_raw, y_raw);
                    editLine.setStartPoint(transformedPoint);
                } else if (v == endPointView) {
                    endPoint.set(x_raw, y_raw);
                    editLine.setEndPoint(transformedPoint);
                }
            }

            // Called once per MOVE event, after the lock is released.
            listener.onPointMoved();

        } else if (event.getAction() == MotionEvent.ACTION_UP) {

        }

        // Returning true consumes ACTION_DOWN, which is what keeps the following MOVE events
        // coming to this handle.
        return true;
    }

    /**
     * Replaces the Point object itself; onTouch later updates the held object in place with set,
     * so a caller holding the Point from getEndPoint sees later drags.
     */
    public synchronized void setEndPoint(Point endPoint) {
        this.endPoint = endPoint;
    }

    public synchronized void setStartPoint(Point startPoint) {
        this.startPoint = startPoint;
    }
}
