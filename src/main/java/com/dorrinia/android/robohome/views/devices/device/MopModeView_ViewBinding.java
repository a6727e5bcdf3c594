/*
 * Wires a MopModeView to its layout. For each of the five water levels it looks up the container,
 * casts it into the target field, and keeps it here. It then attaches a debouncing click listener
 * that calls the matching click handler, and binds the level's icon and label without listeners.
 * unbind may be called only once: it clears all fifteen target fields and then removes the five
 * listeners.
 */
package com.dorrinia.android.robohome.views.devices.device;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class MopModeView_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; a null here is how a repeated unbind is detected.
     */
    private MopModeView target;

    /**
     * The five tappable containers, kept only so unbind can detach their listeners.
     */
    private View waterBanView;
    private View waterLessView;
    private View waterNormalView;
    private View waterMoreView;
    private View waterMaxView;

    /**
     * Precondition: source must hold all fifteen ids with the stated types, or binding stops with
     * an exception at the first one that fails.
     */
    public MopModeView_ViewBinding(MopModeView target, View source) {
        this.target = target;

        View view;
        // If the id is missing or the view has the wrong type, the exception includes this
        // description, naming both the field and the handler tied to it.
        view = Utils.findRequiredView(source, R.id.water_ban_linear, "field 'waterBanLinear' and method 'onWaterBanClicked'");
        target.waterBanLinear = Utils.castView(view, R.id.water_ban_linear, "field 'waterBanLinear'", LinearLayout.class);
        waterBanView = view;
        // Taps pass through ButterKnife's debouncing listener, which filters rapid repeats, to the
        // no-argument handler; the tapped view itself is not forwarded.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onWaterBanClicked();
            }
        });
        // Icons and labels are bound by id and type only; MopModeView changes their look, but they
        // take no taps.
        target.waterBanIv = Utils.findRequiredViewAsType(source, R.id.water_ban_iv, "field 'waterBanIv'", ImageView.class);
        target.waterBanTv = Utils.findRequiredViewAsType(source, R.id.water_ban_tv, "field 'waterBanTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.water_less_linear, "field 'waterLessLinear' and method 'onWaterLessClicked'");
        target.waterLessLinear = Utils.castView(view, R.id.water_less_linear, "field 'waterLessLinear'", LinearLayout.class);
        waterLessView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onWaterLessClicked();
            }
        });
        target.waterLessIv = Utils.findRequiredViewAsType(source, R.id.water_less_iv, "field 'waterLessIv'", ImageView.class);
        target.waterLessTv = Utils.findRequiredViewAsType(source, R.id.water_less_tv, "field 'waterLessTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.water_normal_linear, "field 'waterNormalLinear' and method 'onWaterNormalClicked'");
        target.waterNormalLinear = Utils.castView(view, R.id.water_normal_linear, "field 'waterNormalLinear'", LinearLayout.class);
        waterNormalView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onWaterNormalClicked();
            }
        });
        target.waterNormalIv = Utils.findRequiredViewAsType(source, R.id.water_normal_iv, "field 'waterNormalIv'", ImageView.class);
        target.waterNormalTv = Utils.findRequiredViewAsType(source, R.id.water_normal_tv, "field 'waterNormalTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.water_more_linear, "field 'waterMoreLinear' and method 'onWaterMoreClicked'");
        target.waterMoreLinear = Utils.castView(view, R.id.water_more_linear, "field 'waterMoreLinear'", LinearLayout.class);
        waterMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onWaterMoreClicked();
            }
        });
        target.waterMoreIv = Utils.findRequiredViewAsType(source, R.id.water_more_iv, "field 'waterMoreIv'", ImageView.class);
        target.waterMoreTv = Utils.findRequiredViewAsType(source, R.id.water_more_tv, "field 'waterMoreTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.water_max_linear, "field 'waterMaxLinear' and method 'onWaterMaxClicked'");
        target.waterMaxLinear = Utils.castView(view, R.id.water_max_linear, "field 'waterMaxLinear'", LinearLayout.class);
        waterMaxView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onWaterMaxClicked();
            }
        });
        target.waterMaxIv = Utils.findRequiredViewAsType(source, R.id.water_max_iv, "field 'waterMaxIv'", ImageView.class);
        target.waterMaxTv = Utils.findRequiredViewAsType(source, R.id.water_max_tv, "field 'waterMaxTv'", TextView.class);
    }

    @Override
    public void unbind() {
        MopModeView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first so that a second call throws rather than running the cleanup again.
        this.target = null;

        // Nulling the fields means any later handler call on the view would hit null icons and
        // labels; the listeners are removed below to prevent such calls.
        target.waterBanLinear = null;
        target.waterBanIv = null;
        target.waterBanTv = null;
        target.waterLessLinear = null;
        target.waterLessIv = null;
        target.waterLessTv = null;
        target.waterNormalLinear = null;
        target.waterNormalIv = null;
        target.waterNormalTv = null;
        target.waterMoreLinear = null;
        target.waterMoreIv = null;
        target.waterMoreTv = null;
        target.waterMaxLinear = null;
        target.waterMaxIv = null;
        target.waterMaxTv = null;

        // Detaching the listeners drops the views' references to the listeners that capture the
        // target.
        waterBanView.setOnClickListener(null);
        waterBanView = null;
        waterLessView.setOnClickListener(null);
        waterLessView = null;
        waterNormalView.setOnClickListener(null);
        waterNormalView = null;
        waterMoreView.setOnClickListener(null);
        waterMoreView = null;
        waterMaxView.setOnClickListener(null);
        waterMaxView = null;
    }
}
