/*
 * Connects DurationActivity's annotated fields and its back-icon click to views in the given
 * layout, and undoes both on unbind.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class DurationActivity_ViewBinding implements Unbinder {
    private DurationActivity target;
    /**
     * Kept so that unbind can remove the back icon's click listener after the activity field is
     * cleared.
     */
    private View backView;

    public DurationActivity_ViewBinding(final DurationActivity target, View source) {
        this.target = target;
        View view;
        target.duration_lv = Utils.findRequiredViewAsType(source, R.id.duration_lv, "field 'duration_lv'", ListView.class);
        // The same view fills the common_title_back field and gets a debounced listener that calls
        // backOnclick, so quick repeated taps do not trigger it twice.
        view = Utils.findRequiredView(source, R.id.common_title_back, "field 'common_title_back' and method 'backOnclick'");
        target.common_title_back = Utils.castView(view, R.id.common_title_back, "field 'common_title_back'", ImageView.class);
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backOnclick();
            }
        });
        target.common_title_name = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'common_title_name'", TextView.class);
    }

    @Override
    public void unbind() {
        DurationActivity target = this.target;
        // A second unbind call throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.duration_lv = null;
        target.common_title_back = null;
        target.common_title_name = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
