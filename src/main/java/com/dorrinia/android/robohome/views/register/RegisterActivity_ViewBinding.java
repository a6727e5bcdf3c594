/*
 * Binds the register screen's layout views into RegisterActivity's fields and routes clicks on
 * seven of them to the activity's handler methods. The constructor looks up each view by id in
 * source and casts it to the field's type. For clickable views it also keeps the view in a private
 * field and attaches a debouncing listener that calls the handler. unbind() reverses this: it
 * clears the activity's fields, detaches each stored listener and drops the stored views. It can
 * run only once per binding, because target is set to null first.
 */
package com.dorrinia.android.robohome.views.register;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  /**
   * Each of these seven fields holds a view that got a click listener, kept only so unbind() can
   * remove that listener.
   */
  private View viewSendVerification;

  private View viewShowPwd;

  private View viewRegister;

  private View viewHasAccount;

  private View viewTerm;

  private View viewPrivacy;

  private View viewRelative;

  /**
   * Lookups run in field order, and a missing or mistyped id throws at that point, leaving the
   * fields and listeners bound before it already set.
   */
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // The quoted string only names the field in the error raised when the id is missing or the
    // view has the wrong type.
    target.inputPhoneNumber = Utils.findRequiredViewAsType(source, R.id.register_phonenumber, "field 'inputPhoneNumber'", EditText.class);
    target.inputVerifyCode = Utils.findRequiredViewAsType(source, R.id.register_verification, "field 'inputVerifyCode'", EditText.class);
    // One lookup serves both the field and the click handler, so the cast view and the view that
    // gets the listener are the same object.
    view = Utils.findRequiredView(source, R.id.register_send_verification, "field 'buttonVerifyCode' and method 'sendVerifyOnClick'");
    target.buttonVerifyCode = Utils.castView(view, R.id.register_send_verification, "field 'buttonVerifyCode'", Button.class);
    viewSendVerification = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // calls sendVerifyOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendVerifyOnClick();
      }
    });
    target.inputPassword = Utils.findRequiredViewAsType(source, R.id.register_password, "field 'inputPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.register_showpwd_iv, "field 'register_showpwd_iv' and method 'showPwdOnclick'");
    target.register_showpwd_iv = Utils.castView(view, R.id.register_showpwd_iv, "field 'register_showpwd_iv'", ImageView.class);
    viewShowPwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showPwdOnclick();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_btn, "field 'register_btn' and method 'registerOnClick'");
    target.register_btn = Utils.castView(view, R.id.register_btn, "field 'register_btn'", Button.class);
    viewRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.registerOnClick();
      }
    });
    target.register_agree_checkbox = Utils.findRequiredViewAsType(source, R.id.register_agree_checkbox, "field 'register_agree_checkbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.register_hasaccount, "field 'register_hasaccount' and method 'haveAccountOnClik'");
    target.register_hasaccount = Utils.castView(view, R.id.register_hasaccount, "field 'register_hasaccount'", LinearLayout.class);
    viewHasAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.haveAccountOnClik();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_term, "field 'register_term' and method 'termOnclick'");
    target.register_term = Utils.castView(view, R.id.register_term, "field 'register_term'", TextView.class);
    viewTerm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.termOnclick();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_privacy, "field 'register_privacy' and method 'privacyOnClick'");
    target.register_privacy = Utils.castView(view, R.id.register_privacy, "field 'register_privacy'", TextView.class);
    viewPrivacy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.privacyOnClick();
      }
    });
    // Of all the handlers bound here, only onRegisterClicked receives the clicked view as an
    // argument.
    view = Utils.findRequiredView(source, R.id.register_relative, "field 'register_relative' and method 'onRegisterClicked'");
    target.register_relative = Utils.castView(view, R.id.register_relative, "field 'register_relative'", RelativeLayout.class);
    viewRelative = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRegisterClicked(v);
      }
    });
    // textTip86 gets no listener, so unbind() only nulls it and has no stored view to detach.
    target.textTip86 = Utils.findRequiredViewAsType(source, R.id.text_tip_86, "field 'textTip86'", TextView.class);
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // Because target is nulled before anything is cleared, a second unbind() throws here instead
    // of calling setOnClickListener on stored views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields are null, so RegisterActivity code that runs after
    // unbind() must not touch them.
    target.inputPhoneNumber = null;
    target.inputVerifyCode = null;
    target.buttonVerifyCode = null;
    target.inputPassword = null;
    target.register_showpwd_iv = null;
    target.register_btn = null;
    target.register_agree_checkbox = null;
    target.register_hasaccount = null;
    target.register_term = null;
    target.register_privacy = null;
    target.register_relative = null;
    target.textTip86 = null;

    // Each listener is removed before its view reference is dropped, so the views no longer call
    // back into the activity.
    viewSendVerification.setOnClickListener(null);
    viewSendVerification = null;
    viewShowPwd.setOnClickListener(null);
    viewShowPwd = null;
    viewRegister.setOnClickListener(null);
    viewRegister = null;
    viewHasAccount.setOnClickListener(null);
    viewHasAccount = null;
    viewTerm.setOnClickListener(null);
    viewTerm = null;
    viewPrivacy.setOnClickListener(null);
    viewPrivacy = null;
    viewRelative.setOnClickListener(null);
    viewRelative = null;
  }
}
