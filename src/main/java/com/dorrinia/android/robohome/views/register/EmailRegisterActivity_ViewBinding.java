/*
 * Wires EmailRegisterActivity's fields and click handlers to views under a given root: each
 * required view is looked up by id and cast to the field's type, and tappable views get a
 * DebouncingOnClickListener that forwards to the matching activity method. The view references
 * kept as fields exist so unbind can detach those listeners; unbind works once, after which target
 * is null and a second call throws.
 */
package com.dorrinia.android.robohome.views.register;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class EmailRegisterActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; it doubles as the guard against unbinding twice.
   */
  private EmailRegisterActivity target;

  /**
   * Views below are kept only so unbind can remove their listeners; register_hasaccount,
   * register_relative and register_privacy are held here though the activity has no field for
   * them.
   */
  private View showPwdView;

  private View showPwdRepeatView;

  private View registerBtnView;

  private View termView;

  private View hasAccountView;

  private View relativeView;

  private View privacyView;

  public EmailRegisterActivity_ViewBinding(final EmailRegisterActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted field name if the id is missing or of another
    // type, so a layout change surfaces at bind time.
    target.registerEmail = Utils.findRequiredViewAsType(source, R.id.register_Email, "field 'registerEmail'", EditText.class);
    target.registerPassword = Utils.findRequiredViewAsType(source, R.id.register_password, "field 'registerPassword'", EditText.class);
    // Views that are both a field and a click target are found once and then cast, so one lookup
    // serves both uses.
    view = Utils.findRequiredView(source, R.id.register_showpwd_iv, "field 'registerShowpwdIv' and method 'showPwdOnclick'");
    target.registerShowpwdIv = Utils.castView(view, R.id.register_showpwd_iv, "field 'registerShowpwdIv'", ImageView.class);
    showPwdView = view;
    // DebouncingOnClickListener ignores further clicks until the next main-loop pass, so a rapid
    // double tap fires the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPwdOnclick();
      }
    });
    target.registerPasswordRepeat = Utils.findRequiredViewAsType(source, R.id.register_password_repeat, "field 'registerPasswordRepeat'", EditText.class);
    view = Utils.findRequiredView(source, R.id.register_showpwd_repeat_iv, "field 'registerShowpwdRepeatIv' and method 'showPwdRepeatOnclick'");
    target.registerShowpwdRepeatIv = Utils.castView(view, R.id.register_showpwd_repeat_iv, "field 'registerShowpwdRepeatIv'", ImageView.class);
    showPwdRepeatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPwdRepeatOnclick();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_btn, "field 'registerBtn' and method 'registerOnClick'");
    target.registerBtn = Utils.castView(view, R.id.register_btn, "field 'registerBtn'", Button.class);
    registerBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // registerOnClick receives the tapped view so it can hide the keyboard from it.
        target.registerOnClick(p0);
      }
    });
    target.registerAgreeCheckbox = Utils.findRequiredViewAsType(source, R.id.register_agree_checkbox, "field 'registerAgreeCheckbox'", CheckBox.class);
    target.fragmentPage = Utils.findRequiredViewAsType(source, R.id.fragment_page, "field 'fragmentPage'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.register_term, "field 'registerTermTv' and method 'termOnclick'");
    target.registerTermTv = Utils.castView(view, R.id.register_term, "field 'registerTermTv'", TextView.class);
    termView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.termOnclick();
      }
    });
    // Method-only binding: no activity field is set, only the listener.
    view = Utils.findRequiredView(source, R.id.register_hasaccount, "method 'haveAccountOnClik'");
    hasAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.haveAccountOnClik();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_relative, "method 'onRegisterClicked'");
    relativeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_privacy, "method 'privacyOnClick'");
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.privacyOnClick();
      }
    });
  }

  @Override
  public void unbind() {
    EmailRegisterActivity target = this.target;
    // Clearing target first makes a repeated unbind throw rather than run again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Field references are dropped so the activity stops holding views after unbinding.
    target.registerEmail = null;
    target.registerPassword = null;
    target.registerShowpwdIv = null;
    target.registerPasswordRepeat = null;
    target.registerShowpwdRepeatIv = null;
    target.registerBtn = null;
    target.registerAgreeCheckbox = null;
    target.fragmentPage = null;
    target.registerTermTv = null;

    // Listeners are removed before the references are cleared because each listener holds the
    // target.
    showPwdView.setOnClickListener(null);
    showPwdView = null;
    showPwdRepeatView.setOnClickListener(null);
    showPwdRepeatView = null;
    registerBtnView.setOnClickListener(null);
    registerBtnView = null;
    termView.setOnClickListener(null);
    termView = null;
    hasAccountView.setOnClickListener(null);
    hasAccountView = null;
    relativeView.setOnClickListener(null);
    relativeView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
  }
}
