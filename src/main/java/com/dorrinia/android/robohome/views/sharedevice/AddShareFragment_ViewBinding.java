/*
 * Connects AddShareFragment's annotated fields to the views in a given root view, looking each one
 * up by id. Both buttons are also wired to target.onViewClicked through debouncing listeners.
 * unbind() reverses this exactly once: it nulls the fields, removes the two click listeners and
 * drops the target.
 */
package com.dorrinia.android.robohome.views.sharedevice;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AddShareFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared in unbind; a null value marks the bindings as already
   * released.
   */
  private AddShareFragment target;

  /**
   * The two button views are kept so unbind can detach their click listeners.
   */
  private View checkView;

  private View sureView;

  public AddShareFragment_ViewBinding(final AddShareFragment target, View source) {
    this.target = target;

    // Each lookup is required: if the id is missing from the layout or the view has another type,
    // the binding fails with a message naming the field.
    target.mAddShareImg = Utils.findRequiredViewAsType(source, R.id.add_share_img, "field 'mAddShareImg'", CircleImageView.class);
    target.mAddShareName = Utils.findRequiredViewAsType(source, R.id.add_share_name, "field 'mAddShareName'", TextView.class);
    target.mAddShareDeviceLinear = Utils.findRequiredViewAsType(source, R.id.add_share_device_linear, "field 'mAddShareDeviceLinear'", LinearLayout.class);
    target.mShareDeviceIcon2 = Utils.findRequiredViewAsType(source, R.id.share_device_icon2, "field 'mShareDeviceIcon2'", ImageView.class);
    target.mShareDeviceItemTitle2 = Utils.findRequiredViewAsType(source, R.id.share_device_item_title2, "field 'mShareDeviceItemTitle2'", TextView.class);
    target.mShareDeviceRelative2 = Utils.findRequiredViewAsType(source, R.id.share_device_relative2, "field 'mShareDeviceRelative2'", RelativeLayout.class);
    target.mAddShareEt = Utils.findRequiredViewAsType(source, R.id.addShare_et, "field 'mAddShareEt'", EditText.class);
    target.mLoginPhonenumberDelete = Utils.findRequiredViewAsType(source, R.id.login_phonenumber_delete, "field 'mLoginPhonenumberDelete'", ImageView.class);
    target.mShareDeviceLinear = Utils.findRequiredViewAsType(source, R.id.share_device_linear, "field 'mShareDeviceLinear'", LinearLayout.class);
    // The button views are fetched and cast in two steps, because the same view is used both for
    // the field and for the listener.
    View view;
    view = Utils.findRequiredView(source, R.id.add_share_check, "field 'mAddShareCheck' and method 'onViewClicked'");
    target.mAddShareCheck = Utils.castView(view, R.id.add_share_check, "field 'mAddShareCheck'", Button.class);
    checkView = view;
    // DebouncingOnClickListener ignores a click that comes right after another, so one quick
    // double tap calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_share_sure, "field 'mAddShareSure' and method 'onViewClicked'");
    target.mAddShareSure = Utils.castView(view, R.id.add_share_sure, "field 'mAddShareSure'", Button.class);
    sureView = view;
    // Same routing as the check button; onViewClicked tells the two buttons apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AddShareFragment target = this.target;
    // A second unbind() call fails here instead of clearing fields that no longer belong to this
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so the binding marks itself released before touching any view.
    this.target = null;

    target.mAddShareImg = null;
    target.mAddShareName = null;
    target.mAddShareDeviceLinear = null;
    target.mShareDeviceIcon2 = null;
    target.mShareDeviceItemTitle2 = null;
    target.mShareDeviceRelative2 = null;
    target.mAddShareEt = null;
    target.mLoginPhonenumberDelete = null;
    target.mShareDeviceLinear = null;
    target.mAddShareCheck = null;
    target.mAddShareSure = null;

    // Removing the listeners stops the views from keeping a reference to the target through the
    // anonymous classes.
    checkView.setOnClickListener(null);
    checkView = null;
    sureView.setOnClickListener(null);
    sureView = null;
  }
}
