/*
 * Connects CheckUpdateActivity's annotated fields and click methods to its layout in the
 * ButterKnife style. The constructor looks up each required view by id in source, casts it to the
 * field's type and assigns it, and gives the back and update views debounced listeners that call
 * backOnclick and updateFirmOnclick. unbind undoes all of this and may run only once.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class CheckUpdateActivity_ViewBinding implements Unbinder {
    private CheckUpdateActivity target;

    /**
     * The clicked views are kept so unbind can remove their listeners after the activity's fields
     * are cleared.
     */
    private View backClickView;
    private View updateClickView;

    public CheckUpdateActivity_ViewBinding(final CheckUpdateActivity target, View source) {
        this.target = target;

        // Fails with an exception naming the field in the description string if the layout lacks
        // this id or the view has another type.
        target.common_title_name = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'common_title_name'", TextView.class);

        View backView = Utils.findRequiredView(source, R.id.common_title_back, "field 'common_title_back' and method 'backOnclick'");
        target.common_title_back = Utils.castView(backView, R.id.common_title_back, "field 'common_title_back'", ImageView.class);
        backClickView = backView;
        // Debouncing lets only one click through in quick succession, so a double tap runs
        // backOnclick once.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backOnclick();
            }
        });

        target.checkhasupdate_real = Utils.findRequiredViewAsType(source, R.id.update_linear, "field 'checkhasupdate_real'", LinearLayout.class);
        target.update_version = Utils.findRequiredViewAsType(source, R.id.update_version, "field 'update_version'", TextView.class);
        target.update_time = Utils.findRequiredViewAsType(source, R.id.update_time, "field 'update_time'", TextView.class);

        View updateView = Utils.findRequiredView(source, R.id.update_btn, "field 'update_btn' and method 'updateFirmOnclick'");
        target.update_btn = Utils.castView(updateView, R.id.update_btn, "field 'update_btn'", Button.class);
        updateClickView = updateView;
        // The same debouncing keeps a double tap from calling updateFirmOnclick twice.
        updateView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.updateFirmOnclick();
            }
        });

        target.update_progressbar = Utils.findRequiredViewAsType(source, R.id.update_progressbar, "field 'update_progressbar'", ProgressBar.class);
        target.update_desc = Utils.findRequiredViewAsType(source, R.id.update_desc, "field 'update_desc'", TextView.class);
        target.checkupdate_real = Utils.findRequiredViewAsType(source, R.id.checkupdate_real, "field 'checkupdate_real'", RelativeLayout.class);
        target.checkupdate_roundprogressbar = Utils.findRequiredViewAsType(source, R.id.checkupdate_roundprogressbar, "field 'checkupdate_roundprogressbar'", ProgressBar.class);
        target.noupdatefirmware = Utils.findRequiredViewAsType(source, R.id.noupdatefirmware, "field 'noupdatefirmware'", TextView.class);
        target.firmware_brief = Utils.findRequiredViewAsType(source, R.id.firmware_brief, "field 'firmware_brief'", TextView.class);
    }

    @Override
    public void unbind() {
        CheckUpdateActivity target = this.target;
        // A second call throws, because the first cleared target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.common_title_name = null;
        target.common_title_back = null;
        target.checkhasupdate_real = null;
        target.update_version = null;
        target.update_time = null;
        target.update_btn = null;
        target.update_progressbar = null;
        target.update_desc = null;
        target.checkupdate_real = null;
        target.checkupdate_roundprogressbar = null;
        target.noupdatefirmware = null;
        target.firmware_brief = null;

        // Listeners are removed so the views no longer hold a reference back to the activity.
        backClickView.setOnClickListener(null);
        backClickView = null;
        updateClickView.setOnClickListener(null);
        updateClickView = null;
    }
}
