/*
 * Connects DeviceBindingView's ring progress field to the R.id.roundProgressbar view found in the
 * given source, and unbind() clears that field again.
 */
package com.dorrinia.android.robohome.views.addnewdevice;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.widgets.circleprogress.RoundProgressBar;
import com.dorrinia.android.robohome.R;

public class DeviceBindingView_ViewBinding implements Unbinder {
  private DeviceBindingView target;

  public DeviceBindingView_ViewBinding(DeviceBindingView target, View source) {
    this.target = target;

    target.mRoundProgressbar = Utils.findRequiredViewAsType(source, R.id.roundProgressbar, "field 'mRoundProgressbar'", RoundProgressBar.class);
  }

  @Override
  public void unbind() {
    DeviceBindingView target = this.target;
    // A second unbind() call fails here, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoundProgressbar = null;
  }
}
