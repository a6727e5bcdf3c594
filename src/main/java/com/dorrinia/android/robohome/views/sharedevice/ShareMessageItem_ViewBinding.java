/*
 * Connects a ShareMessageItem to the child views of its layout. The constructor looks up each
 * required id under source, stores the view in the item's field, and routes taps on the accept and
 * reject texts to the item's onViewClicked. unbind reverses this: it nulls every field and
 * detaches both click listeners. unbind may run once only, because a second call finds target
 * already null and throws IllegalStateException.
 */
package com.dorrinia.android.robohome.views.sharedevice;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class ShareMessageItem_ViewBinding implements Unbinder {
  private ShareMessageItem target;
  /**
   * These two views are kept only so that unbind can remove the click listeners attached to them.
   */
  private View acceptView;
  private View rejectView;

  public ShareMessageItem_ViewBinding(final ShareMessageItem target, View source) {
    this.target = target;

    // If the id is absent or its view has another type, the lookup throws, and the quoted field
    // description appears in the message.
    target.mDeviceMessageLvIcon = Utils.findRequiredViewAsType(source, R.id.device_message_lv_icon, "field 'mDeviceMessageLvIcon'", ImageView.class);
    target.mDevicemessageLvItemTitle = Utils.findRequiredViewAsType(source, R.id.devicemessage_lv_item_title, "field 'mDevicemessageLvItemTitle'", TextView.class);
    target.mDevicemessageLvItemDate = Utils.findRequiredViewAsType(source, R.id.devicemessage_lv_item_date, "field 'mDevicemessageLvItemDate'", TextView.class);
    target.mDevicemessageLvItemModel = Utils.findRequiredViewAsType(source, R.id.devicemessage_lv_item_model, "field 'mDevicemessageLvItemModel'", TextView.class);
    target.mMessageLvRelative = Utils.findRequiredViewAsType(source, R.id.message_lv_relative, "field 'mMessageLvRelative'", RelativeLayout.class);
    View view;
    // The view is looked up once and then cast, because the same instance serves both as the field
    // and as the click source.
    view = Utils.findRequiredView(source, R.id.accept_txt, "field 'mAcceptTxt' and method 'onViewClicked'");
    target.mAcceptTxt = Utils.castView(view, R.id.accept_txt, "field 'mAcceptTxt'", TextView.class);
    acceptView = view;
    // DebouncingOnClickListener ignores taps that follow one another too quickly, so a double tap
    // does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Accept and reject both call the same handler, which has to tell them apart from the id
        // of v.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.reject_txt, "field 'mRejectTxt' and method 'onViewClicked'");
    target.mRejectTxt = Utils.castView(view, R.id.reject_txt, "field 'mRejectTxt'", TextView.class);
    rejectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mStatusLl = Utils.findRequiredViewAsType(source, R.id.status_ll, "field 'mStatusLl'", LinearLayout.class);
    target.mIsacceptTxt = Utils.findRequiredViewAsType(source, R.id.isaccept_txt, "field 'mIsacceptTxt'", TextView.class);
    target.mIsrejectTxt = Utils.findRequiredViewAsType(source, R.id.isreject_txt, "field 'mIsrejectTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    ShareMessageItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before any other work, so a repeated unbind fails at the check above
    // instead of clearing the bindings twice.
    this.target = null;

    target.mDeviceMessageLvIcon = null;
    target.mDevicemessageLvItemTitle = null;
    target.mDevicemessageLvItemDate = null;
    target.mDevicemessageLvItemModel = null;
    target.mMessageLvRelative = null;
    target.mAcceptTxt = null;
    target.mRejectTxt = null;
    target.mStatusLl = null;
    target.mIsacceptTxt = null;
    target.mIsrejectTxt = null;

    // Removing the listeners drops the anonymous listeners, and with them their reference to the
    // item.
    acceptView.setOnClickListener(null);
    acceptView = null;
    rejectView.setOnClickListener(null);
    rejectView = null;
  }
}
