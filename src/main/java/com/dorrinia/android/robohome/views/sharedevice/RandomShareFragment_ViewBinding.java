/*
 * Binds the views of the random-share fragment's layout to the fragment's fields and sends clicks
 * on six of them to the fragment's handler methods. The constructor looks up each required view in
 * the source view by resource id and casts it to the field's type. For clickable views it also
 * keeps the view in a private field and installs a debounced click listener. After the views are
 * no longer in use, unbind must be called exactly once: it clears all fifteen view fields on the
 * fragment and removes the six listeners.
 */
package com.dorrinia.android.robohome.views.sharedevice;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class RandomShareFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields this binding fills; unbind sets it to null, which is how a second unbind
   * call is detected.
   */
  private RandomShareFragment target;

  /**
   * Each clickable view is also kept here, so unbind can still reach it to remove its listener
   * after the fragment's matching field has been set to null.
   */
  private View viewEndTimeRelative;

  private View viewStartTimeRelative;

  private View viewPersonLimitRelative;

  private View viewAuthorityRelative;

  private View viewExitBtn;

  private View viewAllowTimeRelative;

  /**
   * Every id looked up here must exist in source with the expected view type. Otherwise the lookup
   * throws an exception whose message is built from the description string, naming the field and,
   * for clickable views, the handler method.
   */
  public RandomShareFragment_ViewBinding(final RandomShareFragment target, View source) {
    this.target = target;

    View view;
    // Lookup and cast are two separate steps here because the untyped view is needed both for the
    // cast field and for the kept reference used by unbind.
    view = Utils.findRequiredView(source, R.id.random_share_exit_btn, "field 'randomShareExitBtn' and method 'exitClick'");
    target.randomShareExitBtn = Utils.castView(view, R.id.random_share_exit_btn, "field 'randomShareExitBtn'", Button.class);
    viewExitBtn = view;
    // The debouncing listener drops a second click that arrives before the first one's handling
    // has been posted back, so a quick double tap runs exitClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.exitClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.random_share_end_time_relative, "field 'randomShareEndTimeRelative' and method 'onEndTimePickerClicked'");
    target.randomShareEndTimeRelative = Utils.castView(view, R.id.random_share_end_time_relative, "field 'randomShareEndTimeRelative'", RelativeLayout.class);
    viewEndTimeRelative = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEndTimePickerClicked(v);
      }
    });
    // Description labels have no click handler, so they are found and cast in one call and no
    // extra reference is kept for unbind.
    target.randomShareEndTimeDesc = Utils.findRequiredViewAsType(source, R.id.random_share_end_time_desc, "field 'randomShareEndTimeDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.random_share_start_time_relative, "field 'randomShareStartTimeRelative' and method 'onStartTimePickerClicked'");
    target.randomShareStartTimeRelative = Utils.castView(view, R.id.random_share_start_time_relative, "field 'randomShareStartTimeRelative'", RelativeLayout.class);
    viewStartTimeRelative = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStartTimePickerClicked(v);
      }
    });
    target.randomShareStartTimeDesc = Utils.findRequiredViewAsType(source, R.id.random_share_start_time_desc, "field 'randomShareStartTimeDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.random_share_allow_time_relative, "field 'randomShareAllowTimeRelative' and method 'onAllowTimeClicked'");
    target.randomShareAllowTimeRelative = Utils.castView(view, R.id.random_share_allow_time_relative, "field 'randomShareAllowTimeRelative'", RelativeLayout.class);
    viewAllowTimeRelative = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAllowTimeClicked(v);
      }
    });
    target.randomShareAllowTimeDesc = Utils.findRequiredViewAsType(source, R.id.random_share_allow_time_desc, "field 'randomShareAllowTimeDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.random_share_person_limit_relative, "field 'randomSharePersonLimitRelative' and method 'onPersonLimitClicked'");
    target.randomSharePersonLimitRelative = Utils.castView(view, R.id.random_share_person_limit_relative, "field 'randomSharePersonLimitRelative'", RelativeLayout.class);
    viewPersonLimitRelative = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPersonLimitClicked(v);
      }
    });
    target.randomSharePersonLimitDesc = Utils.findRequiredViewAsType(source, R.id.random_share_person_limit_desc, "field 'randomSharePersonLimitDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.random_share_authority_relative, "field 'randomShareAuthorityRelative' and method 'onShareAuthorityClicked'");
    target.randomShareAuthorityRelative = Utils.castView(view, R.id.random_share_authority_relative, "field 'randomShareAuthorityRelative'", RelativeLayout.class);
    viewAuthorityRelative = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareAuthorityClicked(v);
      }
    });
    target.randomShareAuthorityDesc = Utils.findRequiredViewAsType(source, R.id.random_share_authority_desc, "field 'randomShareAuthorityDesc'", TextView.class);
    // The scroll view, the not-join text and the two linear layouts are bound last and have no
    // listeners; unbind only clears their fields.
    target.randomShareScrollView = Utils.findRequiredViewAsType(source, R.id.fragment_random_share_scrollview, "field 'randomShareScrollView'", ScrollView.class);
    target.randomShareNotJoinTv = Utils.findRequiredViewAsType(source, R.id.fragment_not_join_tv, "field 'randomShareNotJoinTv'", TextView.class);
    target.randomShareStartTimeLinear = Utils.findRequiredViewAsType(source, R.id.random_share_start_time_linear, "field 'randomShareStartTimeLinear'", LinearLayout.class);
    target.randomShareEndTimeLinear = Utils.findRequiredViewAsType(source, R.id.random_share_end_time_linear, "field 'randomShareEndTimeLinear'", LinearLayout.class);
  }

  /**
   * Clears the fragment's view fields first, then detaches listeners through the kept references,
   * so none of the fragment's handlers run from these views after this call.
   */
  @Override
  public void unbind() {
    RandomShareFragment target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.randomShareExitBtn = null;
    target.randomShareEndTimeRelative = null;
    target.randomShareEndTimeDesc = null;
    target.randomShareStartTimeRelative = null;
    target.randomShareStartTimeDesc = null;
    target.randomShareAllowTimeRelative = null;
    target.randomShareAllowTimeDesc = null;
    target.randomSharePersonLimitRelative = null;
    target.randomSharePersonLimitDesc = null;
    target.randomShareAuthorityRelative = null;
    target.randomShareAuthorityDesc = null;
    target.randomShareScrollView = null;
    target.randomShareNotJoinTv = null;
    target.randomShareStartTimeLinear = null;
    target.randomShareEndTimeLinear = null;

    // Listeners are removed through the kept views because the fragment's own fields were nulled
    // just above.
    viewExitBtn.setOnClickListener(null);
    viewExitBtn = null;
    viewEndTimeRelative.setOnClickListener(null);
    viewEndTimeRelative = null;
    viewStartTimeRelative.setOnClickListener(null);
    viewStartTimeRelative = null;
    viewAllowTimeRelative.setOnClickListener(null);
    viewAllowTimeRelative = null;
    viewPersonLimitRelative.setOnClickListener(null);
    viewPersonLimitRelative = null;
    viewAuthorityRelative.setOnClickListener(null);
    viewAuthorityRelative = null;
  }
}
