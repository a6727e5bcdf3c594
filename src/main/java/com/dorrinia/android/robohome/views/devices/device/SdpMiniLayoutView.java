/*
 * A bottom panel with a steering wheel and go-home and spot-sweep buttons that forwards user input
 * to one listener. The constructor inflates the layout, binds the views and registers this object
 * as the wheel's steering listener. Wheel movement therefore arrives in onSteeringChanged, which
 * turns the angle into one of four direction codes. Touch handlers on the layouts around the
 * buttons show a shadow background while pressed. The listener must be set before any input,
 * because every callback calls it without a null check.
 */
package com.dorrinia.android.robohome.views.devices.device;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.dorrinia.android.robohome.widgets.sdpsteer.SDPSteeringWheelView;
import com.dorrinia.android.robohome.R;

public class SdpMiniLayoutView extends LinearLayout implements SDPSteeringWheelView.SteeringListener {

    private SdpMiniInteractionInterface listener;

    @BindView(R.id.sdpmini_go_home)
    Button sdpmini_go_home;
    @BindView(R.id.sdpmini_sweep_spot)
    Button sdpmini_sweep_spot;
    @BindView(R.id.steeringWheelView)
    SDPSteeringWheelView steeringWheelView;
    @BindView(R.id.sdp_gohome_relative)
    RelativeLayout sdp_gohome_relative;
    @BindView(R.id.sdp_spot_relative)
    RelativeLayout sdp_spot_relative;

    public interface SdpMiniInteractionInterface {
        void onSteerDirection(int direction,double degree, double intensity, boolean isStop);
        void onSweepSpot();
        void onGoHome();
    }

    public SdpMiniLayoutView(Context context) {
        super(context);
        inflate(getContext(), R.layout.sdpmini_bottom_layout, this);
        ButterKnife.bind(this);

        // The wheel animates over 200 ms with an overshoot curve; these setters must follow bind,
        // because steeringWheelView is null before it.
        steeringWheelView.setAnimationDuration(200L);
        steeringWheelView.setSteeringListener(this);
        steeringWheelView.setInterpolator(new OvershootInterpolator());

    }

    /**
     * Maps the angle to a direction code: -45..45 gives 0, -135..-45 gives 1, 45..135 gives 2, and
     * beyond ±135 gives 3. Boundary angles go to the branch tested first, so 45 and -45 give 0,
     * -135 gives 1 and 135 gives 3. isStop is false only at exactly -90 or 90; for example, 90
     * sends (2, x, y, false) while 91 sends (2, x, y, true). x and y become the second and third
     * arguments, and angles outside -180..180 send nothing.
     */
    @Override
    public void onSteeringChanged(SDPSteeringWheelView view, int degree, int oldBucket, int newBucket, double x, double y) {

        if((degree >= -45 && degree <= 0) || (degree <= 45 && degree >= 0)) {
            listener.onSteerDirection(0, x, y,true);
        }else if((degree <= -45 && degree >= -135)) {
            if (degree==-90) {
                listener.onSteerDirection(1, x, y,false);
            } else {
                listener.onSteerDirection(1, x, y,true);
            }
        }else if((degree <= -135 && degree >= -180) || (degree >= 135 && degree <= 180)) {
            listener.onSteerDirection(3, x, y,true);
        }else if((degree >= 45 && degree <= 135)) {
            if (degree==90) {
                listener.onSteerDirection(2, x, y,false);
            } else {
                listener.onSteerDirection(2, x, y,true);
            }
        }
    }

    @OnClick(R.id.sdpmini_sweep_spot)
    public void sweepSpotOnclicked() {
        listener.onSweepSpot();
    }

    /**
     * Returning false leaves the touch unconsumed, so the layout's normal touch handling still
     * runs. The shadow is set on down and move and removed on up or cancel.
     */
    @OnTouch(R.id.sdp_spot_relative)
    public boolean spotOnTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Drawable d = getResources().getDrawable(R.drawable.sdp_spot_shadow);
            sdp_spot_relative.setBackground(d);
        } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            sdp_spot_relative.setBackground(null);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            Drawable d = getResources().getDrawable(R.drawable.sdp_spot_shadow);
            sdp_spot_relative.setBackground(d);
        }
        return false;
    }

    @OnClick(R.id.sdpmini_go_home)
    public void goHomeOnclicked() {
        listener.onGoHome();
    }

    @OnTouch(R.id.sdp_gohome_relative)
    public boolean goHomeOnTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Drawable d = getResources().getDrawable(R.drawable.sdp_charge_shadow);
            sdp_gohome_relative.setBackground(d);
            // On down, the shadow is removed again when the go-home button is not clickable, so a
            // button in that state shows no pressed look when first touched.
            if (!sdpmini_go_home.isClickable()) {
                sdp_gohome_relative.setBackground(null);
            }
        } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            sdp_gohome_relative.setBackground(null);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            Drawable d = getResources().getDrawable(R.drawable.sdp_charge_shadow);
            sdp_gohome_relative.setBackground(d);
        }
        return false;
    }

    public void setSdpMiniInteractionInterface(SdpMiniInteractionInterface listener){
        this.listener = listener;
    }

}
