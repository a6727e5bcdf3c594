/*
 * Binds a BindFailStepOneView. The tip text and the next button are looked up and stored in
 * mBindfailedTips and nextBtn. Both send debounced clicks to the same onViewClicked, which tells
 * them apart by id. Both views are kept so unbind can clear their listeners, and unbind fails on a
 * second call.
 */
package com.dorrinia.android.robohome.views.addnewdevice;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class BindFailStepOneView_ViewBinding implements Unbinder {
  private BindFailStepOneView target;

  private View viewTips;

  private View viewNext;

  public BindFailStepOneView_ViewBinding(final BindFailStepOneView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bindfailed_tips, "field 'mBindfailedTips' and method 'onViewClicked'");
    // The tip is cast to TextView because the view's constructor sets its text from the error
    // type.
    target.mBindfailedTips = Utils.castView(view, R.id.bindfailed_tips, "field 'mBindfailedTips'", TextView.class);
    viewTips = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.bind_failed_one_next_btn, "field 'nextBtn' and method 'onViewClicked'");
    target.nextBtn = Utils.castView(view, R.id.bind_failed_one_next_btn, "field 'nextBtn'", Button.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    BindFailStepOneView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBindfailedTips = null;
    target.nextBtn = null;

    // Removing both listeners means a later tap on either widget no longer reaches the released
    // step.
    viewTips.setOnClickListener(null);
    viewTips = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
  }
}
