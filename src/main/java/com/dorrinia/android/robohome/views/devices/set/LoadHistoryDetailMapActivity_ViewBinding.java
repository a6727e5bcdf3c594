/*
 * Binds LoadHistoryDetailMapActivity's map view, toolbar back and more icons, date label and root
 * layout, and wires the two icons to the activity's click methods. unbind reverses both steps: it
 * nulls the fields and removes the listeners from the stored click views.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.views.devices.maps.RPMapView;
import com.dorrinia.android.robohome.R;

public class LoadHistoryDetailMapActivity_ViewBinding implements Unbinder {
    private LoadHistoryDetailMapActivity target;
    /**
     * backView and moreView hold the clickable views apart from the activity fields, so unbind can
     * still detach their listeners after the fields are cleared.
     */
    private View backView;
    private View moreView;

    public LoadHistoryDetailMapActivity_ViewBinding(final LoadHistoryDetailMapActivity target,
                                                    View source) {
        this.target = target;
        View view;

        target.mapView = Utils.findRequiredViewAsType(source, R.id.load_history_detail_mapview, "field 'mapView'",
                RPMapView.class);
        // The back icon is looked up once and used both for the back field and for a debounced
        // listener that calls onBackClicked.
        view = Utils.findRequiredView(source, R.id.toolbar_load_history_detail_map_back, "field 'back' and method " +
                "'onBackClicked'");
        target.back = Utils.castView(view, R.id.toolbar_load_history_detail_map_back, "field 'back'",
                ImageView.class);
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClicked();
            }
        });
        target.historyDetailMapDate = Utils.findRequiredViewAsType(source, R.id.toolbar_load_history_detail_map_date,
                "field 'historyDetailMapDate'", TextView.class);
        // The more icon follows the same pattern, calling loadHistoryDetailMapOnClicked on a
        // debounced click.
        view = Utils.findRequiredView(source, R.id.toolbar_load_history_detail_map_more, "field " +
                "'loadHistoryDetailMapMore' and method 'loadHistoryDetailMapOnClicked'");
        target.loadHistoryDetailMapMore = Utils.castView(view, R.id.toolbar_load_history_detail_map_more,
                "field 'loadHistoryDetailMapMore'", ImageView.class);
        moreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.loadHistoryDetailMapOnClicked();
            }
        });
        target.root = Utils.findRequiredViewAsType(source, R.id.load_history_detial_root, "field 'root'", RelativeLayout
                .class);
    }

    @Override
    public void unbind() {
        LoadHistoryDetailMapActivity target = this.target;
        // A repeated unbind throws, since target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mapView = null;
        target.back = null;
        target.historyDetailMapDate = null;
        target.loadHistoryDetailMapMore = null;
        target.root = null;

        // Removing the listeners stops the views from holding the anonymous listeners, which
        // reference the activity.
        backView.setOnClickListener(null);
        backView = null;
        moreView.setOnClickListener(null);
        moreView = null;
    }
}
