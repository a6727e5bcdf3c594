/*
 * Connects AboutActivity's annotated fields to views in the inflated layout, and sends taps on the
 * title back button to backOnclick; unbind reverses this. The constructor runs when
 * ButterKnife.bind is called, and each lookup fails with an exception naming the field if the
 * layout lacks that id.
 */
package com.dorrinia.android.robohome.views.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  /**
   * Kept so that unbind can detach the click listener from the same view.
   */
  private View backView;

  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.common_title_back, "field 'mcommon_title_back' and method 'backOnclick'");
    target.mcommon_title_back = Utils.castView(view, R.id.common_title_back, "field 'mcommon_title_back'", ImageView.class);
    backView = view;
    // DebouncingOnClickListener drops taps that arrive before the previous one has been handled,
    // so a quick double tap calls backOnclick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backOnclick();
      }
    });
    target.common_title_name = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'common_title_name'", TextView.class);
    target.about_version = Utils.findRequiredViewAsType(source, R.id.about_version, "field 'about_version'", TextView.class);
    target.aboutCopyRight = Utils.findRequiredViewAsType(source, R.id.about_copyright, "field 'aboutCopyRight'", TextView.class);
    target.supportAbout = Utils.findRequiredViewAsType(source, R.id.about_support, "field 'supportAbout'", TextView.class);
    target.aboutAppLogo = Utils.findRequiredViewAsType(source, R.id.about_app_logo, "field 'aboutAppLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of silently running again.
    this.target = null;

    target.mcommon_title_back = null;
    target.common_title_name = null;
    target.about_version = null;
    target.aboutCopyRight = null;
    target.supportAbout = null;
    target.aboutAppLogo = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
