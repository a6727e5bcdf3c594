/*
 * Collects a verification code, a new password and its confirmation, and hands them to whatever
 * ResetPasswordCallback the host set with setCallback. The lifecycle steps run in order:
 * onCreateView inflates the layout and binds the views, onActivityCreated stores the context and
 * sets the title and eye icons, and onDestroyView releases the binding. Each eye icon toggles one
 * password field between masked and plain text, tracked by its own flag. Clicks go to the
 * callback, to the hosting activity or to the keyboard helper. The fragment itself does no
 * checking of the entered values.
 */
package com.dorrinia.android.robohome.views.resetpwd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.views.BaseFragmentActivity;
import com.dorrinia.android.robohome.R;

public class ResetPasswordFragment extends BaseFragmentActivity {

    public static final String TAG = ResetPasswordFragment.class.getName();
    /**
     * Set in onActivityCreated(); the click handlers that use it assume onActivityCreated() has
     * already run.
     */
    private Context context;
    /**
     * Implemented by the host. submit receives the raw texts in the order new password,
     * confirmation, code, which differs from the order doneOnclick reads them.
     */
    interface ResetPasswordCallback {
        void submit(String newPassword, String confirmPassword, String verifyCode);

        void previous();
    }

    /**
     * Receives submit and previous; it is assigned only through setCallback.
     */
    private ResetPasswordCallback callback;
    private Unbinder unbinder;

    @BindView(R.id.common_title_back)
    ImageView common_title_back;
    @BindView(R.id.common_title_name)
    TextView common_title_name;
    @BindView(R.id.reset_newpwd)
    EditText inputPassword;
    @BindView(R.id.reset_confirmpwd)
    EditText inputPasswordConfirm;
    @BindView(R.id.resetpwd_done_btn)
    Button resetpwd_done_btn;
    @BindView(R.id.previous_btn)
    Button previous_btn;
    @BindView(R.id.reset_pwd_linear)
    LinearLayout reset_pwd_linear;
    @BindView(R.id.reset_verification)
    EditText inputVerification;
    @BindView(R.id.reset_newpwd_iv)
    ImageView reset_newpwd_iv;
    @BindView(R.id.resetpwd_showpwd_iv)
    ImageView resetpwd_showpwd_iv;

    /**
     * Both boxed flags start false, matching the pwd_see_normal icons that setupViews puts on both
     * eye images.
     */
    private Boolean showConfirmPassword = false;
    private Boolean showNewPassword = false;


    @OnClick
    public void resetPwdLinearOnclick(View view) {
        // Tapping the background layout hides the soft keyboard for the tapped view.
        AppHelper.hideKeyboard(context, view);
    }

    @OnClick
    public void finish() {
        // Closes the hosting activity, not only this fragment. The cast requires getContext() to
        // have returned an Activity.
        Activity activity = (Activity) context;
        activity.finish();
    }

    @OnClick
    public void pop() {
        // Navigation back is left entirely to the host through the callback.
        callback.previous();
    }


    @OnClick
    public void doneOnclick() {
        // Texts are passed on as typed, so an empty field arrives as an empty string.
        String verifyCode = inputVerification.getText().toString();
        String newPassword = inputPassword.getText().toString();
        String confirmPassword = inputPasswordConfirm.getText().toString();
        callback.submit(newPassword, confirmPassword, verifyCode);

    }

    @OnClick
    public void showPwdOnClick() {
        // Each tap flips the flag. True shows the text through HideReturnsTransformationMethod
        // with the highlighted icon, and false masks it again with the normal icon.
        showNewPassword = !showNewPassword;
        if (showNewPassword) {
            inputPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            reset_newpwd_iv.setBackground(getResources().getDrawable(R.mipmap.pwd_see_highlight));
            // In both branches the cursor is put after the last character; for example, it lands
            // at index 8 for an eight-character password.
            inputPassword.setSelection(inputPassword.getText().length());
        } else {
            inputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            reset_newpwd_iv.setBackground(getResources().getDrawable(R.mipmap.pwd_see_normal));
            inputPassword.setSelection(inputPassword.getText().length());
        }
    }

    @OnClick
    public void showRepeatPwd() {
        // Same toggle as showPwdOnClick, applied to the confirmation field with its own icon and
        // flag.
        showConfirmPassword = !showConfirmPassword;
        if (showConfirmPassword) {
            inputPasswordConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            resetpwd_showpwd_iv.setBackground(getResources().getDrawable(R.mipmap.pwd_see_highlight));
            inputPasswordConfirm.setSelection(inputPasswordConfirm.getText().length());
        } else {
            inputPasswordConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
            resetpwd_showpwd_iv.setBackground(getResources().getDrawable(R.mipmap.pwd_see_normal));
            inputPasswordConfirm.setSelection(inputPasswordConfirm.getText().length());
        }
    }

    /**
     * Reads the bound views, so it may only run once onCreateView has bound them.
     */
    private void setupViews() {
        common_title_name.setText(getResources().getString(R.string.resetPwd));
        reset_newpwd_iv.setBackground(getResources().getDrawable(R.mipmap.pwd_see_normal));
        resetpwd_showpwd_iv.setBackground(getResources().getDrawable(R.mipmap.pwd_see_normal));
    }

    /**
     * Unbinds only if onCreateView() made a binding. unbinder is not cleared afterwards, and a
     * second unbind of the same binding throws.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View v = inflater.inflate(R.layout.fragment_reset_new_password, container, false);
        // The binding is made against the inflated view, and its Unbinder is kept for
        // onDestroyView().
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.context = getContext();
        // setupViews uses views bound in onCreateView(), so onCreateView() must run before
        // onActivityCreated().
        setupViews();
    }

    /**
     * Must be called before the user can tap done or previous, since pop and doneOnclick call the
     * callback without a null check.
     */
    public void setCallback(ResetPasswordCallback callback) {
        this.callback = callback;
    }
}
