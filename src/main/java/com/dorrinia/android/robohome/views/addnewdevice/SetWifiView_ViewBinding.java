/*
 * Binds SetWifiView's six view fields from the given source and routes debounced clicks on the
 * password toggle, the Next button and the edit icon to the same onViewClicked(View) handler. The
 * handler tells the three apart by view id. unbind() nulls the fields and detaches the three
 * listeners.
 */
package com.dorrinia.android.robohome.views.addnewdevice;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class SetWifiView_ViewBinding implements Unbinder {
  private SetWifiView target;

  /**
   * These three views are kept only so that unbind() can remove the click listeners set on them.
   */
  private View pwdShowView;
  private View nextView;
  private View editIconView;

  public SetWifiView_ViewBinding(final SetWifiView target, View source) {
    this.target = target;

    View view;
    // Reuses the same lookup for the field and the listener, so the eye icon both fills
    // mAdddevicePwdshow and receives clicks.
    view = Utils.findRequiredView(source, R.id.adddevice_pwdshow, "field 'mAdddevicePwdshow' and method 'onViewClicked'");
    target.mAdddevicePwdshow = Utils.castView(view, R.id.adddevice_pwdshow, "field 'mAdddevicePwdshow'", ImageView.class);
    pwdShowView = view;
    // Passes the clicked view on, so onViewClicked can branch on its id; debouncing drops rapid
    // repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mAdddeviceWifipwd = Utils.findRequiredViewAsType(source, R.id.adddevice_wifipwd, "field 'mAdddeviceWifipwd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.next, "field 'mNext' and method 'onViewClicked'");
    target.mNext = Utils.castView(view, R.id.next, "field 'mNext'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mAdddeviceChoosewifi = Utils.findRequiredViewAsType(source, R.id.adddevice_choosewifi, "field 'mAdddeviceChoosewifi'", EditText.class);
    target.support5GDesc = Utils.findRequiredViewAsType(source, R.id.support_5g_desc, "field 'support5GDesc'", TextView.class);
    target.choseWifiLayout = Utils.findRequiredViewAsType(source, R.id.chose_wifi_layout, "field 'choseWifiLayout'", RelativeLayout.class);
    // The edit icon has a click listener but no field, so only its view reference is stored.
    view = Utils.findRequiredView(source, R.id.edit_icon, "method 'onViewClicked'");
    editIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Calling unbind() a second time throws, because target is set to null on the first call.
   */
  @Override
  public void unbind() {
    SetWifiView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAdddevicePwdshow = null;
    target.mAdddeviceWifipwd = null;
    target.mNext = null;
    target.mAdddeviceChoosewifi = null;
    target.support5GDesc = null;
    target.choseWifiLayout = null;

    // Removing the listeners drops the references their anonymous classes hold to the target view.
    pwdShowView.setOnClickListener(null);
    pwdShowView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    editIconView.setOnClickListener(null);
    editIconView = null;
  }
}
