/*
 * Connects a SweepModeView to its inflated layout. For each of the four modes it finds the
 * container, icon and label by id, stores them in the view's fields, and sends container clicks to
 * the matching handler. It also keeps the container references so unbind can detach their
 * listeners. unbind clears every field it set and may run only once.
 */
package com.dorrinia.android.robohome.views.devices.device;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class SweepModeView_ViewBinding implements Unbinder {
  /**
   * Null after unbind, so a second unbind sees null and throws.
   */
  private SweepModeView target;

  /**
   * Containers that got click listeners from this binding, kept only so unbind can remove those
   * listeners.
   */
  private View silenceView;
  private View normalView;
  private View highView;
  private View fullView;

  /**
   * Looks up each container first, then its icon and label. Utils.findRequiredView and
   * findRequiredViewAsType throw IllegalStateException naming the field if an id is missing or the
   * view has the wrong type. A layout lacking any of the twelve ids therefore fails here at
   * construction, not on a later tap.
   */
  public SweepModeView_ViewBinding(final SweepModeView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.mode_silence_linear, "field 'mode_silence_linear' and method 'silenceOnClick'");
    target.mode_silence_linear = Utils.castView(view, R.id.mode_silence_linear, "field 'mode_silence_linear'", LinearLayout.class);
    silenceView = view;
    // DebouncingOnClickListener drops further clicks until the main thread runs its posted
    // re-enable, so a quick double tap reaches silenceOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.silenceOnClick();
      }
    });
    target.mode_silence_iv = Utils.findRequiredViewAsType(source, R.id.mode_silence_iv, "field 'mode_silence_iv'", ImageView.class);
    target.mode_silence_tv = Utils.findRequiredViewAsType(source, R.id.mode_silence_tv, "field 'mode_silence_tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mode_normal_linear, "field 'mode_normal_linear' and method 'normalOnClick'");
    target.mode_normal_linear = Utils.castView(view, R.id.mode_normal_linear, "field 'mode_normal_linear'", LinearLayout.class);
    normalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.normalOnClick();
      }
    });
    target.mode_normal_iv = Utils.findRequiredViewAsType(source, R.id.mode_normal_iv, "field 'mode_normal_iv'", ImageView.class);
    target.mode_normal_tv = Utils.findRequiredViewAsType(source, R.id.mode_normal_tv, "field 'mode_normal_tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mode_high_linear, "field 'mode_high_linear' and method 'highOnClick'");
    target.mode_high_linear = Utils.castView(view, R.id.mode_high_linear, "field 'mode_high_linear'", LinearLayout.class);
    highView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.highOnClick();
      }
    });
    target.mode_high_iv = Utils.findRequiredViewAsType(source, R.id.mode_high_iv, "field 'mode_high_iv'", ImageView.class);
    target.mode_high_tv = Utils.findRequiredViewAsType(source, R.id.mode_high_tv, "field 'mode_high_tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mode_full_linear, "field 'mode_full_linear' and method 'fullOnClick'");
    target.mode_full_linear = Utils.castView(view, R.id.mode_full_linear, "field 'mode_full_linear'", LinearLayout.class);
    fullView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fullOnClick();
      }
    });
    target.mode_full_iv = Utils.findRequiredViewAsType(source, R.id.mode_full_iv, "field 'mode_full_iv'", ImageView.class);
    target.mode_full_tv = Utils.findRequiredViewAsType(source, R.id.mode_full_tv, "field 'mode_full_tv'", TextView.class);
  }

  @Override
  public void unbind() {
    // The field is cleared up front, so any later unbind call fails at the null check while this
    // call still nulls the view's fields through the local copy.
    SweepModeView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mode_silence_linear = null;
    target.mode_silence_iv = null;
    target.mode_silence_tv = null;
    target.mode_normal_linear = null;
    target.mode_normal_iv = null;
    target.mode_normal_tv = null;
    target.mode_high_linear = null;
    target.mode_high_iv = null;
    target.mode_high_tv = null;
    target.mode_full_linear = null;
    target.mode_full_iv = null;
    target.mode_full_tv = null;

    // Removing the listeners stops a retained container from calling back into a view whose bound
    // fields are now null.
    silenceView.setOnClickListener(null);
    silenceView = null;
    normalView.setOnClickListener(null);
    normalView = null;
    highView.setOnClickListener(null);
    highView = null;
    fullView.setOnClickListener(null);
    fullView = null;
  }
}
