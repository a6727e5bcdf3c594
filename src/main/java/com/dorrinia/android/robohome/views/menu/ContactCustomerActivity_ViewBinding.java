/*
 * Binds ContactCustomerActivity's title view and attaches a debounced click listener to the title
 * back button that calls backOnclick. unbind undoes both and throws if run a second time.
 */
package com.dorrinia.android.robohome.views.menu;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class ContactCustomerActivity_ViewBinding implements Unbinder {
  private ContactCustomerActivity target;

  private View backView;

  public ContactCustomerActivity_ViewBinding(final ContactCustomerActivity target, View source) {
    this.target = target;

    View view;
    target.titleName = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'titleName'", TextView.class);
    // The back view has no matching field, so it is looked up only for the listener. It is then
    // kept in backView so that unbind can detach it.
    view = Utils.findRequiredView(source, R.id.common_title_back, "method 'backOnclick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backOnclick();
      }
    });
  }

  @Override
  public void unbind() {
    ContactCustomerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleName = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
