/*
 * Connects the title back arrow, the title text and the repeat list to a RepeatActivity's fields,
 * and sends taps on the arrow to backOnclick(). unbind() clears those fields and detaches the
 * arrow's listener.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class RepeatActivity_ViewBinding implements Unbinder {
  private RepeatActivity target;

  /**
   * Kept so unbind() can remove the click listener from the arrow.
   */
  private View viewCommonTitleBack;

  public RepeatActivity_ViewBinding(final RepeatActivity target, View source) {
    this.target = target;

    View view;
    // Looked up once, then cast for the field, so the field and the listener share one view
    // instance.
    view = Utils.findRequiredView(source, R.id.common_title_back, "field 'common_title_back' and method 'backOnclick'");
    target.common_title_back = Utils.castView(view, R.id.common_title_back, "field 'common_title_back'", ImageView.class);
    viewCommonTitleBack = view;
    // Rapid repeat taps collapse into one call, so backOnclick() does not set the result or finish
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backOnclick();
      }
    });
    target.common_title_name = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'common_title_name'", TextView.class);
    target.repeat_lv = Utils.findRequiredViewAsType(source, R.id.repeat_lv, "field 'repeat_lv'", ListView.class);
  }

  @Override
  public void unbind() {
    RepeatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.common_title_back = null;
    target.common_title_name = null;
    target.repeat_lv = null;

    // The listener holds the activity. Removing it lets the arrow view release that reference.
    viewCommonTitleBack.setOnClickListener(null);
    viewCommonTitleBack = null;
  }
}
