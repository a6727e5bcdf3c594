/*
 * Connects the views of the LoginActivity layout to the activity's fields and sends their clicks
 * and focus changes to its handler methods, following the butterknife Unbinder contract. The
 * constructor looks up each view by id in the source view and casts it into the matching target
 * field. It keeps a private reference to every view that gets a listener, then attaches a listener
 * that forwards to the activity. unbind may run only once after construction; it nulls the
 * activity's fields and detaches every listener, so the views no longer reference the activity.
 */
package com.dorrinia.android.robohome.views.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled and whose handlers are called; unbind sets it to null, and
   * that is how a second unbind call is detected.
   */
  private LoginActivity target;

  /**
   * Each of the following view fields keeps a view that received a listener, so unbind can still
   * reach it to detach the listener after the activity's own fields are cleared.
   */
  private View registerView;

  private View forgetPwdView;

  private View phoneNumberView;

  private View passwordView;

  private View showPwdView;

  private View loginButtonView;

  private View phoneNumberDeleteView;

  private View pwdDeleteView;

  private View relativeView;

  private View weChatView;

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Reused for every lookup; the description strings name the field and methods bound to each id
    // and appear in the error raised when a view is missing or has the wrong type.
    View view;
    view = Utils.findRequiredView(source, R.id.login_register_tv, "field 'login_register_tv' and method 'registerOnClick'");
    target.login_register_tv = Utils.castView(view, R.id.login_register_tv, "field 'login_register_tv'", TextView.class);
    registerView = view;
    // DebouncingOnClickListener drops further clicks that arrive before its reset is posted back
    // to the main thread, so a rapid double tap produces one registerOnClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.registerOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_forgetpwd_tv, "field 'login_forgetpwd_tv' and method 'forgetPwd'");
    target.login_forgetpwd_tv = Utils.castView(view, R.id.login_forgetpwd_tv, "field 'login_forgetpwd_tv'", TextView.class);
    forgetPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.forgetPwd();
      }
    });
    // The phone number field gets two listeners: debounced clicks go to loginPhonenumberOnclick
    // and focus changes go to loginPhoneOnFocus.
    view = Utils.findRequiredView(source, R.id.login_phonenumber, "field 'inputPhoneNumber', method 'loginPhonenumberOnclick', and method 'loginPhoneOnFocus'");
    target.inputPhoneNumber = Utils.castView(view, R.id.login_phonenumber, "field 'inputPhoneNumber'", EditText.class);
    phoneNumberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginPhonenumberOnclick();
      }
    });
    // Focus changes are not debounced; every gain and loss of focus reaches the activity with the
    // view and its new focus state.
    phoneNumberView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.loginPhoneOnFocus(v,hasFocus);
      }
    });
    // The password field follows the same two-listener pattern as the phone number field, with its
    // own click and focus handlers.
    view = Utils.findRequiredView(source, R.id.login_password, "field 'inputPassword', method 'loginPwdOnclick', and method 'loginPwdOnFocus'");
    target.inputPassword = Utils.castView(view, R.id.login_password, "field 'inputPassword'", EditText.class);
    passwordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginPwdOnclick();
      }
    });
    passwordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.loginPwdOnFocus(v,hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_showpwd_iv, "field 'login_showpwd_iv' and method 'showPwdOnClick'");
    target.login_showpwd_iv = Utils.castView(view, R.id.login_showpwd_iv, "field 'login_showpwd_iv'", ImageView.class);
    showPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showPwdOnClick();
      }
    });
    // The login button's debounced listener keeps a quick double tap from calling loginOnClick
    // twice.
    view = Utils.findRequiredView(source, R.id.login_btn, "field 'login_btn' and method 'loginOnClick'");
    target.login_btn = Utils.castView(view, R.id.login_btn, "field 'login_btn'", Button.class);
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_phonenumber_delete, "field 'login_phonenumber_delete' and method 'deletePhoneNumberOnclick'");
    target.login_phonenumber_delete = Utils.castView(view, R.id.login_phonenumber_delete, "field 'login_phonenumber_delete'", ImageView.class);
    phoneNumberDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deletePhoneNumberOnclick();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_pwd_delete, "field 'login_pwd_delete' and method 'deletePwdOnclick'");
    target.login_pwd_delete = Utils.castView(view, R.id.login_pwd_delete, "field 'login_pwd_delete'", ImageView.class);
    pwdDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deletePwdOnclick();
      }
    });
    // This is the only handler that receives the clicked view as an argument.
    view = Utils.findRequiredView(source, R.id.login_relative, "field 'login_relative' and method 'loginRelativeOnClick'");
    target.login_relative = Utils.castView(view, R.id.login_relative, "field 'login_relative'", RelativeLayout.class);
    relativeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginRelativeOnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_weixin_linear, "field 'loginWeChatLinear' and method 'weixinLoginOnClick'");
    target.loginWeChatLinear = Utils.castView(view, R.id.login_weixin_linear, "field 'loginWeChatLinear'", LinearLayout.class);
    weChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.weixinLoginOnClick();
      }
    });
    // Only looked up and cast, with no listener, so unbind clears the field but has no stored view
    // to detach.
    target.WeChatLoginTip = Utils.findRequiredViewAsType(source, R.id.wechat_login_tip, "field 'WeChatLoginTip'", LinearLayout.class);
  }

  /**
   * A second call fails with IllegalStateException because the first call already nulled target.
   */
  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes the check above reject any later call.
    this.target = null;

    // Nulling the activity's fields drops its references to views from the layout.
    target.login_register_tv = null;
    target.login_forgetpwd_tv = null;
    target.inputPhoneNumber = null;
    target.inputPassword = null;
    target.login_showpwd_iv = null;
    target.login_btn = null;
    target.login_phonenumber_delete = null;
    target.login_pwd_delete = null;
    target.login_relative = null;
    target.loginWeChatLinear = null;
    target.WeChatLoginTip = null;

    // Each anonymous listener holds the activity, so removing them from the views breaks that
    // link; the phone number and password views also lose their focus listeners.
    registerView.setOnClickListener(null);
    registerView = null;
    forgetPwdView.setOnClickListener(null);
    forgetPwdView = null;
    phoneNumberView.setOnClickListener(null);
    phoneNumberView.setOnFocusChangeListener(null);
    phoneNumberView = null;
    passwordView.setOnClickListener(null);
    passwordView.setOnFocusChangeListener(null);
    passwordView = null;
    showPwdView.setOnClickListener(null);
    showPwdView = null;
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    phoneNumberDeleteView.setOnClickListener(null);
    phoneNumberDeleteView = null;
    pwdDeleteView.setOnClickListener(null);
    pwdDeleteView = null;
    relativeView.setOnClickListener(null);
    relativeView = null;
    weChatView.setOnClickListener(null);
    weChatView = null;
  }
}
