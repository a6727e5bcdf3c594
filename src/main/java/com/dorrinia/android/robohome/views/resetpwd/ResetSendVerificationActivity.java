/*
 * Runs the forgot-password screen. The Send button checks the typed account and asks
 * ResetPwdViewModel whether it is registered. It then either requests a reset email, which ends in
 * logout and a return to login, or requests an SMS code and opens ResetPasswordFragment. That
 * fragment calls back into submit, which checks the new password and pin, verifies the code, and
 * then posts the password under the userId saved during the registration check. Every request is
 * an Rx subscription held in one CompositeSubscription and observed on the main thread, and one
 * ProgressDialog stays up across each chain until a final success or any error dismisses it.
 */
package com.dorrinia.android.robohome.views.resetpwd;

import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.net.http.ApiException;
import app.subscriptions.CompositeSubscription;

import com.dorrinia.android.cloudservice.moshi.resetpwd.ResetPasswordMoshi;
import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.R;

import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Acts as the fragment's callback, so previous() and submit() are entered from
 * ResetPasswordFragment and not from this layout.
 */
public class ResetSendVerificationActivity extends BaseActivity implements ResetPasswordFragment.ResetPasswordCallback {
    /**
     * Holds every request this screen starts; onDestroy unsubscribes it so late results no longer
     * reach the views.
     */
    private final CompositeSubscription subscriptions20 = new CompositeSubscription();
    @BindView(R.id.reset_verifybtn)
    Button buttonSend;

    @BindView(R.id.reset_account)
    EditText inputAccount;
    @BindView(R.id.send_vertifation_linear)
    RelativeLayout send_vertifation_linear;
    @BindView(R.id.common_title_back)
    ImageView common_title_back;
    @BindView(R.id.common_title_name)
    TextView common_title_name;

    /**
     * Replaced by a new dialog on each valid send and reused by submit; it is null until the first
     * valid send.
     */
    private ProgressDialog progressDialog;
    private ResetPasswordFragment resetPasswordFragment;
    private FragmentManager fragmentManager;
    /**
     * Runs only after a successful SMS request and is cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;
    private ResetPwdViewModel viewModel;

    /**
     * Account passed to code verification in submit. It is seeded from the session in
     * handleNoNetwork and overwritten with the typed text on each valid send, even if the
     * registration check then fails.
     */
    private String accountText;
    /**
     * Set from the view model after a successful registration check and later passed to
     * submitNewPassword, so that check must finish before a password can be submitted.
     */
    private String userId;

    /**
     * Closes the whole activity without calling super, so back never pops the fragment entry; only
     * previous() does that.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @OnClick(R.id.common_title_back)
    public void backOnClick(){
        finish();
    }

    /**
     * An account the view model rejects gets a dialog and no request. A valid one gets a
     * non-cancelable spinner, is stored as accountText, and starts the registration check, which
     * goes on into the email or SMS request.
     */
    private void checkAccountAndSend(String account) {
        boolean isValidAccount = viewModel.isValidAccount(account);
        if(!isValidAccount) {
            showErrorDialog(R.string.invalidate_account);
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.devicemessage_processing));
        progressDialog.setCancelable(false);
        progressDialog.show();

        accountText = account;

        checkAccountRegistered(account);
    }



    private void checkAccountRegistered(final String account) {
        subscriptions20.add(viewModel.checkUserExists(account)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure ends the chain here, so the spinner is dismissed before a
                        // dialog is picked.
                        progressDialog.dismiss();

                        if (e instanceof SocketTimeoutException) {
                            showConnectTimeoutDialog();
                        } else if (e instanceof HttpException) {
                            // fromHttpException can return null, so each branch checks for it and
                            // null falls through to the generic network error. For example, HTTP
                            // 500, 501 or 502 shows the server tip, HTTP 404 or error code 50004
                            // shows account-not-registered, and anything else shows the network
                            // error.
                            ApiException exception = ApiException.fromHttpException((HttpException) e);
                            if(exception != null && (exception.getHttpCode() == 502 || exception.getHttpCode() == 501 || exception.getHttpCode() == 500)) {
                                showErrorDialog(R.string.disconnect_with_server_tip);
                            } else if(exception != null && exception.getHttpCode() == 404) {
                                showErrorDialog(R.string.account_not_register);
                            } else if(exception != null && exception.getErrorCode() == 50004) {
                                showErrorDialog(R.string.account_not_register);
                            }else {
                                showErrorDialog(R.string.toast_network_error);
                            }
                        } else {
                            showErrorDialog(R.string.toast_network_error);
                        }
                    }

                    @Override
                    public void onNext(Boolean isExist) {
                        // Read before branching so the later password submit can address this
                        // user; it is read even when the result says the account does not exist.
                        userId = viewModel.getUserId();

                        // A value that passes isValidPhone goes to sendResetEmail and anything
                        // else goes to sendResetSms. The spinner stays up because each of those
                        // requests dismisses it itself.
                        if(isExist) {
                            // Use email to send email
                            if(viewModel.isValidPhone(account)) {
                                AnalyticsHelper.onEvent(ResetSendVerificationActivity.this, "user_use_email_to_reset_password");
                                sendResetEmail(account);
                            } else {
                                sendResetSms(account);
                                // Use registered phone to request reset password
                            }
                        } else {
                            progressDialog.dismiss();
                            showErrorDialog(R.string.account_not_register);
                        }
                    }
        }));
    }

    private void sendResetEmail(String account) {

        String language = AppHelper.getLanguageCode(this);
        // Falls back to en under the first brand check, or under the second brand check when the
        // device language is neither en nor cs; for example, de under the second brand becomes en.
        if(BrandConfig.getInstance().isBanggood() || (BrandConfig.getInstance().isTesla() && !(language.equals("en") || language.equals("cs")))) {
            language = "en";
        }
        subscriptions20.add(viewModel.requestPasswordReset(account, language)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();

                        if(e instanceof SocketTimeoutException){
                            showConnectTimeoutDialog();
                        }else if (e instanceof HttpException) {
                            ApiException exception = ApiException.fromHttpException((HttpException) e);
                            // Only 500, 501 and 502 get the server tip here; every other HTTP
                            // failure, and any non-timeout failure, shows the generic network
                            // error.
                            if(exception != null && (exception.getHttpCode() == 500 || exception.getHttpCode() == 501 || exception.getHttpCode() == 502)){
                                showErrorDialog(R.string.disconnect_with_server_tip);
                            }else {
                                showErrorDialog(R.string.toast_network_error);
                            }
                        } else {
                            showErrorDialog(R.string.toast_network_error);
                        }
                    }

                    @Override
                    public void onNext(Boolean user) {
                        progressDialog.dismiss();
                        // Confirming the message clears the session and restarts at LoginActivity.
                        showMessageDialog(R.string.send_email_reset_pwd, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logoutAndGoToLogin();
                            }
                        });
                }
        }));
    }

    private void sendResetSms(String account) {
        subscriptions20.add(viewModel.requestResetCode(account)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        // The failed-request event is logged before the error is classified, so it
                        // is recorded for every failure type.
                        AnalyticsHelper.onEventWithParams(ResetSendVerificationActivity.this, "user_request_change_password_sms", AnalyticsHelper.singleEntryMap("result", "false"));

                        if(e instanceof SocketTimeoutException){
                            showConnectTimeoutDialog();
                        }else if (e instanceof HttpException) {
                            ApiException exception = ApiException.fromHttpException((HttpException) e);
                            // Order matters: a 5xx status wins over any error code. After that,
                            // code 1300 and code 4000 each have their own dialog, and every other
                            // HTTP failure shows request-failed.
                            if(exception !=null && (exception.getHttpCode() ==502||exception.getHttpCode()==500||exception.getHttpCode()==501)){
                                showErrorDialog(R.string.disconnect_with_server_tip);
                            }else if(exception != null && exception.getErrorCode() == 1300){
                                showErrorDialog(R.string.message_error_verify_code_request_most);
                            }else if(exception != null && exception.getErrorCode() == 4000){
                                showErrorDialog(R.string.message_wrong_phone);
                            }  else {
                                showErrorDialog(R.string.message_error_verify_code_request_failed);
                            }
                        } else {
                            showErrorDialog(R.string.toast_network_error);
                        }
                    }

                    @Override
                    public void onNext(ResponseBody user) {
                        progressDialog.dismiss();
                        // The countdown starts before the fragment is shown, so the Send button
                        // stays disabled for 60 s even if the user goes back to it.
                        startResendCountdown();

                        showResetPasswordFragment();
                    }
        }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_send_verification);
        ButterKnife.bind(this);

        // The ViewModel instance comes from ViewModelProviders and survives configuration changes;
        // the activity is handed to it as context.
        viewModel = ViewModelProviders.of(this).get(ResetPwdViewModel.class);
        viewModel.setContext(this);

        fragmentManager = getSupportFragmentManager();

        // Fills in the account field and the title before any user input.
        handleNoNetwork();

    }

    /**
     * Pre-fills the account field from the current session, trying getPhone before getEmail. With
     * both empty the field stays blank and accountText stays null until a send.
     */
    public void handleNoNetwork(){
        // Plain text with the email variation, so both phone numbers and email addresses can be
        // typed.
        inputAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        if (!TextUtils.isEmpty(AccountSession.getInstance().getPhone())){
            inputAccount.setText(AccountSession.getInstance().getPhone());
            accountText = AccountSession.getInstance().getPhone();
            // Moves the cursor to the end of the pre-filled text.
            inputAccount.setSelection(inputAccount.getText().length());
        }else if (!TextUtils.isEmpty(AccountSession.getInstance().getEmail())){
            inputAccount.setText(AccountSession.getInstance().getEmail());
            accountText = AccountSession.getInstance().getEmail();
            inputAccount.setSelection(inputAccount.getText().length());
        }

        common_title_name.setText(getResources().getString(R.string.resetPwd));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (subscriptions20 != null && !subscriptions20.isUnsubscribed()) {
            subscriptions20.unsubscribe();
        }

        // Cancelling keeps onTick and onFinish from touching buttonSend after the activity is
        // destroyed.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * The session is cleared first. Then finishOtherActivities runs, LoginActivity starts, and
     * this activity finishes, so no signed-in screen is left behind.
     */
    private void logoutAndGoToLogin() {
        AccountSession.getInstance().clearSession();

        finishOtherActivities();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * First stage of the submit chain. It verifies the pin for the account, and only on success
     * builds the reset body from the password and pin and hands it to submitNewPassword with the
     * stored userId. The spinner from submit stays up across both requests.
     */
    private void resetPasswordWithPin(final String account, final String password, final String pin) {
        subscriptions20.add(viewModel.verifyResetCode(account, pin)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                               @Override
                               public void onCompleted() {

                               }

                               @Override
                               public void onError(Throwable e) {
                                   progressDialog.dismiss();
                                   AnalyticsHelper.onEventWithParams(ResetSendVerificationActivity.this, "user_pass_password_sms_verify", AnalyticsHelper.singleEntryMap("result", "false"));

                                   if(e instanceof SocketTimeoutException){
                                       showConnectTimeoutDialog();
                                   }else if (e instanceof HttpException) {
                                       // Here error codes are checked before 5xx statuses. A
                                       // response with code 2401 shows wrong-code even if its
                                       // status is 500; 4000 shows wrong-phone, and 404 or any
                                       // other non-5xx HTTP failure also shows wrong-code.
                                       ApiException exception = ApiException.fromHttpException((HttpException) e);
                                       if(exception != null && exception.getErrorCode() == 4000){
                                           showErrorDialog(R.string.message_wrong_phone);
                                       }  else if(exception != null && exception.getErrorCode() == 2401){
                                           showErrorDialog(R.string.message_wrong_verify_code);
                                       }  else if(exception != null && exception.getHttpCode() == 404){
                                           showErrorDialog(R.string.message_wrong_verify_code);
                                       } else if(exception != null && (exception.getHttpCode() == 500 || exception.getHttpCode() == 502 || exception.getHttpCode() == 501)){
                                           showErrorDialog(R.string.disconnect_with_server_tip);
                                       } else {
                                           showErrorDialog(R.string.message_wrong_verify_code);
                                       }
                                   } else {
                                       showErrorDialog(R.string.toast_network_error);
                                   }
                               }

                               @Override
                               public void onNext(ResponseBody user) {
                                   // The pin goes into the reset body as well, so the second
                                   // request carries the same code that was just verified.
                                   ResetPasswordMoshi request = new ResetPasswordMoshi();
                                   request.password = password;
                                   request.pin = pin;

                                   submitNewPassword(userId, request);
                               }
                           }));
    }

    /**
     * The userId parameter shadows the field; the caller passes the value saved during the
     * registration check.
     */
    private void submitNewPassword(final String userId, ResetPasswordMoshi request) {
        subscriptions20.add(viewModel.resetPassword(userId, request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserMoshi>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        if(e instanceof SocketTimeoutException){
                            showConnectTimeoutDialog();
                        }else if (e instanceof HttpException) {
                            ApiException exception = ApiException.fromHttpException((HttpException) e);
                            // 5xx statuses get the server tip, error code 2401 gets the
                            // reset-specific message, and any other HTTP failure shows
                            // request-failed.
                            if(exception != null && (exception.getHttpCode()== 500 || exception.getHttpCode()== 501 ||  exception.getHttpCode()== 502)){
                                showErrorDialog(R.string.disconnect_with_server_tip);
                            } else if(exception != null && exception.getErrorCode() == 2401){
                                showErrorDialog(R.string.message_error_reset_password);
                            } else {
                                showErrorDialog(R.string.message_error_request_fail);
                            }
                        } else {
                            showErrorDialog(R.string.toast_network_error);
                        }
                    }

                    @Override
                    public void onNext(UserMoshi user) {
                        progressDialog.dismiss();
                        // After a successful reset, confirming the dialog logs out and opens
                        // login, the same way the email path ends.
                        showMessageDialog(R.string.message_reset_password_done, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logoutAndGoToLogin();
                            }
                        });
                    }
              }));

    }

    /**
     * Locks the Send button for 60 s with a one-second tick. The label shows whole seconds by
     * integer division, so 42 750 ms left reads as "(42)". onFinish restores the plain label and
     * enables the button again.
     */
    private void startResendCountdown() {
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String countDown = getString(R.string.sendverification) + "(" + millisUntilFinished / 1000 + ")";

                buttonSend.setText(countDown);
                // Disabling the button on every tick keeps it locked for the whole countdown.
                buttonSend.setEnabled(false);
            }

            @Override
            public void onFinish() {
                buttonSend.setText(R.string.sendverification);
                buttonSend.setEnabled(true);
            }
        }.start();
    }

    @Override
    public void previous() {
        // Removes the fragment's back-stack entry and shows the account form again.
        fragmentManager.popBackStack();
    }

    /**
     * The checks run in order: network, password length 6 to 20 inclusive, match with the
     * confirmation, then a non-empty pin; the first failure shows one dialog and stops. For
     * example, a 5-character password is refused even when both entries match.
     */
    @Override
    public void submit(String password, String verification, String pin) {

        if(!AppHelper.isNetworkConnected(ResetSendVerificationActivity.this)) {
            showNoInternetDialog();

            return;
        }

        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 20) {
            showErrorDialog(R.string.message_wrong_password);
            return;
        }

        if (!password.equals(verification)) {
            showErrorDialog(R.string.message_password_not_match);
            return;
        }

        if (TextUtils.isEmpty(pin)) {
            showErrorDialog(R.string.input_verification);
            return;
        }

        // Reshows the spinner left from the SMS send. If no dialog was ever created, the request
        // still runs without one.
        if(progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        // accountText is the account from the last send, not whatever the field holds now.
        resetPasswordWithPin(accountText, password, pin);
    }

    /**
     * Reads the field at click time; with no connection nothing is checked or sent.
     */
    @OnClick(R.id.reset_verifybtn)
    public void resetSendVertification(){
        if (AppHelper.isNetworkConnected(this)) {
            String account = inputAccount.getText().toString();
            checkAccountAndSend(account);
        }else {
            showNoInternetDialog();
        }
    }

    public void showResetPasswordFragment() {
        // The fragment and its callback are created once and reused on later calls.
        if(resetPasswordFragment == null) {
            resetPasswordFragment = new ResetPasswordFragment();
            resetPasswordFragment.setCallback(this);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_page, resetPasswordFragment);
        // Each call adds the fragment and pushes a back-stack entry under its TAG, so previous()
        // can pop it.
        transaction.addToBackStack(ResetPasswordFragment.TAG);
        transaction.commit();

        // Hides the keyboard left open by the account field, which stays under the fragment.
        AppHelper.hideKeyboard(this, inputAccount);
    }

    /**
     * Tapping the background layout hides the keyboard for whichever view was tapped.
     */
    @OnClick(R.id.send_vertifation_linear)
    public void sendVertificationLinearOnClick(View view){
        AppHelper.hideKeyboard(this, view);
    }

}
