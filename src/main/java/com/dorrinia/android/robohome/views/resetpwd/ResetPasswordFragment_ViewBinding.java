/*
 * Connects ResetPasswordFragment's ten view fields to the inflated fragment layout and sends
 * debounced clicks on six of them to the fragment's handlers. The constructor looks each id up in
 * source and casts it. For clickable views it also keeps the view in a private field and attaches
 * a listener that calls the matching method. unbind() is reached through the Unbinder that the
 * fragment's onCreateView keeps. It nulls the fragment's fields, detaches each stored listener and
 * then forgets the views. A second call throws, because target is nulled first.
 */
package com.dorrinia.android.robohome.views.resetpwd;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class ResetPasswordFragment_ViewBinding implements Unbinder {
  private ResetPasswordFragment target;

  /**
   * Each stored view is one that received a listener, kept so unbind() can remove it.
   */
  private View viewBack;

  private View viewDone;

  private View viewPrevious;

  private View viewResetPwdLinear;

  private View viewNewPwd;

  private View viewShowPwd;

  public ResetPasswordFragment_ViewBinding(final ResetPasswordFragment target, View source) {
    this.target = target;

    View view;
    // The back image calls target.finish(), which closes the host activity rather than returning
    // to a previous step.
    view = Utils.findRequiredView(source, R.id.common_title_back, "field 'common_title_back' and method 'finish'");
    target.common_title_back = Utils.castView(view, R.id.common_title_back, "field 'common_title_back'", ImageView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.finish();
      }
    });
    // These lookups only fill fields; the text inputs get no listeners.
    target.common_title_name = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'common_title_name'", TextView.class);
    target.inputPassword = Utils.findRequiredViewAsType(source, R.id.reset_newpwd, "field 'inputPassword'", EditText.class);
    target.inputPasswordConfirm = Utils.findRequiredViewAsType(source, R.id.reset_confirmpwd, "field 'inputPasswordConfirm'", EditText.class);
    view = Utils.findRequiredView(source, R.id.resetpwd_done_btn, "field 'resetpwd_done_btn' and method 'doneOnclick'");
    target.resetpwd_done_btn = Utils.castView(view, R.id.resetpwd_done_btn, "field 'resetpwd_done_btn'", Button.class);
    viewDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doneOnclick();
      }
    });
    view = Utils.findRequiredView(source, R.id.previous_btn, "field 'previous_btn' and method 'pop'");
    target.previous_btn = Utils.castView(view, R.id.previous_btn, "field 'previous_btn'", Button.class);
    viewPrevious = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.pop();
      }
    });
    // The background layout passes the clicked view to resetPwdLinearOnclick, which hides the
    // keyboard for it.
    view = Utils.findRequiredView(source, R.id.reset_pwd_linear, "field 'reset_pwd_linear' and method 'resetPwdLinearOnclick'");
    target.reset_pwd_linear = Utils.castView(view, R.id.reset_pwd_linear, "field 'reset_pwd_linear'", LinearLayout.class);
    viewResetPwdLinear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.resetPwdLinearOnclick(v);
      }
    });
    target.inputVerification = Utils.findRequiredViewAsType(source, R.id.reset_verification, "field 'inputVerification'", EditText.class);
    // The new-password eye calls showPwdOnClick and is stored as viewNewPwd, while the
    // confirmation eye below calls showRepeatPwd and is stored as viewShowPwd.
    view = Utils.findRequiredView(source, R.id.reset_newpwd_iv, "field 'reset_newpwd_iv' and method 'showPwdOnClick'");
    target.reset_newpwd_iv = Utils.castView(view, R.id.reset_newpwd_iv, "field 'reset_newpwd_iv'", ImageView.class);
    viewNewPwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showPwdOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.resetpwd_showpwd_iv, "field 'resetpwd_showpwd_iv' and method 'showRepeatPwd'");
    target.resetpwd_showpwd_iv = Utils.castView(view, R.id.resetpwd_showpwd_iv, "field 'resetpwd_showpwd_iv'", ImageView.class);
    viewShowPwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showRepeatPwd();
      }
    });
  }

  @Override
  public void unbind() {
    ResetPasswordFragment target = this.target;
    // Nulling target first makes a repeated unbind() throw here rather than fail on the listener
    // calls below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.common_title_back = null;
    target.common_title_name = null;
    target.inputPassword = null;
    target.inputPasswordConfirm = null;
    target.resetpwd_done_btn = null;
    target.previous_btn = null;
    target.reset_pwd_linear = null;
    target.inputVerification = null;
    target.reset_newpwd_iv = null;
    target.resetpwd_showpwd_iv = null;

    // Listeners are removed before the references are dropped, so afterwards clicks on these views
    // no longer reach the fragment.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewDone.setOnClickListener(null);
    viewDone = null;
    viewPrevious.setOnClickListener(null);
    viewPrevious = null;
    viewResetPwdLinear.setOnClickListener(null);
    viewResetPwdLinear = null;
    viewNewPwd.setOnClickListener(null);
    viewNewPwd = null;
    viewShowPwd.setOnClickListener(null);
    viewShowPwd = null;
  }
}
