/*
 * Wires an SdpMiniLayoutView to its inflated layout. The constructor looks up each required view
 * under source, stores it in the target's fields, and attaches click and touch listeners that
 * forward to the target's handlers; unbind reverses all of that. The go-home and sweep-spot
 * buttons get both kinds of listener, so the binding keeps them in goHomeView and sweepSpotView to
 * detach later. The steering wheel and the two relative layouts are only assigned. Construct this
 * once per inflated target and call unbind at most once.
 */
package com.dorrinia.android.robohome.views.devices.device;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.widgets.sdpsteer.SDPSteeringWheelView;
import com.dorrinia.android.robohome.R;

public class SdpMiniLayoutView_ViewBinding implements Unbinder {

    private SdpMiniLayoutView target;
    /**
     * Held only so unbind can remove both listeners from the go-home button; sweepSpotView plays
     * the same role for the sweep-spot button.
     */
    private View goHomeView;

    private View sweepSpotView;

    @SuppressLint("ClickableViewAccessibility")
    public SdpMiniLayoutView_ViewBinding(final SdpMiniLayoutView target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws with this description if the id is absent, and castView throws
        // if the view is not a Button. A layout mismatch therefore fails at bind time rather than
        // on first use.
        view = Utils.findRequiredView(source, R.id.sdpmini_go_home, "field 'sdpmini_go_home', method 'goHomeOnclicked', and method 'goHomeOnTouch'");
        target.sdpmini_go_home = Utils.castView(view, R.id.sdpmini_go_home, "field 'sdpmini_go_home'", Button.class);
        goHomeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goHomeOnclicked();
            }
        });
        // Whatever goHomeOnTouch returns is passed back to Android. Returning true consumes the
        // event, so the view's own touch handling does not run, and that includes firing the click
        // listener set above.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.goHomeOnTouch(v, event);
            }
        });
        view = Utils.findRequiredView(source, R.id.sdpmini_sweep_spot, "field 'sdpmini_sweep_spot', method 'sweepSpotOnclicked', and method 'spotOnTouch'");
        target.sdpmini_sweep_spot = Utils.castView(view, R.id.sdpmini_sweep_spot, "field 'sdpmini_sweep_spot'", Button.class);
        sweepSpotView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.sweepSpotOnclicked();
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.spotOnTouch(v, event);
            }
        });
        target.steeringWheelView = Utils.findRequiredViewAsType(source, R.id.steeringWheelView, "field 'steeringWheelView'", SDPSteeringWheelView.class);
        target.sdp_gohome_relative = Utils.findRequiredViewAsType(source, R.id.sdp_gohome_relative, "field 'sdp_gohome_relative'", RelativeLayout.class);
        target.sdp_spot_relative = Utils.findRequiredViewAsType(source, R.id.sdp_spot_relative, "field 'sdp_spot_relative'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        SdpMiniLayoutView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.sdpmini_go_home = null;
        target.sdpmini_sweep_spot = null;
        target.steeringWheelView = null;
        target.sdp_gohome_relative = null;
        target.sdp_spot_relative = null;

        goHomeView.setOnClickListener(null);
        goHomeView.setOnTouchListener(null);
        goHomeView = null;
        sweepSpotView.setOnClickListener(null);
        sweepSpotView.setOnTouchListener(null);
        sweepSpotView = null;
    }
}
