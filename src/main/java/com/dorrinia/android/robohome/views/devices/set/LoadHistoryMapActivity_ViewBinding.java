/*
 * Binds LoadHistoryMapActivity's title bar, view pager, radio group, two indicator views and root
 * layout, and routes the title back icon to backOnClick. unbind nulls every field and detaches the
 * back listener.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.widgets.viewpager.CustomViewPager;
import com.dorrinia.android.robohome.R;

public class LoadHistoryMapActivity_ViewBinding implements Unbinder {
    private LoadHistoryMapActivity target;
    /**
     * The back icon is the only view given a listener, so it is the only view kept for detaching
     * in unbind.
     */
    private View backView;

    public LoadHistoryMapActivity_ViewBinding(final LoadHistoryMapActivity target, View source) {
        this.target = target;
        View view;

        // Uses the shared common_title_back id; the view goes both into the back field and under a
        // debounced listener that calls backOnClick.
        view = Utils.findRequiredView(source, R.id.common_title_back, "field 'back' and method 'backOnClick'");
        target.back = Utils.castView(view, R.id.common_title_back, "field 'back'", ImageView.class);
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backOnClick();
            }
        });
        target.titleName = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'titleName'", TextView.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.load_history_map_view_pager, "field " +
                "'viewPager'", CustomViewPager.class);
        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.load_history_map_radio_group, "field 'radioGroup'",
                RadioGroup.class);
        // The indicator views are looked up with findRequiredView and no type argument, so no type
        // check is made for them.
        target.indicatorViewLeft = Utils.findRequiredView(source, R.id.indicator_view_left, "field " +
                "'indicatorViewLeft'");
        target.indicatorViewRight = Utils.findRequiredView(source, R.id.indicator_view_right, "field " +
                "'indicatorViewRight'");
        target.root = Utils.findRequiredViewAsType(source, R.id.load_history_root, "field 'root'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        LoadHistoryMapActivity target = this.target;
        // A second unbind throws, since the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.back = null;
        target.titleName = null;
        target.viewPager = null;
        target.radioGroup = null;
        target.indicatorViewLeft = null;
        target.indicatorViewRight = null;
        target.root = null;

        // Detaching the listener drops the view's reference to the anonymous listener and, through
        // it, to the activity.
        backView.setOnClickListener(null);
        backView = null;
    }
}
