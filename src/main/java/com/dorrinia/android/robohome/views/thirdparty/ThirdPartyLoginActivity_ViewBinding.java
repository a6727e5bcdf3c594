/*
 * Wires a ThirdPartyLoginActivity to its layout. For each required id, the constructor stores the
 * view in the activity's field and, on interactive views, attaches listeners that forward to the
 * activity's handlers. The phone number and password fields get both a click listener and a focus
 * listener, while the verification field gets only a focus listener. The buttons, links, the two
 * clear icons, the show-password icon and the outer layout get only click listeners. The checkbox,
 * the password layout, the tips text and the divider are stored without any listener. unbind nulls
 * every field, detaches exactly the listeners that were attached, and may run only once.
 */
package com.dorrinia.android.robohome.views.thirdparty;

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

public class ThirdPartyLoginActivity_ViewBinding implements Unbinder {
  private ThirdPartyLoginActivity target;
  /**
   * Each of these keeps a view that received a listener, so that unbind can still detach it after
   * the activity's own fields have been nulled.
   */
  private View phoneNumberView;
  private View verificationView;
  private View sendVerificationView;
  private View passwordView;
  private View bindView;
  private View termView;
  private View privacyView;
  private View loginRelativeView;
  private View pwdDeleteView;
  private View showPwdView;
  private View phoneDeleteView;

  public ThirdPartyLoginActivity_ViewBinding(final ThirdPartyLoginActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description lists the field and both handlers, and it appears in the exception
    // thrown when this id is not present in source.
    view = Utils.findRequiredView(source, R.id.thirdpartylogin_phonenumber, "field 'thirdpartylogin_phonenumber', method 'phoneNumberOnClick', and method 'phoneNumberOnFocus'");
    target.thirdpartylogin_phonenumber = Utils.castView(view, R.id.thirdpartylogin_phonenumber, "field 'thirdpartylogin_phonenumber'", EditText.class);
    phoneNumberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // phoneNumberOnClick takes no argument, so the clicked view is not passed on.
        target.phoneNumberOnClick();
      }
    });
    // The same view also gets a focus listener, which passes hasFocus along so the handler can
    // react to gaining and losing focus.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.phoneNumberOnFocus(v, hasFocus);
      }
    });
    // The verification field gets only a focus listener, so a plain tap on it reaches no handler
    // here.
    view = Utils.findRequiredView(source, R.id.thirdpartylogin_verification, "field 'thirdpartylogin_verification' and method 'verifyOnFocus'");
    target.thirdpartylogin_verification = Utils.castView(view, R.id.thirdpartylogin_verification, "field 'thirdpartylogin_verification'", EditText.class);
    verificationView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.verifyOnFocus(v, hasFocus);
      }
    });
    // The binding goes by id, so the field name buttonVerifyCode need not match the id's name.
    view = Utils.findRequiredView(source, R.id.thirdpartylogin_send_verification, "field 'buttonVerifyCode' and method 'sendVerificationOnClick'");
    target.buttonVerifyCode = Utils.castView(view, R.id.thirdpartylogin_send_verification, "field 'buttonVerifyCode'", Button.class);
    sendVerificationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendVerificationOnClick();
      }
    });
    // Like the phone number field, the password field gets both a click listener and a focus
    // listener.
    view = Utils.findRequiredView(source, R.id.thirdpartylogin_password, "field 'thirdpartylogin_password', method 'passwordOnClick', and method 'passwordOnFocus'");
    target.thirdpartylogin_password = Utils.castView(view, R.id.thirdpartylogin_password, "field 'thirdpartylogin_password'", EditText.class);
    passwordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.passwordOnClick();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.passwordOnFocus(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.thirdpartylogin_btn, "field 'thirdpartylogin_btn' and method 'bindOnClick'");
    target.thirdpartylogin_btn = Utils.castView(view, R.id.thirdpartylogin_btn, "field 'thirdpartylogin_btn'", Button.class);
    bindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bindOnClick();
      }
    });
    // The checkbox is bound without a listener, so nothing here reacts when it is toggled.
    target.thirdpartylogin_agree_checkbox = Utils.findRequiredViewAsType(source, R.id.thirdpartylogin_agree_checkbox, "field 'thirdpartylogin_agree_checkbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.thirdpartylogin_term, "field 'thirdpartylogin_term' and method 'termOnClick'");
    target.thirdpartylogin_term = Utils.castView(view, R.id.thirdpartylogin_term, "field 'thirdpartylogin_term'", TextView.class);
    termView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.termOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.thirdpartylogin_privacy, "field 'thirdpartylogin_privacy' and method 'privacyOnClick'");
    target.thirdpartylogin_privacy = Utils.castView(view, R.id.thirdpartylogin_privacy, "field 'thirdpartylogin_privacy'", TextView.class);
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.privacyOnClick();
      }
    });
    // The field is bound to the id ending in _linear and cast to LinearLayout, so the view in the
    // layout must be a LinearLayout, or the lookup throws.
    target.thirdparty_login_pwd_relative = Utils.findRequiredViewAsType(source, R.id.thirdparty_login_pwd_linear, "field 'thirdparty_login_pwd_relative'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.thirdparty_Login_relative, "field 'thirdparty_Login_relative' and method 'relativeOnClick'");
    target.thirdparty_Login_relative = Utils.castView(view, R.id.thirdparty_Login_relative, "field 'thirdparty_Login_relative'", RelativeLayout.class);
    loginRelativeView = view;
    // Unlike most of the handlers here, relativeOnClick receives the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.relativeOnClick(v);
      }
    });
    // The tips text is stored for the activity to update and has no listener.
    target.bind_show_tips = Utils.findRequiredViewAsType(source, R.id.bind_show_tips, "field 'bind_show_tips'", TextView.class);
    // The password clear icon and the phone clear icon each forward to their own handler.
    view = Utils.findRequiredView(source, R.id.thirdparty_pwd_delete, "field 'thirdparty_pwd_delete' and method 'deleteOnClick'");
    target.thirdparty_pwd_delete = Utils.castView(view, R.id.thirdparty_pwd_delete, "field 'thirdparty_pwd_delete'", ImageView.class);
    pwdDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.thirdparty_showpwd_iv, "field 'thirdparty_showpwd_iv' and method 'showPwdOnClick'");
    target.thirdparty_showpwd_iv = Utils.castView(view, R.id.thirdparty_showpwd_iv, "field 'thirdparty_showpwd_iv'", ImageView.class);
    showPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showPwdOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.thirdparty_phonenumber_delete, "field 'thirdparty_phonenumber_delete' and method 'phoneDeleteOnClick'");
    target.thirdparty_phonenumber_delete = Utils.castView(view, R.id.thirdparty_phonenumber_delete, "field 'thirdparty_phonenumber_delete'", ImageView.class);
    phoneDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.phoneDeleteOnClick();
      }
    });
    // The divider is stored as a plain View without a cast, so any view type at this id is
    // accepted.
    target.pwd_line = Utils.findRequiredView(source, R.id.pwd_line, "field 'pwd_line'");
  }

  @Override
  public void unbind() {
    ThirdPartyLoginActivity target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thirdpartylogin_phonenumber = null;
    target.thirdpartylogin_verification = null;
    target.buttonVerifyCode = null;
    target.thirdpartylogin_password = null;
    target.thirdpartylogin_btn = null;
    target.thirdpartylogin_agree_checkbox = null;
    target.thirdpartylogin_term = null;
    target.thirdpartylogin_privacy = null;
    target.thirdparty_login_pwd_relative = null;
    target.thirdparty_Login_relative = null;
    target.bind_show_tips = null;
    target.thirdparty_pwd_delete = null;
    target.thirdparty_showpwd_iv = null;
    target.thirdparty_phonenumber_delete = null;
    target.pwd_line = null;

    // Listeners are removed view by view, for exactly the kinds set in the constructor: both kinds
    // on the phone number and password views, and only one kind on each of the others.
    phoneNumberView.setOnClickListener(null);
    phoneNumberView.setOnFocusChangeListener(null);
    phoneNumberView = null;
    // The verification view had only a focus listener, so only that one is cleared.
    verificationView.setOnFocusChangeListener(null);
    verificationView = null;
    sendVerificationView.setOnClickListener(null);
    sendVerificationView = null;
    passwordView.setOnClickListener(null);
    passwordView.setOnFocusChangeListener(null);
    passwordView = null;
    bindView.setOnClickListener(null);
    bindView = null;
    termView.setOnClickListener(null);
    termView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
    loginRelativeView.setOnClickListener(null);
    loginRelativeView = null;
    pwdDeleteView.setOnClickListener(null);
    pwdDeleteView = null;
    showPwdView.setOnClickListener(null);
    showPwdView = null;
    phoneDeleteView.setOnClickListener(null);
    phoneDeleteView = null;
  }
}
