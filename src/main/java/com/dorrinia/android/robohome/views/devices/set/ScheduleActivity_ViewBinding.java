/*
 * Connects ScheduleActivity's fields to the views in its layout by id and routes clicks on the
 * back, edit/done and add views to backOnclick, okOnclick and addScheduleOnclick. The constructor
 * does the binding and unbind undoes it, clearing the fields and detaching the three click
 * listeners.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class ScheduleActivity_ViewBinding implements Unbinder {
    private ScheduleActivity target;

    /**
     * The three clickable views are kept so that unbind can remove their listeners.
     */
    private View backViewRef;
    private View okViewRef;
    private View addViewRef;

    public ScheduleActivity_ViewBinding(final ScheduleActivity target, View source) {
        this.target = target;

        View view;
        // A required view missing from the layout makes this lookup fail, and the description
        // names the field and method for that error.
        view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbar_back' and method 'backOnclick'");
        target.toolbar_back = Utils.castView(view, R.id.toolbar_back, "field 'toolbar_back'", ImageView.class);
        backViewRef = view;
        // The debouncing listener drops a rapid second click, so a double tap does not run a
        // handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backOnclick();
            }
        });
        target.toolbar_tv = Utils.findRequiredViewAsType(source, R.id.toolbar_tv, "field 'toolbar_tv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.toolbar_ok, "field 'toolbar_ok' and method 'okOnclick'");
        target.toolbar_ok = Utils.castView(view, R.id.toolbar_ok, "field 'toolbar_ok'", TextView.class);
        okViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.okOnclick();
            }
        });
        target.schedule_listview = Utils.findRequiredViewAsType(source, R.id.schedule_listview, "field 'schedule_listview'", ListView.class);

        view = Utils.findRequiredView(source, R.id.add_schedule, "field 'add_schedule' and method 'addScheduleOnclick'");
        target.add_schedule = Utils.castView(view, R.id.add_schedule, "field 'add_schedule'", Button.class);
        addViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addScheduleOnclick();
            }
        });
        target.schedule_relative = Utils.findRequiredViewAsType(source, R.id.schedule_relative, "field 'schedule_relative'", LinearLayout.class);
    }

    /**
     * May run only once: a second call finds target null and throws, and the first clears every
     * bound field and click listener so the activity's views are no longer held here.
     */
    @Override
    public void unbind() {
        ScheduleActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar_back = null;
        target.toolbar_tv = null;
        target.toolbar_ok = null;
        target.schedule_listview = null;
        target.add_schedule = null;
        target.schedule_relative = null;

        backViewRef.setOnClickListener(null);
        backViewRef = null;
        okViewRef.setOnClickListener(null);
        okViewRef = null;
        addViewRef.setOnClickListener(null);
        addViewRef = null;
    }
}
