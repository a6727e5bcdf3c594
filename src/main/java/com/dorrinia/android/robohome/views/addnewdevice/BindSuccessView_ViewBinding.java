/*
 * Binds a BindSuccessView. The return button is found, stored in mReturnlist, and given a
 * debounced click listener that calls onViewClicked. The button is also kept here so unbind can
 * remove that listener after nulling the field. A second unbind throws IllegalStateException.
 */
package com.dorrinia.android.robohome.views.addnewdevice;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class BindSuccessView_ViewBinding implements Unbinder {
  private BindSuccessView target;

  private View viewReturnList;

  public BindSuccessView_ViewBinding(final BindSuccessView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.returnlist, "field 'mReturnlist' and method 'onViewClicked'");
    target.mReturnlist = Utils.castView(view, R.id.returnlist, "field 'mReturnlist'", Button.class);
    viewReturnList = view;
    // Debouncing drops a click that comes too soon after another, so a quick double tap does not
    // start the close path twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BindSuccessView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mReturnlist = null;

    viewReturnList.setOnClickListener(null);
    viewReturnList = null;
  }
}
