/*
 * Connects the activity's view fields and click handlers to the views of its layout. The
 * constructor looks up each required id under source and casts it to the field's type. For the
 * five clickable views it also installs a listener that forwards to the matching activity method.
 * unbind undoes all of this and can run only once.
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

public class MessageNotificationActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses null to detect a second call.
     */
    private MessageNotificationActivity target;

    /**
     * The clickable views are kept here so unbind can still remove their listeners after the
     * activity's fields have been cleared.
     */
    private View backView;
    private View allView;
    private View editView;
    private View readView;
    private View deleteView;

    public MessageNotificationActivity_ViewBinding(final MessageNotificationActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails if the id is missing from source; the description names the field
        // and method for that failure message, and castView then checks the view's type.
        view = Utils.findRequiredView(source, R.id.devicemessage_back, "field 'devicemessage_back' and method 'backOnClick'");
        target.devicemessage_back = Utils.castView(view, R.id.devicemessage_back, "field 'devicemessage_back'", ImageView.class);
        backView = view;
        // ButterKnife's DebouncingOnClickListener drops repeated clicks that arrive in quick
        // succession, so a fast double tap runs backOnClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.backOnClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.devicemessage_all, "field 'devicemessage_all' and method 'allOnClick'");
        target.devicemessage_all = Utils.castView(view, R.id.devicemessage_all, "field 'devicemessage_all'", TextView.class);
        allView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.allOnClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.devicemessage_edit, "field 'devicemessage_edit' and method 'editOnClick'");
        target.devicemessage_edit = Utils.castView(view, R.id.devicemessage_edit, "field 'devicemessage_edit'", TextView.class);
        editView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.editOnClick();
            }
        });
        // The title and the list have no click handler, so findRequiredViewAsType finds and casts
        // them in one step without keeping the view.
        target.devicemessage_title = Utils.findRequiredViewAsType(source, R.id.devicemessage_title, "field 'devicemessage_title'", TextView.class);
        target.messagenotification_lv = Utils.findRequiredViewAsType(source, R.id.messagenotification_lv, "field 'messagenotification_lv'", PullToRefreshListView.class);
        view = Utils.findRequiredView(source, R.id.messagenotification_read, "field 'messagenotification_read' and method 'readOnClick'");
        target.messagenotification_read = Utils.castView(view, R.id.messagenotification_read, "field 'messagenotification_read'", Button.class);
        readView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.readOnClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.messagenotification_delete, "field 'messagenotification_delete' and method 'deleteOnClick'");
        target.messagenotification_delete = Utils.castView(view, R.id.messagenotification_delete, "field 'messagenotification_delete'", Button.class);
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.deleteOnClick();
            }
        });
        target.empty_linear = Utils.findRequiredViewAsType(source, R.id.empty_linear, "field 'empty_linear'", LinearLayout.class);
        target.broadcast_linear = Utils.findRequiredViewAsType(source, R.id.broadcast_linear, "field 'broadcast_linear'", LinearLayout.class);
    }

    /**
     * A second call throws IllegalStateException. Otherwise it clears target first, then every
     * bound field, then each stored listener.
     */
    @Override
    public void unbind() {
        MessageNotificationActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.devicemessage_back = null;
        target.devicemessage_all = null;
        target.devicemessage_edit = null;
        target.devicemessage_title = null;
        target.messagenotification_lv = null;
        target.messagenotification_read = null;
        target.messagenotification_delete = null;
        target.empty_linear = null;
        target.broadcast_linear = null;

        backView.setOnClickListener(null);
        backView = null;
        allView.setOnClickListener(null);
        allView = null;
        editView.setOnClickListener(null);
        editView = null;
        readView.setOnClickListener(null);
        readView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;
    }
}
