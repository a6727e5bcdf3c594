/*
 * Binds the activity's title-bar views and its share container to the activity's fields. It
 * attaches debounced click listeners to the back arrow and the random-share text, which call
 * backOnclick and onRandomShareClicked. unbind clears the five fields and both listeners; calling
 * it a second time throws.
 */
package com.dorrinia.android.robohome.views.sharedevice;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class ShareDeviceActivity_ViewBinding implements Unbinder {
  private ShareDeviceActivity target;

  /**
   * Kept so unbind can remove the listeners after the activity's own fields have been set to null.
   */
  private View viewDevicemessageBack;

  private View viewRandomShareTv;

  public ShareDeviceActivity_ViewBinding(final ShareDeviceActivity target, View source) {
    this.target = target;

    View view;
    // If the id is missing or the view has another type, the lookup throws an exception whose
    // message is built from this description.
    view = Utils.findRequiredView(source, R.id.devicemessage_back, "field 'mDevicemessageBack' and method 'backOnclick'");
    target.mDevicemessageBack = Utils.castView(view, R.id.devicemessage_back, "field 'mDevicemessageBack'", ImageView.class);
    viewDevicemessageBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // backOnclick takes no arguments, so the clicked view is not passed on.
        target.backOnclick();
      }
    });
    target.mDevicemessageTitle = Utils.findRequiredViewAsType(source, R.id.devicemessage_title, "field 'mDevicemessageTitle'", TextView.class);
    target.mDevicemessageEdit = Utils.findRequiredViewAsType(source, R.id.devicemessage_edit, "field 'mDevicemessageEdit'", TextView.class);
    target.mShareFl = Utils.findRequiredViewAsType(source, R.id.share_fl, "field 'mShareFl'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.random_share_tv, "field 'randomShareTv' and method 'onRandomShareClicked'");
    target.randomShareTv = Utils.castView(view, R.id.random_share_tv, "field 'randomShareTv'", TextView.class);
    viewRandomShareTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRandomShareClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ShareDeviceActivity target = this.target;
    // A null target means unbind has already run, so a repeated call fails instead of touching
    // cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDevicemessageBack = null;
    target.mDevicemessageTitle = null;
    target.mDevicemessageEdit = null;
    target.mShareFl = null;
    target.randomShareTv = null;

    // Detaching through the kept views means no click can reach the activity after unbind.
    viewDevicemessageBack.setOnClickListener(null);
    viewDevicemessageBack = null;
    viewRandomShareTv.setOnClickListener(null);
    viewRandomShareTv = null;
  }
}
