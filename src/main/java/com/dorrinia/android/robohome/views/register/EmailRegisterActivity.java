/*
 * Drives email sign-up: the form is checked locally, then a lookup on the email decides whether to
 * create the account, and after creation a verify-email panel is laid over the form with a
 * 60-second resend timer. The panel's login button reruns the same lookup to either sign in with
 * the stored credentials or report that the email is not yet activated. createUserMoshi carries
 * the email and password between these steps, and the shared progressDialog is dismissed by
 * whichever step ends the chain. Every Rx subscription goes into subscriptions so onDestroy can
 * cancel pending callbacks, and results are observed on the main thread because the handlers touch
 * views and dialogs.
 */
package com.dorrinia.android.robohome.views.register;

import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.net.http.ApiException;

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

import retrofit2.HttpException;
import retrofit2.Retrofit;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import app.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * Implements the panel's callbacks so its buttons can rerun the lookup or request another
 * activation mail.
 */
public class EmailRegisterActivity extends BaseActivity implements EmailSendVerifyFragment.VerifyActionListener {
	@BindView(R.id.register_Email)
	EditText registerEmail;
	@BindView(R.id.register_password)
	EditText registerPassword;
	@BindView(R.id.register_showpwd_iv)
	ImageView registerShowpwdIv;
	@BindView(R.id.register_password_repeat)
	EditText registerPasswordRepeat;
	@BindView(R.id.register_showpwd_repeat_iv)
	ImageView registerShowpwdRepeatIv;
	@BindView(R.id.register_btn)
	Button registerBtn;
	@BindView(R.id.register_agree_checkbox)
	CheckBox registerAgreeCheckbox;
	@BindView(R.id.fragment_page)
	FrameLayout fragmentPage;
	@BindView(R.id.register_term)
	TextView registerTermTv;
	/**
	 * account and email are set on every register attempt, while password and nickName are filled
	 * only when the lookup returns 404, just before registerUser; onLoginClick later reads account
	 * and password back from it.
	 */
	private CreateUserMoshi createUserMoshi;

	private final CompositeSubscription subscriptions = new CompositeSubscription();
	/**
	 * Starts false, so the first tap on each eye icon reveals its field.
	 */
	private Boolean passwordVisible = false;
	private Boolean repeatPasswordVisible = false;
	/**
	 * Replaced on each startCountdown call; onDestroy cancels only the latest one.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * Set once by showVerifyFragment and never cleared, so the panel is added at most once; the
	 * timer callbacks touch it only when it is non-null.
	 */
	private EmailSendVerifyFragment verifyFragment;
	private RegisterViewModel viewModel;
	/**
	 * Created fresh in validateAndRegister when the local checks pass; the panel callbacks reshow
	 * this same instance.
	 */
	private ProgressDialog progressDialog;

	@OnClick(R.id.register_hasaccount)
	public void haveAccountOnClik() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);

		// Finishing removes the sign-up screen, so Back from login does not return here.
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_register);
		ButterKnife.bind(this);

		// A recreated activity gets the same model instance from ViewModelProviders, so the
		// context is attached again on every onCreate.
		this.viewModel = ViewModelProviders.of(this).get(RegisterViewModel.class);
		viewModel.attachContext(this);

		// Partner and OEM brands hide the terms link; the privacy link stays visible.
		if (BrandConfig.getInstance().isPartnerBrand() || BrandConfig.getInstance().isOemBrand()) {
			registerTermTv.setVisibility(View.GONE);
		}
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing avoids leaving a window tied to the destroyed activity, and unsubscribing
		// stops callbacks from touching destroyed views.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (subscriptions != null && !subscriptions.isUnsubscribed()) {
			subscriptions.unsubscribe();
		}
		// Stops onTick from updating the panel after the activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}


	@OnClick(R.id.register_privacy)
	public void privacyOnClick() {
		Intent intent = new Intent(this, UserTermActivity.class);
		// The extra 11 here, versus 10 from termOnclick, is the only difference between the two
		// links that open UserTermActivity.
		intent.putExtra("user_term_activity_type", 11);
		this.startActivity(intent);
	}

	@OnClick(R.id.register_btn)
	public void registerOnClick(View btn) {
		AppHelper.hideKeyboard(this, btn);
		// The agreement box gates everything: unchecked, no validation or network call happens.
		if (registerAgreeCheckbox.isChecked()) {
			validateAndRegister(registerEmail.getText().toString(), registerPassword.getText().toString(), registerPasswordRepeat.getText().toString());
		} else {
			showErrorDialog(R.string.message_user_term_required);
		}

	}


	@OnClick(R.id.register_relative)
	public void onRegisterClicked(View v) {
		// Tapping the background container only dismisses the keyboard.
		AppHelper.hideKeyboard(this,v);
	}

	@OnClick(R.id.register_showpwd_iv)
	public void showPwdOnclick() {
		passwordVisible = !passwordVisible;
		if (passwordVisible) {
			// Swapping the transformation method switches between plain and masked text;
			// setSelection with the text length keeps the cursor at the end afterwards.
			registerPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			registerShowpwdIv.setBackground(getResources().getDrawable(R.mipmap.pwd_see_highlight));
			registerPassword.setSelection(registerPassword.getText().length());
		} else {
			registerPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			registerShowpwdIv.setBackground(getResources().getDrawable(R.mipmap.pwd_see_normal));
			registerPassword.setSelection(registerPassword.getText().length());
		}
	}

	@OnClick(R.id.register_showpwd_repeat_iv)
	public void showPwdRepeatOnclick() {
		// Same toggle as showPwdOnclick, with its own flag so each icon tracks its own field.
		repeatPasswordVisible = !repeatPasswordVisible;
		if (repeatPasswordVisible) {
			registerPasswordRepeat.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			registerShowpwdRepeatIv.setBackground(getResources().getDrawable(R.mipmap.pwd_see_highlight));
			registerPasswordRepeat.setSelection(registerPasswordRepeat.getText().length());
		} else {
			registerPasswordRepeat.setTransformationMethod(PasswordTransformationMethod.getInstance());
			registerShowpwdRepeatIv.setBackground(getResources().getDrawable(R.mipmap.pwd_see_normal));
			registerPasswordRepeat.setSelection(registerPasswordRepeat.getText().length());
		}
	}

	@OnClick(R.id.register_term)
	public void termOnclick() {
		Intent intent = new Intent(this, UserTermActivity.class);
		intent.putExtra("user_term_activity_type", 10);
		this.startActivity(intent);
	}

	private void initViews() {
		// Both icons start on the normal image, matching the false visibility flags.
		registerShowpwdIv.setBackground(getResources().getDrawable(R.mipmap.pwd_see_normal));
		registerShowpwdRepeatIv.setBackground(getResources().getDrawable(R.mipmap.pwd_see_normal));

		createUserMoshi = new CreateUserMoshi();
	}

	/**
	 * Sends the accumulated request; it expects the progress dialog to be showing and password and
	 * nickName to have been set by the 404 branch of checkAccountExists.
	 */
	private void registerUser() {
		Subscription registerUserSubscription = viewModel.registerUser(createUserMoshi)
		        .observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<UserMoshi>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						progressDialog.dismiss();
						// Timeouts get their own dialog; HTTP 500, 501 and 502 read as server
						// unreachable, error code 2407 as account already exists, 4000 as a wrong
						// email, other HTTP failures as a generic register error, and anything
						// else as a network error.
						if (e instanceof SocketTimeoutException) {
							showConnectTimeoutDialog();
						} else if (e instanceof HttpException) {
							ApiException apiExp = ApiException.fromHttpException((HttpException) e);

							if (apiExp != null && (apiExp.getHttpCode() == 500 || apiExp.getHttpCode() == 501 || apiExp.getHttpCode() == 502)) {
								showErrorDialog(R.string.disconnect_with_server_tip);
							} else if (apiExp != null && apiExp.getErrorCode() == 2407) {
								showErrorDialog(R.string.message_error_account_already_exists);
							} else if (apiExp != null && apiExp.getErrorCode() == 4000) {
								showErrorDialog(R.string.message_wrong_email);
							} else {
								showErrorDialog(R.string.message_register_error);
							}
						} else {
							showErrorDialog(R.string.toast_network_error);
						}
					}

					@Override
					public void onNext(UserMoshi userMoshi) {
						// Success does not sign in: it shows the verify panel and starts the
						// resend countdown, and signing in waits for onLoginClick from the panel.
						progressDialog.dismiss();
						showVerifyFragment();
						startCountdown();
					}
				});

		this.subscriptions.add(registerUserSubscription);
	}


	private void validateAndRegister(String email, String pwd, String repeatPwd) {
		// account and email are stored before any check, so they hold the latest typed email even
		// when validation then fails.
		createUserMoshi.account = email;
		createUserMoshi.email = email;
		// With no network the method stops before any field check.
		if (!AppHelper.isNetworkConnected(this)) {
			showNoInternetDialog();
			return;
		}
		// Checks run in the order email, password length, match, and only the first failure is
		// reported; e.g. a 5-character password with a different repeat shows only the
		// wrong-password message.
		if (TextUtils.isEmpty(email) || !AppHelper.isEmail(email)) {
			showErrorDialog(R.string.message_wrong_email);
		} else if (TextUtils.isEmpty(pwd) || (pwd.length() < 6 || pwd.length() > 20)) {
			showErrorDialog(R.string.message_wrong_password);
		} else if (TextUtils.isEmpty(pwd) || !pwd.equals(repeatPwd)) {
			showErrorDialog(R.string.message_password_not_match);
		} else {
			// Non-cancelable, so the user cannot start a second request while this chain runs.
			progressDialog = new ProgressDialog(EmailRegisterActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.devicemessage_processing));
			progressDialog.setCancelable(false);
			progressDialog.show();
			AnalyticsHelper.onEvent(this, "user_click_email_register");
			// autoLogin false: here the lookup only blocks an already existing account before
			// registering.
			checkAccountExists(email, pwd, false);
		}
	}

	/**
	 * Called only from checkAccountExists when the lookup reports the account enabled and
	 * autoLogin is true; success moves on to loadUserInfo, which keeps the progress dialog up
	 * until it ends.
	 */
	private void autoLogin(String email, String pwd) {
		Subscription loginUserSubscription = viewModel.loginUser(email, pwd)
		        .observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Retrofit>() {
					           @Override
					           public void onCompleted() {

					           }

					           @Override
					           public void onError(Throwable e) {
						           // Any error ends the chain: timeouts get their own dialog, HTTP
						           // 500 to 502 show server unreachable, everything else a network
						           // error.
						           progressDialog.dismiss();
						           if (e instanceof SocketTimeoutException) {
							           showConnectTimeoutDialog();
						           } else if (e instanceof HttpException) {
									ApiException apiExp = ApiException.fromHttpException((HttpException) e);
								    if (apiExp != null && (apiExp.getHttpCode() == 500 || apiExp.getHttpCode() == 501 || apiExp.getHttpCode() == 502)) {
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
						           AnalyticsHelper.onEvent(EmailRegisterActivity.this, "user_click_pass_email_registration_and_autologin");
						           loadUserInfo();
					           }
				           }
				);

		subscriptions.add(loginUserSubscription);
	}

	/**
	 * Shared by sign-up (autoLogin false) and the panel's login button (autoLogin true); the
	 * lookup result picks the next step.
	 */
	private void checkAccountExists(final String email, final String pwd, final boolean autoLogin) {
		Subscription getUserIdSubscription = viewModel.isUserEnabled(email)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Boolean>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						Timber.d("getUserId failed ");
						if (e instanceof HttpException) {
							ApiException apiExp = ApiException.fromHttpException((HttpException) e);
							// A 404 from the lookup means the email is unknown, which is the only
							// path to creating the account; the dialog stays up here because
							// registerUser dismisses it.
							if (apiExp != null && apiExp.getHttpCode() == 404) {
								createUserMoshi.password = pwd;
						        createUserMoshi.nickName = email;
								registerUser();
							} else if (apiExp != null && (apiExp.getHttpCode() == 500 || apiExp.getHttpCode() == 502 || apiExp.getHttpCode() == 501)) {
								progressDialog.dismiss();
								showErrorDialog(R.string.disconnect_with_server_tip);
							} else {
								progressDialog.dismiss();
								showErrorDialog(R.string.toast_network_error);
							}
						} else if(e instanceof SSLHandshakeException) {
							progressDialog.dismiss();
							showErrorDialog(R.string.error_ssl_handshake);
						} else {
							progressDialog.dismiss();
							showErrorDialog(R.string.toast_network_error);
						}
					}

					@Override
					public void onNext(Boolean isRegistered) {
						Timber.d("getUserId success");
						if (isRegistered) {
							if (autoLogin) {
								// Reads credentials from createUserMoshi, so it relies on password
								// having been set by an earlier 404 branch in this activity
								// instance.
								autoLogin(createUserMoshi.account, createUserMoshi.password);
							} else {
								progressDialog.dismiss();
								showErrorDialog(R.string.message_error_account_already_exists);
							}
						} else {
							progressDialog.dismiss();
							if(autoLogin) {
								showErrorDialog(R.string.have_no_activate_email);
							} else {
								// Requests the activation mail for the stored account while the
								// dialog is shown; its button then leaves for the login screen.
								handleNoNetwork();
								showMessageDialog(R.string.email_register_and_no_activate, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										startActivity(new Intent(EmailRegisterActivity.this, LoginActivity.class));
										finish();
									}
								});
							}
						}
					}


				});

		subscriptions.add(getUserIdSubscription);
	}

	/**
	 * Asks the server to send the activation mail for createUserMoshi.account in the device
	 * language; success restarts the resend countdown, whose ticks do nothing while no panel
	 * exists.
	 */
	private void handleNoNetwork () {
		String langCode = AppHelper.getLanguageCode(this);
		Subscription requestActivationSubscription = viewModel.requestActivation(createUserMoshi.account, langCode)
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
							ApiException apiExp = ApiException.fromHttpException((HttpException) e);
							if (apiExp != null && (apiExp.getHttpCode() == 500 || apiExp.getHttpCode() == 501 || apiExp.getHttpCode() == 502)) {
								showErrorDialog(R.string.disconnect_with_server_tip);
							} else {
								showErrorDialog(R.string.toast_network_error);
							}
						} else {
							showErrorDialog(R.string.toast_network_error);
						}
					}

					@Override
					public void onNext(Boolean aBoolean) {
						progressDialog.dismiss();
						startCountdown();
					}
				});

		subscriptions.add(requestActivationSubscription);
	}

	/**
	 * Last step of auto-login: errors offer a route to the login screen, and a 404 for the current
	 * user shows the forbidden dialog and logs out.
	 */
	private void loadUserInfo() {
		Subscription loadCurrentUserSubscription = viewModel.loadCurrentUser()
		        .observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<UserMoshi>() {
					           @Override
					           public void onCompleted() {

					           }

					           @Override
					           public void onError(Throwable e) {
						           progressDialog.dismiss();
						           if (e instanceof SocketTimeoutException) {
							           showMessageDialog(R.string.connect_timeout, toLoginListener());
						           } else if (e instanceof HttpException) {
									ApiException apiExp = ApiException.fromHttpException((HttpException) e);
								if (apiExp != null && (apiExp.getHttpCode() == 500 || apiExp.getHttpCode() == 501 || apiExp.getHttpCode() == 502)) {
									showMessageDialog(R.string.disconnect_with_server_tip, toLoginListener());
								} else if (apiExp != null && apiExp.getHttpCode() == 404) {
									showForbiddenDialog(new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											logout();
										}
									});
								} else {
									showMessageDialog(R.string.toast_network_error, toLoginListener());
								}
							} else {
								showMessageDialog(R.string.toast_network_error, toLoginListener());
							}
					           }

					           @Override
					           public void onNext(UserMoshi userMoshi) {
						           progressDialog.dismiss();
						           //开启消息推送
						           if (PreferenceHelper.getBoolean(EmailRegisterActivity.this, "isOpenMessageNotification", true)) {
							           ContextHelper.getInstance().onResume(EmailRegisterActivity.this);
						           }
						           finishOtherActivities();

						           Intent intent = new Intent(EmailRegisterActivity.this, CenterDeviceActivity.class);
						           // CenterDeviceActivity receives the PROMPT_TIP extra, whose
						           // value is the same string as its key.
						           intent.putExtra("PROMPT_TIP", "PROMPT_TIP");
						           startActivity(intent);
						           EmailRegisterActivity.this.finish();
					           }
				           }
				);

		this.subscriptions.add(loadCurrentUserSubscription);

	}

	/**
	 * Shared by loadUserInfo's error dialogs: the button opens login and closes this screen.
	 */
	private DialogInterface.OnClickListener toLoginListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(EmailRegisterActivity.this, LoginActivity.class));
				finish();
			}
		};
	}

	private void startCountdown() {
		// Runs 60 s with 1 s ticks; each tick disables resend and appends the seconds left, e.g.
		// 42500 ms remaining shows "(42)" because integer division drops the fraction.
		countDownTimer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (verifyFragment != null) {
					String resend = getString(R.string.resend_email);
					String newStr = resend + "(" + millisUntilFinished / 1000 + ")";
					verifyFragment.resendBtn.setText(newStr);
					verifyFragment.resendBtn.setEnabled(false);
				}
			}

			@Override
			public void onFinish() {
				// The button is re-enabled and its plain label restored only when the full minute
				// has run.
				if (verifyFragment != null) {
					verifyFragment.resendBtn.setText(R.string.resend_email);
					verifyFragment.resendBtn.setEnabled(true);
				}
			}
		};

		countDownTimer.start();
	}

	private void showVerifyFragment() {
		// A second successful register returns early here, while its caller still starts a new
		// countdown.
		if (verifyFragment != null){
			return;
		}

		FragmentManager fragmentManage = this.getSupportFragmentManager();
		verifyFragment = new EmailSendVerifyFragment();
		verifyFragment.setActionListener(this);
		FragmentTransaction mTransaction = fragmentManage.beginTransaction();
		// The panel is added into fragment_page on top of the form.
		mTransaction.add(R.id.fragment_page, verifyFragment);
		mTransaction.commit();
		AppHelper.hideKeyboard(this, registerPasswordRepeat);
	}

	@Override
	public void onLoginClick() {
		// The panel only appears after a register attempt, which created progressDialog, so this
		// reshows that instance.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		// Rerunning the lookup with autoLogin true signs in once the account reports enabled.
		checkAccountExists(createUserMoshi.account, createUserMoshi.password, true);
	}

	@Override
	public void onResendClick() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		AnalyticsHelper.onEvent(this, "user_click_resend_verification_email_button");
		// The resend request runs asynchronously; the confirmation dialog appears right away, not
		// after the server replies.
		handleNoNetwork();
		showErrorDialog(R.string.email_register_resend_email);
	}
}
