/*
 * Attaches a BindDeviceView to its title bar. The back icon is stored in mBindDeviceClose, and its
 * debounced clicks call onViewClicked, which closes the flow. The title text view is stored so the
 * constructor can set its text. unbind clears both fields and the listener, and allows only one
 * call.
 */
package com.dorrinia.android.robohome.views.addnewdevice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class BindDeviceView_ViewBinding implements Unbinder {
  private BindDeviceView target;

  private View viewBack;

  public BindDeviceView_ViewBinding(final BindDeviceView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.common_title_back, "field 'mBindDeviceClose' and method 'onViewClicked'");
    // The back view is cast to ImageView, so a layout with a different widget type under this id
    // fails at bind time.
    target.mBindDeviceClose = Utils.castView(view, R.id.common_title_back, "field 'mBindDeviceClose'", ImageView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
    target.mBindDeviceTitle = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'mBindDeviceTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    BindDeviceView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBindDeviceClose = null;
    target.mBindDeviceTitle = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
