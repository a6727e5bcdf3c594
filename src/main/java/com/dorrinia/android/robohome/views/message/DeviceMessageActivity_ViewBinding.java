/*
 * Wires DeviceMessageActivity's annotated fields to views found under a source view and routes
 * clicks on five of them to the activity's handlers; unbind undoes this. Each view is looked up by
 * id with required lookups that fail if the view is missing or has the wrong type. The clickable
 * views are also kept in this object so that unbind can detach their listeners. unbind works only
 * once, because it clears the target first and a second call then throws.
 */
package com.dorrinia.android.robohome.views.message;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.widgets.pullrefresh.PullToRefreshListView;
import com.dorrinia.android.robohome.R;

public class DeviceMessageActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind; null afterwards marks the bindings as cleared.
     */
    private DeviceMessageActivity target;
    /**
     * These view references exist only so unbind can remove the click listeners.
     */
    private View backView;
    private View editView;
    private View allView;
    private View readView;
    private View deleteView;

    public DeviceMessageActivity_ViewBinding(final DeviceMessageActivity target, View source) {
        this.target = target;

        View view;
        // One lookup serves both the field and the click handler; the quoted description is used
        // in the error message when the view is missing.
        view = Utils.findRequiredView(source, R.id.devicemessage_back, "field 'devicemessage_back' and method 'backOnclick'");
        target.devicemessage_back = Utils.castView(view, R.id.devicemessage_back, "field 'devicemessage_back'", ImageView.class);
        backView = view;
        // ButterKnife's debouncing listener ignores a repeat click that arrives before the
        // previous one has been handled, so a double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backOnclick();
            }
        });
        // Views with no click handler are looked up and cast in one call.
        target.devicemessage_title = Utils.findRequiredViewAsType(source, R.id.devicemessage_title, "field 'devicemessage_title'", TextView.class);
        view = Utils.findRequiredView(source, R.id.devicemessage_edit, "field 'devicemessage_edit' and method 'editOnClick'");
        target.devicemessage_edit = Utils.castView(view, R.id.devicemessage_edit, "field 'devicemessage_edit'", TextView.class);
        editView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.editOnClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.devicemessage_all, "field 'devicemessage_all' and method 'allOnclick'");
        target.devicemessage_all = Utils.castView(view, R.id.devicemessage_all, "field 'devicemessage_all'", TextView.class);
        allView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.allOnclick();
            }
        });
        target.devicemessage_lv = Utils.findRequiredViewAsType(source, R.id.devicemessage_lv, "field 'devicemessage_lv'", PullToRefreshListView.class);
        view = Utils.findRequiredView(source, R.id.devicemessage_read, "field 'devicemessage_read' and method 'readOnClick'");
        target.devicemessage_read = Utils.castView(view, R.id.devicemessage_read, "field 'devicemessage_read'", Button.class);
        readView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.readOnClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.devicemessage_delete, "field 'devicemessage_delete' and method 'deleteOnClick'");
        target.devicemessage_delete = Utils.castView(view, R.id.devicemessage_delete, "field 'devicemessage_delete'", Button.class);
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.deleteOnClick();
            }
        });
        target.empty_linear = Utils.findRequiredViewAsType(source, R.id.empty_linear, "field 'empty_linear'", LinearLayout.class);
        target.devicemessage_linear = Utils.findRequiredViewAsType(source, R.id.devicemessage_linear, "field 'devicemessage_linear'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        DeviceMessageActivity target = this.target;
        // A second unbind call fails here, because the target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.devicemessage_back = null;
        target.devicemessage_title = null;
        target.devicemessage_edit = null;
        target.devicemessage_all = null;
        target.devicemessage_lv = null;
        target.devicemessage_read = null;
        target.devicemessage_delete = null;
        target.empty_linear = null;
        target.devicemessage_linear = null;

        // Removing the listeners drops the views' references to the activity held through the
        // anonymous click handlers.
        backView.setOnClickListener(null);
        backView = null;
        editView.setOnClickListener(null);
        editView = null;
        allView.setOnClickListener(null);
        allView = null;
        readView.setOnClickListener(null);
        readView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;
    }
}
