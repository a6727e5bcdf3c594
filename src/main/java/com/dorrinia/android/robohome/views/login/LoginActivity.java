/*
 * Runs the login screen, taking an account and password and sending them through a chained server
 * flow. A login tap checks connectivity and input, then shows one progress dialog. The callbacks
 * then run in order: verifyAccount, then performLogin, then fetchUserInfo, and finally
 * openDeviceCenter. Every failure branch dismisses that shared dialog and shows an error. Any
 * subscription joins one shared composite, which is cut in onDestroy. For some brand
 * configurations the screen also shows a terms-and-privacy prompt, hides or enables WeChat login,
 * and runs an app update check that may need storage permission before downloading.
 */
package com.dorrinia.android.robohome.views.login;

import android.Manifest;
import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import app.subscriptions.CompositeSubscription;

import app.net.http.ApiException;

import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;
import com.dorrinia.android.robohome.manager.AdConfigManager;
import com.dorrinia.android.robohome.manager.ConnectHelper;
import com.dorrinia.android.robohome.manager.ContextHelper;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.AppUpdater;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.DialogHelper;
import com.dorrinia.android.robohome.util.PreferenceHelper;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.register.EmailRegisterActivity;
import com.dorrinia.android.robohome.views.register.RegisterActivity;
import com.dorrinia.android.robohome.views.resetpwd.ResetSendVerificationActivity;
import com.dorrinia.android.robohome.widgets.dialog.TermAndPrivacyPromptDialog;
import com.dorrinia.android.robohome.R;

import java.net.SocketTimeoutException;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.HttpException;
import retrofit2.Retrofit;

/**
 * Acts as the install listener for AppUpdater, which reports confirmation through
 * onInstallConfirmed, and as the listener for the terms-and-privacy dialog, which reports through
 * onAgreeChanged and onDeclined.
 */
public class LoginActivity extends BaseActivity implements AppUpdater.InstallListener, TermAndPrivacyPromptDialog.TermAndPrivacyListener {

    /**
     * Account input. It gets an email input type when BrandConfig's feature flag is on. It is
     * prefilled from viewModel.getToken in onCreate and may be overwritten from saved state in
     * onRestoreInstanceState, which runs later.
     */
    @BindView(R.id.login_phoneNumber)
    EditText inputPhoneNumber;

    @BindView(R.id.login_password)
    EditText inputPassword;

    @BindView(R.id.login_btn)
    Button login_btn;

    /**
     * Clear button for the password. Its visibility is driven by PasswordTextWatcher, the focus
     * and click handlers, the background tap and loginOnClick.
     */
    @BindView(R.id.login_pwd_delete)
    ImageView login_pwd_delete;

    /**
     * Clear button for the account field, kept in step with its text by PhoneTextWatcher and the
     * same focus and click handlers.
     */
    @BindView(R.id.login_phonenumber_delete)
    ImageView login_phonenumber_delete;

    @BindView(R.id.login_forgetpwd_tv)
    TextView login_forgetpwd_tv;

    @BindView(R.id.login_register_tv)
    TextView login_register_tv;

    @BindView(R.id.login_relative)
    RelativeLayout login_relative;

    @BindView(R.id.login_showpwd_iv)
    ImageView login_showpwd_iv;

    /**
     * WeChat login entry. onCreate hides it, along with its tip, when the feature flag is on or
     * when the viewModel reports the WeChat package is not installed.
     */
    @BindView(R.id.login_weixin_linear)
    LinearLayout loginWeChatLinear;

    @BindView(R.id.weixin_login_tip)
    LinearLayout WeChatLoginTip;


    /**
     * Assigned in onCreate. onDestroy and every click handler assume onCreate has already set it.
     */
    LoginViewModel viewModel = null;
    /**
     * Starts false to match the masked password and the pwd_see_normal icon set in onCreate.
     * showPwdOnClick flips it on each tap.
     */
    private Boolean passwordVisible = false;
    /**
     * Exists only from onStart, and only when an update check was due, until onStop. The
     * permission, install and new-intent callbacks null-check it, so they do nothing outside that
     * window.
     */
    private AppUpdater updateChecker;

    /**
     * Created on first need and reused. onAgreeChanged uses it without a null check, so it relies
     * on the dialog having been built here.
     */
    private TermAndPrivacyPromptDialog privacyDialog;

    /**
     * Shows the terms-and-privacy prompt unless the showTermAndPrivacy preference is already true;
     * it does not test connectivity. The preference defaults to false, so a fresh install sees the
     * prompt.
     */
    private void handleNoNetwork() {
        boolean isAgree = PreferenceHelper.getBoolean(LoginActivity.this, "showTermAndPrivacy", false);

        if (!isAgree) {
            if (privacyDialog == null) {
                privacyDialog = new TermAndPrivacyPromptDialog(this, this);
            }
            // The window is styled and the dialog shown only when getWindow returns a window. With
            // a null window, nothing is shown.
            Window dialogWindow = privacyDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setGravity(Gravity.CENTER);
                dialogWindow.setWindowAnimations(R.style.loadHistoryFunctionWindowAnim);
                dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                DisplayMetrics d = new DisplayMetrics();
                WindowManager m = getWindowManager();
                m.getDefaultDisplay().getMetrics(d);
                int deviceWidth = d.widthPixels;
                int deviceHeight = d.heightPixels;
                // The dialog is sized from the screen. For example, a 1080 by 1920 pixel display
                // gives 864 by 1344, that is 80% of the width and 70% of the height. The double
                // casts truncate toward zero.
                lp.width = (int) (((double) deviceWidth) * 0.8);
                lp.height = (int) (((double) deviceHeight) * 0.7);
                dialogWindow.setAttributes(lp);
                dialogWindow.setBackgroundDrawableResource(R.color.tram);
                privacyDialog.show();
            }
        }
    }

    /**
     * Writes false back so the prompt appears again on the next launch, then closes every activity
     * tracked by BaseActivity.
     */
    @Override
    public void onDeclined() {
        PreferenceHelper.putBoolean(LoginActivity.this, "showTermAndPrivacy", false);
        BaseActivity.finishAll();
    }

    @OnClick(R.id.login_phonenumber_delete)
    public void deletePhoneNumberOnclick() {
        // Emptying the text also fires PhoneTextWatcher, which hides the button; the explicit call
        // below gives the same result.
        inputPhoneNumber.setText("");
        login_phonenumber_delete.setVisibility(View.GONE);
    }

    @OnClick(R.id.login_pwd_delete)
    public void deletePwdOnclick() {
        inputPassword.setText("");
        login_pwd_delete.setVisibility(View.GONE);
    }

    @OnClick(R.id.login_forgetpwd_tv)
    public void forgetPwd() {
        openResetPassword();
    }

    /**
     * Holds every network subscription this screen makes, so onDestroy can cancel them and no
     * callback runs against a destroyed activity.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ButterKnife must bind after setContentView, or the annotated views would not be found.
        // Every view access below depends on this order.
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        // The context is handed to the view model before any of its calls below, such as
        // registerWeChat, getToken or isPackageInstalled.
        viewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        viewModel.setContext(this);
        // With the feature flag on, WeChat is both hidden and never registered. Otherwise it is
        // registered and shown, unless the package check below hides it.
        if (BrandConfig.getInstance().isFeatureEnabled()) {
            loginWeChatLinear.setVisibility(View.GONE);
            WeChatLoginTip.setVisibility(View.GONE);
        } else {
            viewModel.registerWeChat();
        }

        // Runs regardless of the flag, so a device without the WeChat package never sees the
        // entry.
        if (!viewModel.isPackageInstalled("com.tencent.mm")) {
            loginWeChatLinear.setVisibility(View.GONE);
            WeChatLoginTip.setVisibility(View.GONE);
        }

        // The privacy prompt is limited to brands without the feature flag that use the prompt,
        // agreement or consent flavor. Any other combination skips it.
        if (!BrandConfig.getInstance().isFeatureEnabled()) {
            if (BrandConfig.getInstance().isPromptFlavor() || BrandConfig.getInstance().isAgreementFlavor() || BrandConfig.getInstance().isConsentFlavor()) {
                handleNoNetwork();
            }
        }

        // Prefills the account with the stored token and puts the cursor after it. For example, a
        // 10-character token puts the selection at index 10.
        if (!TextUtils.isEmpty(viewModel.getToken())) {
            inputPhoneNumber.setText(viewModel.getToken());
            inputPhoneNumber.setSelection(viewModel.getToken().length());
        }

        // A caller can pass an errorTip extra to have its text shown in a dialog as soon as the
        // screen opens.
        if (getIntent() != null && getIntent().hasExtra("errorTip")) {
            DialogHelper.showTextDialog(this, "ErrorTip", getIntent().getStringExtra("errorTip"));
        }

        // With JUMP_AD_LINK set, the configured ad URL opens in whatever app handles ACTION_VIEW.
        // A null URL skips this silently.
        if (getIntent() != null && getIntent().getBooleanExtra("JUMP_AD_LINK", false)) {
            String url = AdConfigManager.getInstance().getAdUrl();
            if (url != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        }
        // The keyboard's Next action on the account field moves focus to the password. Done on the
        // password field then moves on toward the login button.
        inputPhoneNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        inputPhoneNumber.setNextFocusForwardId(R.id.login_password);
        if (BrandConfig.getInstance().isFeatureEnabled()) {
            inputPhoneNumber.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        inputPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputPassword.setNextFocusForwardId(R.id.login_btn);

        // Sets the initial eye icon to match the masked state held in passwordVisible.
        login_showpwd_iv.setBackground(getResources().getDrawable(R.mipmap.pwd_see_normal));
        inputPhoneNumber.addTextChangedListener(new PhoneTextWatcher());
        inputPassword.addTextChangedListener(new PasswordTextWatcher());

        ConnectHelper.cancelTimer();
    }

    /**
     * Replaced with a new dialog on every login tap. Each terminal callback of the login chain
     * dismisses the current one.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the view model's own subscriptions first, then this screen's. Any dialog still
        // showing is dismissed so it is not left attached to a destroyed window.
        viewModel.clearSubscription();

        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Forwards the package-installed action to the update checker, but only while one exists,
     * which is between onStart and onStop. Other intents are ignored here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (updateChecker != null && "com.dorrinia.slamware.client.package_installed_action".equals(intent.getAction())) {
            updateChecker.onInstallStatus(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 10 is the request code onInstallConfirmed uses. Only one permission is requested,
        // so only the first result is checked. An empty result array, as happens when the request
        // is interrupted, counts as a denial and shows the toast.
        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (updateChecker != null) {
                    updateChecker.resumeDownload();
                }
            } else {
                showToastRes(R.string.setting_open_storage_permission);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so a saved phone value replaces the token prefill.
        if (savedInstanceState != null && savedInstanceState.containsKey("phone")) {
            inputPhoneNumber.setText(savedInstanceState.getString("phone"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        // An empty field is not saved, so after recreation the token prefill from onCreate stays
        // in place.
        if (!inputPhoneNumber.getText().toString().isEmpty()) {
            state.putString("phone", inputPhoneNumber.getText().toString());
        }
        super.onSaveInstanceState(state);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only brands without the feature flag check for updates. The show-dialog preference is
        // cleared before each new checker is built. Passing this as the third argument routes
        // install confirmation back to onInstallConfirmed.
        if (!BrandConfig.getInstance().isFeatureEnabled()) {
            if (AppUpdater.needsUpdateCheck(this)) {
                PreferenceHelper.putBoolean(this, "shouldShowUpdateDialog", false);
                updateChecker = new AppUpdater(this, true, this);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dropping the checker turns the later permission, install and new-intent callbacks into
        // no-ops until onStart builds one again.
        updateChecker = null;
    }

    /**
     * The download resumes only once storage permission is held. If it is missing, a rationale
     * dialog may come first, as ActivityCompat decides. Its positive button requests the
     * permission with code 10, and the result arrives in onRequestPermissionsResult. The negative
     * button only shows the settings toast.
     */
    @Override
    public void onInstallConfirmed() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogHelper.showMessageDialogWithListeners(this, R.string.message_permission_explanation_storage,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showToastRes(R.string.setting_open_storage_permission);
                            }
                        });

            } else {
                ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
            }
        } else {
            if (updateChecker != null) {
                updateChecker.resumeDownload();
            }
        }
    }

    /**
     * Keeps the password clear button in step with the text. onTextChanged both shows and hides
     * it. afterTextChanged only ever shows it, so hiding on empty text depends on onTextChanged.
     */
    private class PasswordTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (!TextUtils.isEmpty(s)) {
                login_pwd_delete.setVisibility(View.VISIBLE);
            } else
                login_pwd_delete.setVisibility(View.GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().isEmpty()) {
                login_pwd_delete.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Same visibility rule as PasswordTextWatcher, applied to the account field and its clear
     * button.
     */
    private class PhoneTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (!TextUtils.isEmpty(s)) {
                login_phonenumber_delete.setVisibility(View.VISIBLE);
            } else
                login_phonenumber_delete.setVisibility(View.GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().isEmpty()) {
                login_phonenumber_delete.setVisibility(View.VISIBLE);
            }
        }

    }


    @OnClick(R.id.register_btn)
    public void registerOnClick() {
        // Logs the click before navigating, whichever registration screen openRegister picks.
        AnalyticsHelper.onEvent(this, "user_click_register_button");
        openRegister();
    }

    @OnClick(R.id.login_showpwd_iv)
    public void showPwdOnClick() {
        // Each tap flips the state. The visible state uses a transformation that shows the
        // characters, and the hidden state masks them again.
        passwordVisible = !passwordVisible;
        if (passwordVisible) {
            inputPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            login_showpwd_iv.setBackground(getResources().getDrawable(R.mipmap.pwd_see_highlight));
            // Changing the transformation method can move the cursor, so it is set back to the end
            // of the text.
            inputPassword.setSelection(inputPassword.getText().length());

        } else {
            inputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            login_showpwd_iv.setBackground(getResources().getDrawable(R.mipmap.pwd_see_normal));
            // Same cursor reset as in the visible branch, so the caret stays at the end after
            // masking again.
            inputPassword.setSelection(inputPassword.getText().length());
        }
    }

    /**
     * The final step of a successful login, reached only from fetchUserInfo's onNext.
     */
    private void openDeviceCenter() {
        startActivity(new Intent(this, CenterDeviceActivity.class));
        // NOTE: finish the login activity
        finish();
    }

    private void openResetPassword() {
        startActivity(new Intent(this, ResetSendVerificationActivity.class));
    }

    /**
     * Brands with the feature flag register by email, matching the email input type set on the
     * account field in onCreate. Others use the default registration screen.
     */
    private void openRegister() {
        if (BrandConfig.getInstance().isFeatureEnabled()) {
            startActivity(new Intent(this, EmailRegisterActivity.class));
        } else {
            startActivity(new Intent(this, RegisterActivity.class));
        }
    }

    @OnClick(R.id.login_relative)
    public void loginRelativeOnClick(View view) {
        login_phonenumber_delete.setVisibility(View.GONE);
        login_pwd_delete.setVisibility(View.GONE);
        inputPhoneNumber.setCursorVisible(false);
        inputPassword.setCursorVisible(false);
        AppHelper.hideKeyboard(LoginActivity.this, view);
    }

    @OnFocusChange(R.id.login_phoneNumber)
    public void loginPhoneOnFocus(View view, boolean b) {
        if (b) {
            inputPhoneNumber.setCursorVisible(true);
            if (!(inputPhoneNumber.getText().toString().equals(""))) {
                login_phonenumber_delete.setVisibility(View.VISIBLE);
            }
            login_pwd_delete.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.login_phoneNumber)
    public void loginPhonenumberOnclick() {
        inputPhoneNumber.setCursorVisible(true);
        if (!(inputPhoneNumber.getText().toString().equals(""))) {
            login_phonenumber_delete.setVisibility(View.VISIBLE);
        } else login_phonenumber_delete.setVisibility(View.GONE);
        login_pwd_delete.setVisibility(View.GONE);
    }

    @OnFocusChange(R.id.login_password)
    public void loginPwdOnFocus(View view, boolean b) {
        if (b) {
            inputPassword.setCursorVisible(true);
            if (!(inputPassword.getText().toString().equals(""))) {
                login_pwd_delete.setVisibility(View.VISIBLE);
            }
            login_phonenumber_delete.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.login_password)
    public void loginPwdOnclick() {
        inputPassword.setCursorVisible(true);
        if (!(inputPassword.getText().toString().equals(""))) {
            login_pwd_delete.setVisibility(View.VISIBLE);
        } else login_pwd_delete.setVisibility(View.GONE);
        login_phonenumber_delete.setVisibility(View.GONE);
    }

    @Override
    public void onAgreeChanged(boolean aggChecked) {
        if (aggChecked) {
            privacyDialog.showPrivacyPolicy();
        } else {
            privacyDialog.dismiss();
        }
        PreferenceHelper.putBoolean(LoginActivity.this, "showTermAndPrivacy", true);
    }

    @OnClick(R.id.login_btn)
    public void loginOnClick() {
        // Hide the clear buttons
        login_pwd_delete.setVisibility(View.GONE);
        // Hides the account clear button too, and both cursors below, before the text is read.
        login_phonenumber_delete.setVisibility(View.GONE);

        inputPassword.setCursorVisible(false);
        inputPhoneNumber.setCursorVisible(false);
        final String account = inputPhoneNumber.getText().toString();
        final String password = inputPassword.getText().toString();

        // check if network is connected
        boolean isNetwork = AppHelper.isNetworkConnected(LoginActivity.this);
        // Checks run in order: connectivity, then account format, then empty fields. The first
        // failure shows its dialog and stops the login, so no progress dialog appears.
        if (!isNetwork) {
            showNoInternetDialog();
            return;
        }

        if (!viewModel.isValidAccount(account)) {
            showErrorDialog(R.string.invalidate_account);
            return;
        }

        if (viewModel.isAnyEmpty(account, password)) {
            showErrorDialog(R.string.alert_msg_input_account_password);
            return;
        }

        // The spinner cannot be cancelled by back or outside taps, which blocks a second
        // submission. It stays up across verifyAccount and performLogin until one of their
        // callbacks, or fetchUserInfo's, dismisses it.
        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setMessage(getString(R.string.tip_loading));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        verifyAccount(account, password);
    }

    /**
     * The last network step, run after performLogin succeeds while the progress dialog is still
     * showing. Success opens the device center; every error path dismisses the dialog first.
     */
    private void fetchUserInfo() {

        Observable<UserMoshi> getInfo = viewModel.fetchUserInfo();

        subscriptions.add(getInfo
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserMoshi>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        // Errors are checked in order: a timeout gets its own dialog, HTTP errors
                        // are sorted by code, and anything else gets the generic network error.
                        if (e instanceof SocketTimeoutException) {
                            showConnectTimeoutDialog();
                        } else if (e instanceof HttpException) {
                            // The conversion may yield null. Each branch null-checks it, so a null
                            // result falls through to the generic network error.
                            ApiException apiException = ApiException.fromHttpException((HttpException) e);
                            // HTTP 500, 501 and 502 are all shown as a lost connection to the
                            // server.
                            if (apiException != null && (apiException.getHttpCode() == 501 || apiException.getHttpCode() == 502 || apiException.getHttpCode() == 500)) {
                                showErrorDialog(R.string.disconnect_with_server_tip);
                                return;
                            }
                            // Error codes 401 and 50006 lead to an unauthorized dialog. Confirming
                            // it pauses ContextHelper for this screen, closes the other activities
                            // and starts a fresh LoginActivity in place of this one.
                            if (apiException != null && (apiException.getErrorCode() == 401 || apiException.getErrorCode() == 50006)) {
                                showUnauthorizedDialog(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ContextHelper.getInstance().onPause(LoginActivity.this);
                                        finishOtherActivities();
                                        Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });

                                return;
                            }
                            // HTTP 404 after a successful login shows the forbidden dialog, whose
                            // confirm button runs logout.
                            if (apiException != null && (apiException.getHttpCode() == 404)) {
                                showForbiddenDialog(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        logout();
                                    }
                                });

                                return;
                            }
                            showErrorDialog(R.string.toast_network_error);

                        } else {

                            showErrorDialog(R.string.toast_network_error);
                        }
                    }

                    @Override
                    public void onNext(UserMoshi user) {
                        // The dialog is dismissed before navigating, and openDeviceCenter then
                        // finishes this activity.
                        progressDialog.dismiss();
                        openDeviceCenter();
                    }
                }));


    }

    @OnClick(R.id.login_weixin_linear)
    public void weixinLoginOnClick() {
        // The view model sends the WeChat auth request. This entry is visible only when onCreate
        // left WeChat enabled.
        viewModel.sendWeChatAuth();
    }

    /**
     * Runs only after performLogin gets error code 50007, which has already dismissed the progress
     * dialog and shown the resend notice. Its callbacks therefore dismiss the same dialog again
     * and add only error dialogs; success shows nothing more.
     */
    private void resendActivationEmail(final String account, String lang) {
        Observable<Boolean> resendEmail = viewModel.activateAccount(account, lang);
        subscriptions.add(resendEmail
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        if (e instanceof SocketTimeoutException) {
                            showConnectTimeoutDialog();
                        } else if (e instanceof HttpException) {
                            ApiException apiException = ApiException.fromHttpException((HttpException) e);

                            // Same 5xx grouping as the other callbacks. Any other HTTP or non-HTTP
                            // failure gets the generic network error.
                            if (apiException != null && (apiException.getHttpCode() == 500 || apiException.getHttpCode() == 501 || apiException.getHttpCode() == 502)) {
                                showErrorDialog(R.string.disconnect_with_server_tip);
                                return;
                            }

                            showErrorDialog(R.string.toast_network_error);

                        } else {

                            showErrorDialog(R.string.toast_network_error);
                        }
                    }

                    @Override
                    public void onNext(Boolean resp) {
                        progressDialog.dismiss();
                    }
                }));
    }

    /**
     * The first network step. true continues to performLogin with the progress dialog still up,
     * false shows account-not-registered. Each error first logs a failed login click to analytics.
     */
    private void verifyAccount(String account, final String password) {
        Observable<Boolean> verifyAccount = viewModel.checkAccountExists(account, password);
        subscriptions.add(verifyAccount
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        AnalyticsHelper.onEventWithParams(LoginActivity.this, "user_click_login_button", AnalyticsHelper.singleEntryMap("result", "false"));

                        progressDialog.dismiss();
                        if (e != null) {
                            if (e instanceof SocketTimeoutException) {
                                showConnectTimeoutDialog();
                            } else if (e instanceof HttpException) {
                                ApiException apiException = ApiException.fromHttpException((HttpException) e);

                                if (apiException != null && (apiException.getHttpCode() == 500 || apiException.getHttpCode() == 502 || apiException.getHttpCode() == 501)) {
                                    showErrorDialog(R.string.disconnect_with_server_tip);
                                    return;
                                }

                                // Both HTTP 404 and error code 50004 mean the account is unknown
                                // and share one message. The 5xx check above runs first, so a
                                // server error is never shown as unregistered.
                                if (apiException != null && (apiException.getHttpCode() == 404)) {
                                    showErrorDialog(R.string.account_not_register);
                                    return;
                                }

                                if (apiException != null && (apiException.getErrorCode() == 50004)) {
                                    showErrorDialog(R.string.account_not_register);
                                    return;
                                }

                                showErrorDialog(R.string.toast_network_error);
                            } else if (e instanceof SSLHandshakeException) {
                                showErrorDialog(R.string.error_ssl_handshake);
                            } else {
                                showErrorDialog(R.string.toast_network_error);
                            }
                        } else {
                            // A null throwable is treated as an unregistered account, not as a
                            // network error.
                            showErrorDialog(R.string.account_not_register);
                        }
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            performLogin(account, password);
                        } else {
                            progressDialog.dismiss();
                            showErrorDialog(R.string.account_not_register);
                        }
                    }
                }));
    }

    /**
     * Sends the credentials. On success it logs whether the account is an email or a phone, then
     * continues to fetchUserInfo, leaving the progress dialog up.
     */
    private void performLogin(String account, String password) {
        // Send to log in
        Observable<Retrofit> login = viewModel.login(account, password);
        subscriptions.add(login.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Retrofit>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        AnalyticsHelper.onEventWithParams(LoginActivity.this, "user_click_login_button", AnalyticsHelper.singleEntryMap("result", "false"));

                        progressDialog.dismiss();
                        if (e instanceof SocketTimeoutException) {
                            showConnectTimeoutDialog();
                        } else if (e instanceof HttpException) {
                            ApiException apiException = ApiException.fromHttpException((HttpException) e);

                            // Error codes are checked before HTTP status. For example, a 500
                            // response carrying error code 50004 shows account-not-registered, not
                            // the server-disconnect message.
                            if (apiException != null && (apiException.getErrorCode() == 50007)) {
                                AnalyticsHelper.onEvent(LoginActivity.this, "user_account_not_enabled_and_auto_resend_verification_email");

                                showErrorDialog(R.string.have_no_activate_email_and_resend);
                                // The email language comes from the device, with brand overrides.
                                // The English-only flavor always uses en. The English-Czech flavor
                                // keeps en or cs and maps anything else to en, so a device set to
                                // de sends en while cs stays cs.
                                String lang = AppHelper.getLanguageCode(LoginActivity.this);
                                if (BrandConfig.getInstance().isEnglishOnlyFlavor()) {
                                    lang = "en";
                                }
                                if (BrandConfig.getInstance().isEnglishCzechFlavor() && (!lang.equals("en") && !lang.equals("cs"))) {
                                    lang = "en";
                                }

                                resendActivationEmail(account, lang);
                            } else if (apiException != null && (apiException.getErrorCode() == 50004)) {
                                showErrorDialog(R.string.account_not_register);
                            } else if (apiException != null && (apiException.getErrorCode() == 401 || apiException.getErrorCode() == 50006 || apiException.getErrorCode() == 50005)) {
                                showErrorDialog(R.string.message_login_error);
                            } else if (apiException != null && (apiException.getHttpCode() == 500 || apiException.getHttpCode() == 502 || apiException.getHttpCode() == 501)) {
                                showErrorDialog(R.string.disconnect_with_server_tip);
                            } else {
                                showErrorDialog(R.string.toast_network_error);
                            }
                        } else {
                            showErrorDialog(R.string.toast_network_error);
                        }
                    }

                    @Override
                    public void onNext(Retrofit response) {

                        // viewModel.isValidEmail alone decides the analytics login type, so any
                        // account that fails it is logged as phone.
                        if (viewModel.isValidEmail(account)) {
                            AnalyticsHelper.onEventWithParams(LoginActivity.this, "user_login_type", AnalyticsHelper.singleEntryMap("type", "email"));
                        } else {
                            AnalyticsHelper.onEventWithParams(LoginActivity.this, "user_login_type", AnalyticsHelper.singleEntryMap("type", "phone"));
                        }

                        LoginActivity.this.fetchUserInfo();
                    }
                }));
    }
}
