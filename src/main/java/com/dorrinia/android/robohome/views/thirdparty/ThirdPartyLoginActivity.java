/*
 * Binds a third-party sign-in to a phone account by checking an SMS code, then opens the device
 * center. When the user leaves the verification field, checkPhoneExists asks whether the number is
 * registered; for a registered number it hides the password row and relabels the bind button. The
 * send-code button runs requestVerifyCode, then optionally handleNoNetwork, then sendSmsCode, and
 * on success a 60-second countdown starts. The bind button validates input and shows
 * progressDialog, then chains verifyPin, authorizeWeChatUser, fetchUserInfo and, when the view
 * model holds a bitmap, updateUser. Each later step dismisses that dialog when its chain ends.
 */
package com.dorrinia.android.robohome.views.thirdparty;

import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.views.register.UserTermActivity;
import com.dorrinia.android.robohome.R;

import app.net.http.ApiException;

import java.io.ByteArrayOutputStream;
import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Retrofit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class ThirdPartyLoginActivity extends BaseActivity {

    @BindView(R.id.thirdparty_logincontentlayout)
    RelativeLayout thirdparty_Login_relative;

    @BindView(R.id.thirdparty_phonenumber)
    EditText thirdpartylogin_phonenumber;
    @BindView(R.id.verifycodebutton)
    Button buttonVerifyCode;
    @BindView(R.id.thirdparty_verification)
    EditText thirdpartylogin_verification;

    /**
     * Row holding the password field; checkPhoneExists hides it for registered numbers, which also
     * makes bindOnClick skip the password check.
     */
    @BindView(R.id.thirdparty_login_pwd_relative)
    LinearLayout thirdparty_login_pwd_relative;
    @BindView(R.id.thirdparty_password)
    EditText thirdpartylogin_password;
    @BindView(R.id.thirdparty_showpwd_iv)
    ImageView thirdparty_showpwd_iv;
    @BindView(R.id.thirdparty_pwd_delete)
    ImageView thirdparty_pwd_delete;
    @BindView(R.id.thirdparty_phonenumber_delete)
    ImageView thirdparty_phonenumber_delete;

    /**
     * Divider shown and hidden together with the password row.
     */
    @BindView(R.id.pwd_line)
    View pwd_line;

    @BindView(R.id.thirdpartylogin_agree_checkbox)
    CheckBox thirdpartylogin_agree_checkbox;
    @BindView(R.id.thirdpartylogin_term)
    TextView thirdpartylogin_term;
    @BindView(R.id.thirdpartylogin_privacy)
    TextView thirdpartylogin_privacy;

    /**
     * Bind button; checkPhoneExists replaces its label depending on whether the number is
     * registered.
     */
    @BindView(R.id.thirdpartylogin_btn)
    Button thirdpartylogin_btn;
    /**
     * Tip text, set by brand in initViews and replaced in checkPhoneExists once registration is
     * known.
     */
    @BindView(R.id.bind_show_tips)
    TextView bind_show_tips;

    /**
     * Value of the "head_img_url" intent extra, passed to the view model as its QR url; stays null
     * when the extra is absent.
     */
    private String headImgUrl = null;
    /**
     * Flipped by showPwdOnClick; false matches the closed-eye icon set in initViews.
     */
    private Boolean pwdVisible = false;

    /**
     * Created anew for each bind attempt in bindOnClick; verifyPin, authorizeWeChatUser,
     * fetchUserInfo and updateUser dismiss it, because it cannot be cancelled by the user.
     */
    private ProgressDialog progressDialog = null;

    /**
     * At most one timer runs at a time: startVerifyCountdown cancels the old one before replacing
     * it, and onDestroy cancels the last one.
     */
    private CountDownTimer verifyCountDownTimer = null;

    private ThirdPartyLoginViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thirdparty);
        ButterKnife.bind(this);

        // The extra may be missing, leaving headImgUrl null, and that null is what reaches
        // setQrUrl.
        if (getIntent() != null) {
            headImgUrl = getIntent().getStringExtra("head_img_url");
        }

        // The view model receives the context and the QR url before any view handler can call into
        // it.
        viewModel = ViewModelProviders.of(this).get(ThirdPartyLoginViewModel.class);
        viewModel.setContext(this);
        viewModel.setQrUrl(headImgUrl);

        initViews();
    }

    @Override
    protected void onDestroy() {
        // A running CountDownTimer keeps posting ticks after the activity is gone; cancelling
        // stops onTick and onFinish from touching this activity's button.
        if (verifyCountDownTimer != null) {
            verifyCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    @OnClick(R.id.thirdpartylogin_term)
    public void termOnClick() {
        Intent intent = new Intent(ThirdPartyLoginActivity.this, UserTermActivity.class);
        // The extra value 10 here, against 11 in privacyOnClick, is the only difference between
        // the two links.
        intent.putExtra("user_term_activity_type", 10);
        startActivity(intent);
    }

    @OnClick(R.id.thirdpartylogin_privacy)
    public void privacyOnClick() {
        Intent intent = new Intent(ThirdPartyLoginActivity.this, UserTermActivity.class);
        intent.putExtra("user_term_activity_type", 11);
        startActivity(intent);
    }

    @OnClick(R.id.verifycodebutton)
    public void sendVerificationOnClick() {
        // Sends the raw field text; requestVerifyCode does the network and format checks.
        requestVerifyCode(thirdpartylogin_phonenumber.getText().toString());
    }

    @OnClick(R.id.thirdparty_phonenumber_delete)
    public void phoneDeleteOnClick() {
        thirdpartylogin_phonenumber.setText("");
        thirdparty_phonenumber_delete.setVisibility(View.GONE);
    }

    @OnClick(R.id.thirdparty_pwd_delete)
    public void deleteOnClick() {
        thirdpartylogin_password.setText("");
        thirdparty_pwd_delete.setVisibility(View.GONE);
    }

    @OnClick(R.id.thirdparty_showpwd_iv)
    public void showPwdOnClick() {
        // The assignment flips the flag first and the if tests the new value: false becomes true
        // and the password is shown in plain text.
        if (pwdVisible = !pwdVisible) {
            //显示密码
            thirdpartylogin_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            thirdparty_showpwd_iv.setBackground(getResources().getDrawable(R.mipmap.pwd_see_highlight));
            //切换后将EditText光标置于最后
            thirdpartylogin_password.setSelection(thirdpartylogin_password.getText().length());

        } else {
            //隐藏密码
            thirdpartylogin_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            thirdparty_showpwd_iv.setBackground(getResources().getDrawable(R.mipmap.pwd_see_normal));
            //切换后将EditText光标置于最后
            thirdpartylogin_password.setSelection(thirdpartylogin_password.getText().length());
        }
    }

    @OnFocusChange(R.id.thirdparty_phonenumber)
    public void phoneNumberOnFocus(View v, boolean hasFocus) {
        // Runs only when the field gains focus; losing focus leaves the delete icons as they are.
        if (hasFocus) {
            thirdpartylogin_phonenumber.setCursorVisible(true);

            String username = thirdpartylogin_phonenumber.getText().toString().trim();
            if (!username.equals("")) {
                // Display EditText delete button, when EditText is empty, not display
                thirdparty_phonenumber_delete.setVisibility(View.VISIBLE);
            }

            // Hides the other field's delete icon so at most the focused field shows one.
            thirdparty_pwd_delete.setVisibility(View.GONE);
        }
    }

    @OnFocusChange(R.id.thirdpartylogin_password)
    public void passwordOnFocus(View v, boolean hasFocus) {

        if (hasFocus) {
            thirdpartylogin_password.setCursorVisible(true);

            String pwd = thirdpartylogin_password.getText().toString().trim();
            if (!pwd.equals("")) {
                // Display EditText delete button, when EditText is empty, not display
                thirdparty_pwd_delete.setVisibility(View.VISIBLE);
            }

            thirdparty_phonenumber_delete.setVisibility(View.GONE);
        }
    }

    /**
     * Clicking an already focused field fires no focus change, so this handler repeats the focus
     * logic and also hides the icon when the field is empty.
     */
    @OnClick(R.id.thirdparty_phonenumber)
    public void phoneNumberOnClick() {
        thirdpartylogin_phonenumber.setCursorVisible(true);

        String username = thirdpartylogin_phonenumber.getText().toString().trim();
        if (!username.equals("")) {
            // Display EditText delete button, when EditText is empty, not display
            thirdparty_phonenumber_delete.setVisibility(View.VISIBLE);
        } else {
            thirdparty_phonenumber_delete.setVisibility(View.GONE);
        }

        thirdparty_pwd_delete.setVisibility(View.GONE);
    }

    @OnClick(R.id.thirdpartylogin_password)
    public void passwordOnClick() {
        thirdpartylogin_password.setCursorVisible(true);

        String pwd = thirdpartylogin_password.getText().toString().trim();
        if (!pwd.equals("")) {
            // Display EditText delete button, when EditText is empty, not display
            thirdparty_pwd_delete.setVisibility(View.VISIBLE);
        } else {
            thirdparty_pwd_delete.setVisibility(View.GONE);
        }

        thirdparty_phonenumber_delete.setVisibility(View.GONE);
    }

    @OnFocusChange(R.id.thirdparty_verification)
    public void verifyOnFocus(View v, boolean hasFocus) {
        // Fires on both gaining and losing focus; only an 11-character number starts the check,
        // and the leading "1" rule is not applied here.
        String phoneNumber = thirdpartylogin_phonenumber.getText().toString();
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11) {
            checkPhoneExists(phoneNumber);
        }
    }

    @OnClick(R.id.thirdpartylogin_btn)
    public void bindOnClick() {
        // Hides both delete icons first, so they are gone even when a check below fails.
        thirdparty_pwd_delete.setVisibility(View.GONE);
        thirdparty_phonenumber_delete.setVisibility(View.GONE);

        String phone = thirdpartylogin_phonenumber.getText().toString();
        String pin = thirdpartylogin_verification.getText().toString();

        // Checks run in a fixed order and stop at the first failure: network, phone, code,
        // password when visible, then terms.
        if (!AppHelper.isNetworkConnected(this)) {
            showNoInternetDialog();
            return;
        }

        // The phone must be exactly 11 characters and start with "1": "13800000000" passes, while
        // "23800000000" or a 10-character number shows the wrong-phone dialog.
        if (TextUtils.isEmpty(phone) || phone.length() != 11 || !phone.startsWith("1")) {
            showErrorDialog(R.string.message_wrong_phone);
            return;
        }

        if (TextUtils.isEmpty(pin)) {
            showErrorDialog(R.string.message_verificationcode_not_empty);
            return;
        }
        // isShown is false while checkPhoneExists has hidden the password row, so registered
        // numbers skip the password check.
        if (thirdpartylogin_password.isShown()) {
            String password = thirdpartylogin_password.getText().toString();
            // Accepts 6 to 20 characters inclusive: 5 characters fail and 20 pass.
            if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 20) {
                showErrorDialog(R.string.message_wrong_password);
                return;
            }
        }


        if (!thirdpartylogin_agree_checkbox.isChecked()) {
            showErrorDialog(R.string.message_user_term_required);
            return;
        }

        // Neither back nor outside touches can dismiss the spinner; it stays until a later step in
        // the bind chain dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.tip_loading));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        // verifyPin re-reads nothing; it gets the phone and code captured above, but later steps
        // read the fields again.
        verifyPin(phone, pin);
    }

    @OnClick(R.id.thirdparty_logincontentlayout)
    public void relativeOnClick(View view) {
        // Tapping the background clears both delete icons and cursors and hides the keyboard.
        thirdparty_pwd_delete.setVisibility(View.GONE);
        thirdparty_phonenumber_delete.setVisibility(View.GONE);

        thirdpartylogin_password.setCursorVisible(false);
        thirdpartylogin_phonenumber.setCursorVisible(false);

        AppHelper.hideKeyboard(this, view);
    }

    /**
     * Keeps the phone delete icon in step with the text: it is shown while non-empty and hidden
     * once empty.
     */
    private class PhoneTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s)) {
                thirdparty_phonenumber_delete.setVisibility(View.VISIBLE);
            } else {
                thirdparty_phonenumber_delete.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().isEmpty()) {
                thirdparty_phonenumber_delete.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same behaviour as PhoneTextWatcher, for the password field and its delete icon.
     */
    private class PasswordTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s)) {
                thirdparty_pwd_delete.setVisibility(View.VISIBLE);
            } else {
                thirdparty_pwd_delete.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().isEmpty()) {
                thirdparty_pwd_delete.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initViews() {
        // The same brand check picks the tip text in checkPhoneExists, which only changes it once
        // registration is known.
        if (BrandConfig.getInstance().isOemBrand()) {
            bind_show_tips.setText(R.string.bind_robocloud_wechat_lambot);
        } else {
            bind_show_tips.setText(R.string.bind_robocloud_wechat);
        }

        // The phone field offers a next action and the password field a done action on the soft
        // keyboard.
        thirdpartylogin_phonenumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        thirdpartylogin_phonenumber.setNextFocusForwardId(R.id.login_password);
        thirdpartylogin_password.setImeOptions(EditorInfo.IME_ACTION_DONE);
        thirdpartylogin_password.setNextFocusForwardId(R.id.login_btn);

        // Watchers are attached after ButterKnife.bind in onCreate, since the fields are null
        // before binding.
        thirdpartylogin_phonenumber.addTextChangedListener(new PhoneTextWatcher());
        thirdpartylogin_password.addTextChangedListener(new PasswordTextWatcher());

        // Starts with the closed-eye icon, matching pwdVisible being false.
        thirdparty_showpwd_iv.setBackground(getResources().getDrawable(R.mipmap.pwd_see_normal));
    }

    /**
     * Called from sendSmsCode's error path so the user can ask again; it restores the label and
     * enabled state, not the background.
     */
    private void resetVerifyButton() {
        buttonVerifyCode.setEnabled(true);
        buttonVerifyCode.setText(R.string.sendverification);
    }

    /**
     * The countdown's first tick replaces the button label with the remaining seconds; onTick also
     * keeps disabling the button every second.
     */
    private void lockVerifyButton() {
        startVerifyCountdown();
        buttonVerifyCode.setEnabled(false);
    }

    /**
     * On confirmation it finishes the other activities, opens LoginActivity and finishes this one,
     * so back cannot return to this screen.
     */
    private void showReLoginDialog() {
        showUnauthorizedDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishOtherActivities();
                startActivity(new Intent(ThirdPartyLoginActivity.this, LoginActivity.class));
                finish();
            }
        });
    }


    private void startVerifyCountdown() {
        // Cancelling first keeps two timers from writing to the same button.
        if (verifyCountDownTimer != null) {
            verifyCountDownTimer.cancel();
        }
        // Runs 60 seconds in 1-second ticks; onFinish re-enables the button and restores its label
        // and selector background.
        verifyCountDownTimer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Whole seconds are shown by integer division: 45300 ms left shows "45".
                buttonVerifyCode.setText(String.valueOf(millisUntilFinished / 1000));
                buttonVerifyCode.setEnabled(false);
                buttonVerifyCode.setBackground(getResources().getDrawable(R.drawable.button_lostfocus_green_bg));
            }

            public void onFinish() {
                buttonVerifyCode.setEnabled(true);
                buttonVerifyCode.setText(R.string.sendverification);
                buttonVerifyCode.setBackground(getResources().getDrawable(R.drawable.button_selector_green));
            }
        }.start();
    }


    private void checkPhoneExists(String phone) {

        // observeOn moves the callbacks to the main thread, since each one changes views.
        viewModel.isAccountRegistered(phone)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.d("check user exists failed");
                        // Only HTTP errors are sorted further; any other throwable shows the
                        // generic network error.
                        if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            ApiException exception = ApiException.fromHttpException(httpException);
                            // fromHttpException may give null; each branch checks for it, so a
                            // null result ends in the generic network error. Codes 401 and 50006
                            // lead to re-login.
                            if ((exception != null) && (exception.getErrorCode() == 401 || exception.getErrorCode() == 50006)) {
                                showReLoginDialog();
                            } else if ((exception != null) && exception.getHttpCode() == 404) {
                                showErrorDialog(R.string.account_not_register);
                            } else if ((exception != null) && (exception.getErrorCode() == 50004)) {
                                showErrorDialog(R.string.account_not_register);
                            } else if (exception != null && (exception.getHttpCode() == 500 || exception.getHttpCode() == 502 || exception.getHttpCode() == 501)) {
                                showErrorDialog(R.string.disconnect_with_server_tip);
                            } else {
                                showErrorDialog(R.string.toast_network_error);
                            }
                        } else {
                            showErrorDialog(R.string.toast_network_error);
                        }
                    }

                    @Override
                    public void onNext(Boolean exists) {
                        Timber.d("check user exists succss");
                        // A registered number needs no password, so the row and line are hidden;
                        // an unregistered one shows them and gets the new-user tip and button
                        // label.
                        if (exists) {
                            pwd_line.setVisibility(View.GONE);
                            thirdparty_login_pwd_relative.setVisibility(View.GONE);
                            if (BrandConfig.getInstance().isOemBrand()) {
                                bind_show_tips.setText(getResources().getString(R.string.bind_robocloud_wechat_lambot));
                            } else {
                                bind_show_tips.setText(getResources().getString(R.string.bind_robocloud_wechat));
                            }

                            thirdpartylogin_btn.setText(getResources().getString(R.string.phone_has_register));
                        } else {
                            thirdparty_login_pwd_relative.setVisibility(View.VISIBLE);
                            pwd_line.setVisibility(View.VISIBLE);
                            if (BrandConfig.getInstance().isOemBrand()) {
                                bind_show_tips.setText(getResources().getString(R.string.newuser_bindrobocloud_wechat_lambot));
                            } else {
                                bind_show_tips.setText(getResources().getString(R.string.newuser_bindrobocloud_wechat));
                            }
                            thirdpartylogin_btn.setText(getResources().getString(R.string.phone_has_not_register));
                        }
                    }
                });
    }

    /**
     * Same network check and phone rules as bindOnClick, but a bad number gives a toast rather
     * than a dialog.
     */
    private void requestVerifyCode(String phone) { // 输入的手机号码

        if (!AppHelper.isNetworkConnected(ThirdPartyLoginActivity.this)) {
            // network not connect
            showNoInternetDialog();
            return;
        }

        if (!TextUtils.isEmpty(phone) && (phone.length() == 11) && phone.startsWith("1")) {
            // Uses checkAccount, not the isAccountRegistered call that checkPhoneExists uses; the
            // result decides which number gets the code.
            viewModel.checkAccount(phone)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.d("chckUserExists failed");
                            // A timeout is tested before HttpException and gets its own dialog;
                            // the HTTP mapping below matches checkPhoneExists.
                            if (e instanceof SocketTimeoutException) {
                                showConnectTimeoutDialog();
                            } else if (e instanceof HttpException) {
                                HttpException httpException = (HttpException) e;
                                ApiException exception = ApiException.fromHttpException(httpException);
                                if ((exception != null) && (exception.getErrorCode() == 50006 || exception.getErrorCode() == 401)) {
                                    showReLoginDialog();
                                } else if ((exception != null) && exception.getHttpCode() == 404) {
                                    showErrorDialog(R.string.account_not_register);
                                } else if ((exception != null) && (exception.getErrorCode() == 50004)) {
                                    showErrorDialog(R.string.account_not_register);
                                } else if (exception != null && (exception.getHttpCode() == 500 || exception.getHttpCode() == 502 || exception.getHttpCode() == 501)) {
                                    showErrorDialog(R.string.disconnect_with_server_tip);
                                } else {
                                    showErrorDialog(R.string.toast_network_error);
                                }
                            } else {
                                showErrorDialog(R.string.toast_network_error);
                            }
                        }

                        @Override
                        public void onNext(Boolean exists) {
                            Timber.d("chckUserExists success");
                            // A registered number goes through handleNoNetwork, which sends the
                            // code to the phone stored on the account; otherwise the code goes to
                            // the typed number.
                            if (exists) {
                                handleNoNetwork();
                            } else {
                                // Reads the field again at callback time, so an edit made during
                                // the request changes the target number.
                                sendSmsCode(thirdpartylogin_phonenumber.getText().toString());
                            }
                        }
                    });
        } else {
            showToastRes(R.string.message_wrong_phone);
        }
    }

    // Looks up the account for the entered number and sends the code to the account's phone
    private void handleNoNetwork() {
        // Looks up the user by the text in the field at call time.
        viewModel.fetchUser(thirdpartylogin_phonenumber.getText().toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserMoshi>() {
                    @Override
                    public void onCompleted() {
                        // Do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.d("getUserId failed ");

                        if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            ApiException exception = ApiException.fromHttpException(httpException);
                            // Error code 1400 shows the invalid-user-id dialog; 401 and 50006 lead
                            // to re-login; HTTP 5xx shows the server tip.
                            if ((exception != null) && (exception.getErrorCode() == 1400)) {
                                showErrorDialog(R.string.invalide_user_id);
                            } else if ((exception != null) && (exception.getErrorCode() == 401 || exception.getErrorCode() == 50006)) {
                                showReLoginDialog();
                            } else if (exception != null && (exception.getHttpCode() == 500 || exception.getHttpCode() == 502 || exception.getHttpCode() == 501)) {
                                showErrorDialog(R.string.disconnect_with_server_tip);
                            } else {
                                showErrorDialog(R.string.toast_network_error);
                            }
                        } else {
                            showErrorDialog(R.string.toast_network_error);
                        }
                    }

                    @Override
                    public void onNext(UserMoshi userMoshi) {
                        Timber.d("getUserId success");
                        // The code is sent to the phone from the server's user record, not to the
                        // typed text.
                        sendSmsCode(userMoshi.phone);
                    }
                });
    }

    private void sendSmsCode(String phone) { // 发送短信验证码

        // Shared by requestVerifyCode and handleNoNetwork; only success starts the countdown.
        viewModel.sendSmsCode(phone)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.d("send sms failed");
                        // The analytics event is sent with result "false" on every failure and is
                        // not sent on success.
                        AnalyticsHelper.onEventWithParams(ThirdPartyLoginActivity.this, "user_request_wechat_login_sms", AnalyticsHelper.singleEntryMap("result", "false"));

                        // The button is reset before the error dialog so a new request is possible
                        // after dismissing it.
                        resetVerifyButton();

                        if (e instanceof SocketTimeoutException) {
                            showConnectTimeoutDialog();
                        } else if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;

                            ApiException exception = ApiException.fromHttpException(httpException);
                            // HTTP 5xx is tested before the 401 and 50006 codes, so a server error
                            // with one of those codes shows the server tip, not re-login.
                            if ((exception != null) && (exception.getHttpCode() == 502 || exception.getHttpCode() == 501 || exception.getHttpCode() == 500)) {
                                showErrorDialog(R.string.disconnect_with_server_tip);
                            } else if ((exception != null) && (exception.getErrorCode() == 401 || exception.getErrorCode() == 50006)) {
                                showReLoginDialog();
                            } else if ((exception != null) && (exception.getErrorCode() == 1300)) {
                                showErrorDialog(R.string.message_error_verify_code_request_most);
                            } else if ((exception != null) && (exception.getErrorCode() == 4000)) {
                                showErrorDialog(R.string.message_wrong_phone);
                            } else {
                                showErrorDialog(R.string.message_error_verify_code_request_failed);
                            }
                        } else {
                            showErrorDialog(R.string.message_error_verify_code_request_failed);
                        }
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        Timber.d("send sms success");
                        // This label shows only until the countdown's first tick replaces it with
                        // seconds.
                        buttonVerifyCode.setText(R.string.button_get_verify_code_request_send);
                        lockVerifyButton();
                    }
                });
    }

    private void verifyPin(String phone, String pin) {
        // First network step of the bind chain; the progress dialog from bindOnClick is already
        // showing.
        viewModel.verifySmsCode(phone, pin)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                        // Do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.d("check pin failed");

                        // Every failure dismisses the spinner before showing its dialog; this
                        // chain stops here, so nothing is bound.
                        progressDialog.dismiss();
                        AnalyticsHelper.onEventWithParams(ThirdPartyLoginActivity.this, "user_pass_wechat_login_sms_verify", AnalyticsHelper.singleEntryMap("result", "false"));

                        if (e instanceof SocketTimeoutException) {
                            showConnectTimeoutDialog();
                        } else if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            ApiException exception = ApiException.fromHttpException(httpException);
                            // HTTP 404 and error code 2401 both show the wrong-code dialog; 4000
                            // shows the wrong-phone dialog.
                            if ((exception != null) && (exception.getHttpCode() == 404)) {
                                showErrorDialog(R.string.message_wrong_verify_code);
                            } else if ((exception != null) && (exception.getErrorCode() == 4000)) {
                                showErrorDialog(R.string.message_wrong_phone);
                            } else if ((exception != null) && (exception.getErrorCode() == 2401)) {
                                showErrorDialog(R.string.message_wrong_verify_code);
                            } else {
                                showErrorDialog(R.string.message_error_request_fail);
                            }
                        } else {
                            showErrorDialog(R.string.message_error_request_fail);
                        }

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        Timber.d("check pin success");

                        // The dialog stays up; authorizeWeChatUser continues the chain.
                        authorizeWeChatUser();
                    }
                });
    }

    private void authorizeWeChatUser() {
        // Reads the code, password and phone from the fields again; when the password row was
        // hidden, whatever text it still holds is sent.
        viewModel.bindWeChatAccount("", thirdpartylogin_verification.getText().toString(), thirdpartylogin_password.getText().toString(), thirdpartylogin_phonenumber.getText().toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Retrofit>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.d("authorizeWeChatUser failed");
                        progressDialog.dismiss();

                        if (e instanceof SocketTimeoutException) {
                            showConnectTimeoutDialog();
                        } else if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            ApiException exception = ApiException.fromHttpException(httpException);
                            if ((exception != null) && (exception.getErrorCode() == 401 || exception.getErrorCode() == 50006)) {
                                showReLoginDialog();
                            } else if ((exception != null) && (exception.getErrorCode() == 50005)) {
                                showErrorDialog(R.string.message_login_error);
                            } else if ((exception != null) && (exception.getHttpCode() == 500 || exception.getHttpCode() == 502 || exception.getHttpCode() == 501)) {
                                showErrorDialog(R.string.disconnect_with_server_tip);
                            } else {
                                showErrorDialog(R.string.toast_network_error);
                            }
                        } else {
                            showErrorDialog(R.string.toast_network_error);
                        }
                    }

                    @Override
                    public void onNext(Retrofit retrofit) {
                        Timber.d("authorizeWeChatUser success");
                        // The Retrofit value is not used; success only moves on to loading the
                        // current user.
                        fetchUserInfo();
                    }
                });
    }

    private void fetchUserInfo() {
        // Last step for users without a QR bitmap; with one, it hands off to updateUser.
        viewModel.loadCurrentUser()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserMoshi>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.d("get User Id failed");
                        progressDialog.dismiss();
                        // On failure it opens LoginActivity without finishing the other
                        // activities, unlike the re-login dialog.
                        startActivity(new Intent(ThirdPartyLoginActivity.this, LoginActivity.class));
                        finish();
                    }

                    @Override
                    public void onNext(UserMoshi userMoshi) {
                        Timber.d("get User Id success");
                        // The bitmap comes from the view model, which received the head image url
                        // in onCreate; null skips the profile update.
                        if (viewModel.getQrBitmap() != null) {

                            try {
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                // PNG is lossless and ignores the quality value; NO_WRAP keeps the
                                // Base64 text free of line breaks.
                                viewModel.getQrBitmap().compress(Bitmap.CompressFormat.PNG, 100, bos);
                                String icon = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
                                userMoshi.icon = icon;
                            } catch (Exception e) {
                                // On an encoding failure the spinner is dismissed and the user
                                // stays here with no message.
                                progressDialog.dismiss();
                                return;
                            }

                            updateUser(userMoshi);
                        } else {
                            progressDialog.dismiss();
                            // Finishing other activities before starting CenterDeviceActivity
                            // means back does not return to the login screens.
                            finishOtherActivities();
                            startActivity(new Intent(ThirdPartyLoginActivity.this, CenterDeviceActivity.class));
                            finish();
                        }
                    }
                });
    }

    private void updateUser(UserMoshi userMoshi) {
        // Runs its own network check because it follows several network steps; no network shows
        // the dialog and stops.
        if (!AppHelper.isNetworkConnected(ThirdPartyLoginActivity.this)) {
            // network not connect
            showNoInternetDialog();
            progressDialog.dismiss();
            return;
        }
        // Without a stored user id the spinner is dismissed and nothing else happens: no message
        // and no navigation.
        String userId = AccountSession.getInstance().getUserId();
        if (userId == null) {
            progressDialog.dismiss();
            return;
        }

        // Sends the user record with the new Base64 icon; the returned record is not used.
        viewModel.loginWithUser(userId, userMoshi)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserMoshi>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.d("update user failed");

                        progressDialog.dismiss();

                        if (e instanceof SocketTimeoutException) {
                            showConnectTimeoutDialog();
                        } else if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            ApiException exception = ApiException.fromHttpException(httpException);
                            // Same re-login and 5xx mapping as authorizeWeChatUser; anything else
                            // shows the generic network error.
                            if ((exception != null) && (exception.getErrorCode() == 401 || exception.getErrorCode() == 50006)) {
                                showReLoginDialog();
                            } else if ((exception != null) && (exception.getHttpCode() == 500 || exception.getHttpCode() == 501 || exception.getHttpCode() == 502)) {
                                showErrorDialog(R.string.disconnect_with_server_tip);
                            } else {
                                showErrorDialog(R.string.toast_network_error);
                            }
                        } else {
                            showErrorDialog(R.string.toast_network_error);
                        }
                    }

                    @Override
                    public void onNext(UserMoshi userMoshi) {
                        Timber.d("update user success");

                        progressDialog.dismiss();
                        finishOtherActivities();
                        Intent intent = new Intent(ThirdPartyLoginActivity.this, CenterDeviceActivity.class);
                        // Only this path adds the PROMPT_TIP extra; the no-bitmap path in
                        // fetchUserInfo opens CenterDeviceActivity without it.
                        intent.putExtra("PROMPT_TIP", "PROMPT_TIP");
                        startActivity(intent);
                        finish();
                    }
                });
    }
}
