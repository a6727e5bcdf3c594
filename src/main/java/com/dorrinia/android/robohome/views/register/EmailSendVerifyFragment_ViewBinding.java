/*
 * Wires an EmailSendVerifyFragment to its layout. The constructor looks up one text view and two
 * buttons in the source view and stores them in the fragment's fields. Clicks on both buttons go
 * to the fragment's single onViewClicked method. unbind undoes all of this and may be called only
 * once.
 */
package com.dorrinia.android.robohome.views.register;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class EmailSendVerifyFragment_ViewBinding implements Unbinder {
    private EmailSendVerifyFragment target;
    /**
     * The button views are kept here as well as in the fragment, so unbind can still detach their
     * listeners after the fragment fields are cleared.
     */
    private View resendBtnView;
    private View loginBtnView;

    public EmailSendVerifyFragment_ViewBinding(final EmailSendVerifyFragment target, View source) {
        this.target = target;
        target.inputContent = Utils.findRequiredViewAsType(source, R.id.input_content, "field 'inputContent'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.resend_btn, "field 'resendBtn' and method 'onViewClicked'");
        target.resendBtn = Utils.castView(view, R.id.resend_btn, "field 'resendBtn'", Button.class);
        this.resendBtnView = view;
        // The debouncing listener passes the clicked view on, so onViewClicked tells the two
        // buttons apart by the view it receives.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.login_btn, "field 'loginBtn' and method 'onViewClicked'");
        target.loginBtn = Utils.castView(view2, R.id.login_btn, "field 'loginBtn'", Button.class);
        this.loginBtnView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        EmailSendVerifyFragment target = this.target;
        // A second unbind finds target already null and throws instead of clearing twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.inputContent = null;
        target.resendBtn = null;
        target.loginBtn = null;
        this.resendBtnView.setOnClickListener(null);
        this.resendBtnView = null;
        this.loginBtnView.setOnClickListener(null);
        this.loginBtnView = null;
    }
}
