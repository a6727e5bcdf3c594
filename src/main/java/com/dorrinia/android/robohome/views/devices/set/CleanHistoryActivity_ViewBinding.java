/*
 * Looks up the nine views of CleanHistoryActivity in a source view and stores them in the
 * activity's fields. It connects the back image to backOnclick through a debounced click listener.
 * unbind clears all nine fields and removes that listener, and throws if called a second time. The
 * constructor must finish before unbind, which expects backView to be set.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class CleanHistoryActivity_ViewBinding implements Unbinder {
  private CleanHistoryActivity target;

  /**
   * Kept so unbind can remove the click listener after the activity's common_title_back field has
   * been cleared.
   */
  private View backView;

  public CleanHistoryActivity_ViewBinding(final CleanHistoryActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup checks for the id and the given type; the quoted text only names the field in
    // the exception thrown when a view is missing.
    target.cleanhistory_area = Utils.findRequiredViewAsType(source, R.id.cleanhistory_area, "field 'cleanhistory_area'", TextView.class);
    target.cleanhistory_duration = Utils.findRequiredViewAsType(source, R.id.cleanhistory_duration, "field 'cleanhistory_duration'", TextView.class);
    target.cleanhistory_times = Utils.findRequiredViewAsType(source, R.id.cleanhistory_times, "field 'cleanhistory_times'", TextView.class);
    target.cleanhistory_lv = Utils.findRequiredViewAsType(source, R.id.cleanhistory_lv, "field 'cleanhistory_lv'", ListView.class);
    // The back view is first found as a plain View, then cast, so the same reference can be stored
    // in backView and given the listener.
    view = Utils.findRequiredView(source, R.id.common_title_back, "field 'common_title_back' and method 'backOnclick'");
    target.common_title_back = Utils.castView(view, R.id.common_title_back, "field 'common_title_back'", ImageView.class);
    backView = view;
    // DebouncingOnClickListener passes a click to doClick, which finishes the activity through
    // backOnclick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backOnclick();
      }
    });
    target.common_title_name = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'common_title_name'", TextView.class);
    target.cleanhistory_tip = Utils.findRequiredViewAsType(source, R.id.cleanhistory_tip, "field 'cleanhistory_tip'", TextView.class);
    target.progressbar_relative = Utils.findRequiredViewAsType(source, R.id.progressbar_relative, "field 'progressbar_relative'", RelativeLayout.class);
    target.textAreaUnit = Utils.findRequiredViewAsType(source, R.id.text_area_unit, "field 'textAreaUnit'", TextView.class);
  }

  @Override
  public void unbind() {
    CleanHistoryActivity target = this.target;
    // target serves as the bound flag: it is cleared on the first unbind, so a second call fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cleanhistory_area = null;
    target.cleanhistory_duration = null;
    target.cleanhistory_times = null;
    target.cleanhistory_lv = null;
    target.common_title_back = null;
    target.common_title_name = null;
    target.cleanhistory_tip = null;
    target.progressbar_relative = null;
    target.textAreaUnit = null;

    // The listener is removed through backView, because the activity's own field was set to null
    // above.
    backView.setOnClickListener(null);
    backView = null;
  }
}
