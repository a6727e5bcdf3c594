/*
 * Connects UserTermActivity's three view fields to its layout and sends debounced clicks on the
 * back image to backOnclick. The constructor finds each id in source and throws if one is missing.
 * unbind() nulls the fields, removes the back listener, and throws if called a second time.
 */
package com.dorrinia.android.robohome.views.register;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class UserTermActivity_ViewBinding implements Unbinder {
  private UserTermActivity target;

  private View viewBack;

  public UserTermActivity_ViewBinding(final UserTermActivity target, View source) {
    this.target = target;

    View view;
    // The back image is the only view given a listener, so it is the only one kept, in viewBack.
    view = Utils.findRequiredView(source, R.id.common_title_back, "field 'common_title_back' and method 'backOnclick'");
    target.common_title_back = Utils.castView(view, R.id.common_title_back, "field 'common_title_back'", ImageView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backOnclick();
      }
    });
    target.common_title_name = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'common_title_name'", TextView.class);
    target.text_content = Utils.findRequiredViewAsType(source, R.id.text_content, "field 'text_content'", TextView.class);
  }

  @Override
  public void unbind() {
    UserTermActivity target = this.target;
    // target is nulled before clearing, so a repeated unbind() throws here rather than
    // dereferencing the already-null viewBack.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.common_title_back = null;
    target.common_title_name = null;
    target.text_content = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
