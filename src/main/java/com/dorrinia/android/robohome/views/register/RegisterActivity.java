/*
 * Runs phone-number registration as two chains of requests. Sending a code goes from
 * sendVerifyCode to checkAccountExists to requestSmsCode, which starts a 60-second countdown on
 * the button. Registering goes from registerOnClick through register, verifySmsCode, createUser
 * and login to loginAfterRegister; each step starts the next from its onNext, and the last opens
 * CenterDeviceActivity. Every request is added to one subscription set that onDestroy
 * unsubscribes, and results are observed on the main thread so the handlers can touch views.
 */
package com.dorrinia.android.robohome.views.register;

import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.http.ApiException;
import app.subscriptions.CompositeSubscription;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.cloudservice.moshi.user.CreateUserMoshi;
import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;
import com.dorrinia.android.robohome.manager.ContextHelper;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.PreferenceHelper;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.R;

import java.net.SocketTimeoutException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Retrofit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class RegisterActivity extends BaseActivity {
    @BindView(R.id.register_send_verification)
    Button buttonVerifyCode;
    /**
     * Holds the running resend countdown, if any, so that a new countdown or onDestroy can cancel
     * it.
     */
    private CountDownTimer countDownTimer;
    @BindView(R.id.register_password)
    EditText inputPassword;
    @BindView(R.id.register_phonenumber)
    EditText inputPhoneNumber;
    @BindView(R.id.register_verification)
    EditText inputVerifyCode;
    /**
     * Created in handleNoNetwork and filled step by step. register and requestSmsCode set account
     * and phone, and verifySmsCode sets pin, password and nickName once the SMS code is accepted.
     */
    private CreateUserMoshi newUser;
    @BindView(R.id.register_agree_checkbox)
    CheckBox register_agree_checkbox;
    @BindView(R.id.register_btn)
    Button register_btn;
    @BindView(R.id.register_hasaccount)
    LinearLayout register_hasaccount;
    @BindView(R.id.register_privacy)
    TextView register_privacy;
    @BindView(R.id.register_relative)
    RelativeLayout register_relative;
    @BindView(R.id.register_showpwd_iv)
    ImageView register_showpwd_iv;
    @BindView(R.id.register_term)
    TextView register_term;
    @BindView(R.id.text_tip_86)
    TextView textTip86;
    private RegisterViewModel viewModel;
    /**
     * All three text watchers write this from the phone field's text, but only SendButtonWatcher
     * reads it, to decide whether the send-code button is enabled.
     */
    private boolean phoneNotEmpty = false;
    /**
     * Starts false to match the masked password and the normal eye icon that handleNoNetwork sets
     * up; showPwdOnclick flips it.
     */
    private Boolean passwordVisible = false;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Created only in register, just before verifySmsCode, so every later step of that chain runs
     * with it already shown and can dismiss it.
     */
    private ProgressDialog progressDialog = null;

    @OnClick(R.id.register_showpwd_iv)
    public void showPwdOnclick() {
        // Flips the flag, then shows the text as plain or masked with the matching eye icon. Both
        // branches then move the cursor back to the end of the text.
        Boolean visible = Boolean.valueOf(!this.passwordVisible.booleanValue());
        this.passwordVisible = visible;
        if (visible.booleanValue()) {
            this.inputPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            this.register_showpwd_iv.setBackground(getResources().getDrawable(R.mipmap.pwd_see_highlight));
            this.inputPassword.setSelection(this.inputPassword.getText().length());
            return;
        }
        this.inputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        this.register_showpwd_iv.setBackground(getResources().getDrawable(R.mipmap.pwd_see_normal));
        this.inputPassword.setSelection(this.inputPassword.getText().length());
    }

    @OnClick(R.id.register_hasaccount)
    public void haveAccountOnClik() {
        // Finishing after starting the login screen removes this screen from the back stack.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    public void handleNoNetwork() {
        // Sets the screen's starting state: the send-code button is disabled and grey until a
        // phone number is typed, the eye icon is normal, the text watchers are attached and
        // newUser is fresh. register and requestSmsCode write into newUser, so this must run
        // before any click.
        if (BrandConfig.getInstance().hideAreaCodeTip()) {
            this.textTip86.setVisibility(View.GONE);
        }
        this.buttonVerifyCode.setEnabled(false);
        this.buttonVerifyCode.setBackground(getResources().getDrawable(R.drawable.button_lostfocus_green_bg));
        this.register_showpwd_iv.setBackground(getResources().getDrawable(R.mipmap.pwd_see_normal));
        // This watcher on the phone field is what enables the send-code button once the field has
        // text.
        this.inputPhoneNumber.addTextChangedListener(new SendButtonWatcher());
        this.inputVerifyCode.addTextChangedListener(new VerifyCodeInputWatcher());
        this.inputPassword.addTextChangedListener(new PhoneInputWatcher());
        this.newUser = new CreateUserMoshi();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Binding must come before handleNoNetwork, which uses the bound views; without it those
        // fields would still be null there.
        ButterKnife.bind(this);
        this.viewModel = ViewModelProviders.of(this).get(RegisterViewModel.class);
        this.viewModel.attachContext(this);
        handleNoNetwork();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribes the set that every request chain was added to, and only if that has not
        // been done yet.
        if (this.subscriptions != null && !this.subscriptions.isUnsubscribed()) {
            this.subscriptions.unsubscribe();
        }
        if (this.countDownTimer != null) {
            // Cancelling stops the countdown's ticks from updating the button after destroy.
            this.countDownTimer.cancel();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads back the keys that onSaveInstanceState writes: password, phone and code. A field
        // that was empty was not saved, so its key is absent and setText is skipped.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("password")) {
                this.inputPassword.setText(savedInstanceState.getString("password"));
            }
            if (savedInstanceState.containsKey("phone")) {
                this.inputPhoneNumber.setText(savedInstanceState.getString("phone"));
            }
            if (savedInstanceState.containsKey("code")) {
                this.inputVerifyCode.setText(savedInstanceState.getString("code"));
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each field is saved only when it is non-empty, under the key that onRestoreInstanceState
        // looks for.
        if (!this.inputPassword.getText().toString().isEmpty()) {
            outState.putString("password", this.inputPassword.getText().toString());
        }
        if (!this.inputPhoneNumber.getText().toString().isEmpty()) {
            outState.putString("phone", this.inputPhoneNumber.getText().toString());
        }
        if (!this.inputVerifyCode.getText().toString().isEmpty()) {
            outState.putString("code", this.inputVerifyCode.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }

    @OnClick(R.id.register_privacy)
    public void privacyOnClick() {
        Intent privacyIntent = new Intent(this, UserTermActivity.class);
        // Only the type extra differs from termOnclick: 11 here and 10 there.
        privacyIntent.putExtra("user_term_activity_type", 11);
        startActivity(privacyIntent);
    }

    @OnClick(R.id.register_btn)
    public void registerOnClick() {
        // An unchecked terms box stops registration before any validation or request.
        if (this.register_agree_checkbox.isChecked()) {
            register(this.inputVerifyCode.getText().toString(), this.inputPassword.getText().toString());
        } else {
            showErrorDialog(R.string.message_user_term_required);
        }
    }

    @OnClick(R.id.register_relative)
    public void onRegisterClicked(View v) {
        // Tapping the background layout hides the soft keyboard.
        AppHelper.hideKeyboard(this, v);
    }

    @OnClick(R.id.register_send_verification)
    public void sendVerifyOnClick() {
        sendVerifyCode(this.inputPhoneNumber.getText().toString());
    }

    @OnClick(R.id.register_term)
    public void termOnclick() {
        Intent termIntent = new Intent(this, UserTermActivity.class);
        termIntent.putExtra("user_term_activity_type", 10);
        startActivity(termIntent);
    }

    /**
     * Reads the phone field, not the edited text, and trims it, so a field holding only spaces
     * counts as empty. It sets phoneNotEmpty but changes no view.
     */
    class PhoneInputWatcher implements TextWatcher {
        PhoneInputWatcher() {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!RegisterActivity.this.inputPhoneNumber.getText().toString().trim().isEmpty()) {
                RegisterActivity.this.phoneNotEmpty = true;
            } else {
                RegisterActivity.this.phoneNotEmpty = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    }

    /**
     * Makes the same check as PhoneInputWatcher. It also reads the trimmed phone field rather than
     * the verification code, and changes no view.
     */
    class VerifyCodeInputWatcher implements TextWatcher {
        VerifyCodeInputWatcher() {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!RegisterActivity.this.inputPhoneNumber.getText().toString().trim().isEmpty()) {
                RegisterActivity.this.phoneNotEmpty = true;
            } else {
                RegisterActivity.this.phoneNotEmpty = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    }

    /**
     * Copies the phone text into newUser before checking anything. It then checks network, phone,
     * code and password in that order and shows one error dialog for the first failure. For
     * example, phone 13800000000 (11 characters, leading 1), code 1234 and password abc123 (6
     * characters) pass every check, while password abc12 (5 characters) fails with
     * message_wrong_password.
     */
    private void register(String verifyCode, String password) {
        this.newUser.account = this.inputPhoneNumber.getText().toString();
        this.newUser.phone = this.inputPhoneNumber.getText().toString();
        if (!AppHelper.isNetworkConnected(this)) {
            showNoInternetDialog();
        } else if (TextUtils.isEmpty(this.newUser.phone) || this.newUser.phone.length() != 11 || !this.newUser.phone.startsWith("1")) {
            showErrorDialog(R.string.message_wrong_phone);
        } else if (TextUtils.isEmpty(verifyCode)) {
            showErrorDialog(R.string.alert_msg_input_verification_empy);
        } else if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 20) {
            showErrorDialog(R.string.message_wrong_password);
        } else {
            // The dialog is not cancelable, so the user waits until a later step dismisses it,
            // either on an error or at the final success.
            this.progressDialog = new ProgressDialog(this);
            // Style 0 is ProgressDialog's spinner style.
            this.progressDialog.setProgressStyle(0);
            this.progressDialog.setMessage(getString(R.string.tip_loading));
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            verifySmsCode(this.newUser.phone, verifyCode, password);
        }
    }

    private void verifySmsCode(final String phone, final String verifyCode, final String password) {
        // Sends newUser.phone, which register has just set to the same value it passed as phone.
        // On success the remaining newUser fields are filled and createUser runs with the progress
        // dialog still shown.
        this.subscriptions.add(this.viewModel.verifySmsCode(this.newUser.phone, verifyCode, password).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed verification is logged to analytics before the error is mapped; the
                // success branch logs true under the same event name.
                AnalyticsHelper.onEventWithParams(RegisterActivity.this, "user_pass_register_sms_verify", AnalyticsHelper.singleEntryMap("result", "false"));
                RegisterActivity.this.progressDialog.dismiss();
                if (e instanceof SocketTimeoutException) {
                    RegisterActivity.this.showConnectTimeoutDialog();
                } else if (e instanceof HttpException) {
                    ApiException exception = ((ApiException) null).fromHttpException((HttpException) e);
                    // HTTP 500, 501 and 502 get the disconnect tip. Any other status, or an error
                    // that yields no ApiException, falls through to the code checks. For example,
                    // error code 2401 shows message_wrong_verify_code, while a null exception
                    // passes every check and shows message_register_error.
                    if (exception == null || !(exception.getHttpCode() == 500 || exception.getHttpCode() == 501 || exception.getHttpCode() == 502)) {
                        if (exception != null && exception.getErrorCode() == 4000) {
                            RegisterActivity.this.showErrorDialog(R.string.message_wrong_phone);
                        } else if (exception != null && exception.getErrorCode() == 2401) {
                            RegisterActivity.this.showErrorDialog(R.string.message_wrong_verify_code);
                        } else if (exception != null && exception.getHttpCode() == 404) {
                            RegisterActivity.this.showErrorDialog(R.string.message_wrong_verify_code);
                        } else {
                            RegisterActivity.this.showErrorDialog(R.string.message_register_error);
                        }
                    } else {
                        RegisterActivity.this.showErrorDialog(R.string.disconnect_with_server_tip);
                    }
                } else {
                    // Errors that are neither a timeout nor an HTTP error get the generic network
                    // message.
                    RegisterActivity.this.showErrorDialog(R.string.toast_network_error);
                }
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                AnalyticsHelper.onEventWithParams(RegisterActivity.this, "user_pass_register_sms_verify", AnalyticsHelper.singleEntryMap("result", "true"));
                RegisterActivity.this.newUser.pin = verifyCode;
                RegisterActivity.this.newUser.password = password;
                // The nickname defaults to the phone number.
                RegisterActivity.this.newUser.nickName = RegisterActivity.this.newUser.phone;
                RegisterActivity registerActivity = RegisterActivity.this;
                registerActivity.createUser(registerActivity.newUser);
            }
        }));
    }

    private void checkAccountExists(final String account) {
        // Asks whether the number is already registered. Only an unregistered number goes on to
        // requestSmsCode, so no code is requested for an existing account.
        this.subscriptions.add(this.viewModel.isUserRegistered(account).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof SocketTimeoutException) {
                    RegisterActivity.this.showConnectTimeoutDialog();
                } else if (e instanceof HttpException) {
                    ApiException exception = ApiException.fromHttpException((HttpException) e);
                    // Uses the same 500–502 split as the other handlers. Below it, a 404 status or
                    // error code 50004 shows account_not_register, and any other HTTP failure
                    // shows the network message.
                    if (exception == null || !(exception.getHttpCode() == 500 || exception.getHttpCode() == 501 || exception.getHttpCode() == 502)) {
                        if (exception != null && exception.getHttpCode() == 404) {
                            RegisterActivity.this.showErrorDialog(R.string.account_not_register);
                        } else if (exception != null && exception.getErrorCode() == 50004) {
                            RegisterActivity.this.showErrorDialog(R.string.account_not_register);
                        } else {
                            RegisterActivity.this.showErrorDialog(R.string.toast_network_error);
                        }
                    } else {
                        RegisterActivity.this.showErrorDialog(R.string.disconnect_with_server_tip);
                    }
                } else if (e instanceof SSLHandshakeException) {
                    // Unlike the other handlers, this one gives an SSL handshake failure its own
                    // message.
                    RegisterActivity.this.showErrorDialog(R.string.error_ssl_handshake);
                } else {
                    RegisterActivity.this.showErrorDialog(R.string.toast_network_error);
                }
            }

            @Override
            public void onNext(Boolean registered) {
                if (registered.booleanValue()) {
                    RegisterActivity.this.showErrorDialog(R.string.message_error_account_already_exists);
                } else {
                    RegisterActivity.this.requestSmsCode(account);
                }
            }
        }));
    }

    private void sendVerifyCode(final String account) {
        // Checks network and number format locally before any request. A badly formed number is
        // reported with a toast rather than a dialog, and only a well-formed one reaches
        // checkAccountExists.
        if (!AppHelper.isNetworkConnected(this)) {
            showNoInternetDialog();
        } else if (TextUtils.isEmpty(account) || account.length() != 11 || !account.startsWith("1")) {
            // only 11-digit numbers starting with 1 are accepted
            showToastRes(R.string.message_wrong_phone);
        } else {
            checkAccountExists(account);
        }
    }

    /**
     * Enables the send-code button with the green selector when the untrimmed phone text is
     * non-empty, and disables it with the grey background when empty. Typing one digit enables it,
     * and deleting that digit disables it again.
     */
    class SendButtonWatcher implements TextWatcher {
        SendButtonWatcher() {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!editable.toString().isEmpty()) {
                RegisterActivity.this.phoneNotEmpty = true;
            } else {
                RegisterActivity.this.phoneNotEmpty = false;
            }
            if (!RegisterActivity.this.phoneNotEmpty) {
                RegisterActivity.this.buttonVerifyCode.setEnabled(false);
                RegisterActivity.this.buttonVerifyCode.setBackground(RegisterActivity.this.getResources().getDrawable(R.drawable.button_lostfocus_green_bg));
                return;
            }
            RegisterActivity.this.buttonVerifyCode.setEnabled(true);
            RegisterActivity.this.buttonVerifyCode.setBackground(RegisterActivity.this.getResources().getDrawable(R.drawable.button_selector_green));
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    }

    private void requestSmsCode(final String account) {
        // On success the button text changes, account and phone are stored in newUser and the
        // countdown starts. On failure the button is reset so the user can ask again.
        this.subscriptions.add(this.viewModel.sendVerifyCode(account).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                AnalyticsHelper.onEventWithParams(RegisterActivity.this, "user_request_register_sms", AnalyticsHelper.singleEntryMap("result", "false"));
                // The button is re-enabled before any error is shown, whichever error it is.
                RegisterActivity.this.resetVerifyButton();
                if (e instanceof SocketTimeoutException) {
                    RegisterActivity.this.showConnectTimeoutDialog();
                } else if (e instanceof HttpException) {
                    ApiException exception = ApiException.fromHttpException((HttpException) e);
                    if (exception != null && exception.getErrorCode() == 4000) {
                        RegisterActivity.this.showErrorDialog(R.string.message_wrong_phone);
                    } else if (exception != null && (exception.getHttpCode() == 502 || exception.getHttpCode() == 501 || exception.getHttpCode() == 500)) {
                        RegisterActivity.this.showErrorDialog(R.string.message_wrong_phone);
                    } else if (exception != null && exception.getErrorCode() == 50008) {
                        RegisterActivity.this.showErrorDialog(R.string.message_error_verify_code_request_failed);
                    } else if (exception != null && exception.getErrorCode() == 1300) {
                        RegisterActivity.this.showErrorDialog(R.string.message_error_verify_code_request_most);
                    } else {
                        RegisterActivity.this.showErrorDialog(R.string.message_error_verify_code_request_failed);
                    }
                } else {
                    RegisterActivity.this.showErrorDialog(R.string.toast_network_error);
                }
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                AnalyticsHelper.onEventWithParams(RegisterActivity.this, "user_request_register_sms", AnalyticsHelper.singleEntryMap("result", "true"));
                RegisterActivity.this.buttonVerifyCode.setText(R.string.button_get_verify_code_request_send);
                RegisterActivity.this.newUser.account = account;
                RegisterActivity.this.newUser.phone = account;
                RegisterActivity.this.startCountdown();
            }
        }));
    }

    private void createUser(final CreateUserMoshi user) {
        // Sends the filled newUser. On success it logs in with the account from the server's reply
        // and the password from the object that was sent.
        this.subscriptions.add(this.viewModel.registerUser(user).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserMoshi>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                RegisterActivity.this.progressDialog.dismiss();
                if (e instanceof SocketTimeoutException) {
                    RegisterActivity.this.showConnectTimeoutDialog();
                } else if (e instanceof HttpException) {
                    ApiException exception = ApiException.fromHttpException((HttpException) e);
                    // Within non-5xx failures, error code 2407 shows the account-exists message,
                    // 2401 the wrong-code message and 4000 the wrong-phone message. Anything else,
                    // including a null exception, shows message_register_error.
                    if (exception == null || !(exception.getHttpCode() == 500 || exception.getHttpCode() == 501 || exception.getHttpCode() == 502)) {
                        if (exception != null && exception.getErrorCode() == 2407) {
                            RegisterActivity.this.showErrorDialog(R.string.message_error_account_already_exists);
                        } else if (exception != null && exception.getErrorCode() == 2401) {
                            RegisterActivity.this.showErrorDialog(R.string.message_wrong_verify_code);
                        } else if (exception != null && exception.getErrorCode() == 4000) {
                            RegisterActivity.this.showErrorDialog(R.string.message_wrong_phone);
                        } else {
                            RegisterActivity.this.showErrorDialog(R.string.message_register_error);
                        }
                    } else {
                        RegisterActivity.this.showErrorDialog(R.string.disconnect_with_server_tip);
                    }
                } else {
                    RegisterActivity.this.showErrorDialog(R.string.toast_network_error);
                }
            }

            @Override
            public void onNext(UserMoshi data) {
                RegisterActivity.this.login(data.account, user.password);
            }
        }));
    }

    private void login(String account, String password) {
        // Only success matters here: the Retrofit value in onNext is ignored and
        // loginAfterRegister loads the user. No error codes are checked, so every non-5xx HTTP
        // failure shows the generic network message.
        this.subscriptions.add(this.viewModel.loginUser(account, password).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Retrofit>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                RegisterActivity.this.progressDialog.dismiss();
                if (e instanceof SocketTimeoutException) {
                    RegisterActivity.this.showConnectTimeoutDialog();
                } else if (e instanceof HttpException) {
                    ApiException exception = ApiException.fromHttpException((HttpException) e);
                    if (exception == null || !(exception.getHttpCode() == 500 || exception.getHttpCode() == 501 || exception.getHttpCode() == 502)) {
                        RegisterActivity.this.showErrorDialog(R.string.toast_network_error);
                    } else {
                        RegisterActivity.this.showErrorDialog(R.string.disconnect_with_server_tip);
                    }
                } else {
                    RegisterActivity.this.showErrorDialog(R.string.toast_network_error);
                }
            }

            @Override
            public void onNext(Retrofit data) {
                RegisterActivity.this.loginAfterRegister();
            }
        }));
    }

    /**
     * This is the last step. Every error except the 404 case, which offers logout, opens
     * LoginActivity and finishes this screen when its dialog is tapped.
     */
    private void loginAfterRegister() {
        // Loads the current user. The progress dialog is still up when this starts, and this
        // handler dismisses it on both success and failure.
        this.subscriptions.add(this.viewModel.loadCurrentUser().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserMoshi>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                RegisterActivity.this.progressDialog.dismiss();
                // The timeout, server and network error dialogs all share this one listener.
                DialogInterface.OnClickListener toLogin = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RegisterActivity.this.startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                        RegisterActivity.this.finish();
                    }
                };
                if (e instanceof SocketTimeoutException) {
                    RegisterActivity.this.showMessageDialog(R.string.connect_timeout, toLogin);
                } else if (e instanceof HttpException) {
                    ApiException exception = ((ApiException) null).fromHttpException((HttpException) e);
                    if (exception == null || !(exception.getHttpCode() == 500 || exception.getHttpCode() == 501 || exception.getHttpCode() == 502)) {
                        if (exception != null && exception.getHttpCode() == 404) {
                            // The 404 dialog dismisses itself and calls logout instead of opening
                            // the login screen.
                            RegisterActivity.this.showForbiddenDialog(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    RegisterActivity.this.logout();
                                }
                            });
                            return;
                        } else {
                            RegisterActivity.this.showMessageDialog(R.string.toast_network_error, toLogin);
                        }
                    } else {
                        RegisterActivity.this.showMessageDialog(R.string.disconnect_with_server_tip, toLogin);
                    }
                } else {
                    RegisterActivity.this.showMessageDialog(R.string.toast_network_error, toLogin);
                }
            }

            @Override
            public void onNext(UserMoshi data) {
                RegisterActivity.this.progressDialog.dismiss();
                // A missing preference counts as true, so the call runs unless the stored value is
                // false.
                if (PreferenceHelper.getBoolean(RegisterActivity.this, "isOpenMessageNotification", true)) {
                    ContextHelper.getInstance().onResume(RegisterActivity.this);
                }
                // Other activities are finished before CenterDeviceActivity starts with the
                // PROMPT_TIP extra, and this activity finishes after starting it.
                RegisterActivity.this.finishOtherActivities();
                Intent intent = new Intent(RegisterActivity.this, CenterDeviceActivity.class);
                intent.putExtra("PROMPT_TIP", "PROMPT_TIP");
                RegisterActivity.this.startActivity(intent);
                RegisterActivity.this.finish();
            }
        }));
    }

    private void resetVerifyButton() {
        // Restores the enabled state and the original text but leaves the background as it is.
        this.buttonVerifyCode.setEnabled(true);
        this.buttonVerifyCode.setText(R.string.sendverification);
    }

    // 60 s countdown on the verify button, ticking every second
    private void startCountdownTimer() {
        // Cancelling any earlier timer first means only one countdown writes to the button.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        this.countDownTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onFinish() {
                // At the end the button is enabled with its send text and green background, unlike
                // resetVerifyButton, which leaves the background unchanged.
                RegisterActivity.this.buttonVerifyCode.setEnabled(true);
                RegisterActivity.this.buttonVerifyCode.setText(R.string.sendverification);
                RegisterActivity.this.buttonVerifyCode.setBackground(RegisterActivity.this.getResources().getDrawable(R.drawable.button_selector_green));
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder, so with 42700 ms left the button shows 42.
                RegisterActivity.this.buttonVerifyCode.setText(String.valueOf(millisUntilFinished / 1000));
                // Every tick reapplies the disabled, grey state.
                RegisterActivity.this.buttonVerifyCode.setEnabled(false);
                RegisterActivity.this.buttonVerifyCode.setBackground(RegisterActivity.this.getResources().getDrawable(R.drawable.button_lostfocus_green_bg));
            }
        }.start();
    }

    private void startCountdown() {
        startCountdownTimer();
        // Disables the button at once, without waiting for the first tick.
        this.buttonVerifyCode.setEnabled(false);
    }
}
