/*
 * Shows the branded splash screen, decides whether the user goes to the device centre or to login,
 * and can hold that decision back while an optional ad plays. onCreate styles the splash from
 * BrandConfig flags and then calls handleNoNetwork, which refreshes credentials when a refresh
 * token exists and hands over to checkUserSession to load the user. Each outcome calls one of four
 * navigate methods. These share deferNavigation and pendingJump: while an ad is on screen they
 * store themselves as pendingJump instead of starting an activity, and the ad countdown, the skip
 * text or an ad tap later clears the flag and replays that action. Every navigation passes
 * JUMP_AD_LINK, which is true only for an ad tap, and finishes this activity.
 */
package com.dorrinia.android.robohome.views.launch;

import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.net.http.ApiException;
import app.subscriptions.CompositeSubscription;

import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.manager.AdConfigManager;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.DisplayUtils;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.R;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;
import retrofit2.Retrofit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LaunchActivity extends BaseActivity {

    @BindView(R.id.launch_font)
    ImageView launchFont;

    @BindView(R.id.launch_copyright)
    TextView launchCopyRight;

    @BindView(R.id.launch_relative)
    RelativeLayout launchRelative;

    @BindView(R.id.banggood_logo)
    ImageView bangGoodLogo;

    @BindView(R.id.logo_linear)
    LinearLayout logoLinear;

    @BindView(R.id.image_ad)
    ImageView imageAd;

    @BindView(R.id.text_skip_ad)
    TextView textSkipAd;

    @BindView(R.id.linear_opove)
    LinearLayout linearOpove;

    @BindView(R.id.linear_bebot)
    LinearLayout linearBebot;
    /**
     * Obtained in onCreate before handleNoNetwork runs, because both network paths call into it.
     */
    private LaunchViewModel mViewModel;
    /**
     * Holds the network and 3-second timer subscriptions, so onDestroy can cancel them and a late
     * result cannot start a screen from a destroyed activity.
     */
    private final CompositeSubscription subscriptions15 = new CompositeSubscription();


    /**
     * Opens the device centre and finishes this activity. While an ad defers navigation, it
     * instead stores a JumpAction that repeats this same call later. A later deferred call
     * replaces the stored one, so only the newest decision runs. The boolean given when the action
     * is replayed, not the one passed now, reaches the intent.
     */
    private void navigateToDevices(boolean jumpAdLink) {
        if (deferNavigation) {
            pendingJump = new JumpAction() {
                @Override
                public void onJump(boolean jumpAdLink) {
                    navigateToDevices(jumpAdLink);
                }
            };
            return;
        }
        Intent intent = new Intent(this, CenterDeviceActivity.class);
        intent.putExtra("JUMP_AD_LINK", jumpAdLink);
        startActivity(intent);
        // finish takes the splash off the back stack, so Back from the next screen does not return
        // here.
        finish();
    }

    /**
     * Follows the same deferral rule as navigateToDevices but targets LoginActivity. It is also
     * the fallback when there is no token, or when the ad ends with nothing stored.
     */
    private void navigateToLogin(boolean jumpAdLink) {
        if (deferNavigation) {
            pendingJump = new JumpAction() {
                @Override
                public void onJump(boolean jumpAdLink) {
                    navigateToLogin(jumpAdLink);
                }
            };
            return;
        }
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("JUMP_AD_LINK", jumpAdLink);
        startActivity(intent);
        finish();
    }

    /**
     * Starts the launch decision. With a refresh token it refreshes the cloud credential and, in
     * most outcomes, lets checkUserSession decide. Without a token it waits 3 seconds and goes to
     * login, which keeps the splash visible for a fixed time.
     */
    private void handleNoNetwork() {

        final String refreshToken = AccountSession.getInstance().getRefreshToken();
        if (refreshToken != null) {
            // observeOn the main thread, so that getString and the navigate calls in the callbacks
            // run on the UI thread.
            subscriptions15.add(mViewModel.connectServer(refreshToken)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<Retrofit>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // This stays empty only when e is null; in that case login
                                    // opens with an empty error tip.
                                    String message = "";
                                    if (e != null) {
                                        // A timeout, a 500, 501 or 502 response, or any non-HTTP
                                        // error does not end the flow here: checkUserSession tries
                                        // the user request and makes the final choice. Only the
                                        // remaining HTTP errors go to login from this method.
                                        if (e instanceof SocketTimeoutException) {
                                            checkUserSession();
                                            return;
                                        } else if (e instanceof HttpException) {
                                            HttpException httpException = (HttpException) e;
                                            ApiException apiException = ApiException
                                                    .fromHttpException(httpException);
                                            if (apiException != null) {
                                                // The HTTP status is checked before the API error
                                                // code, so a 502 response goes on to
                                                // checkUserSession whatever its error code is.
                                                int httpStatusCode = apiException.getHttpCode();
                                                if (httpStatusCode == 500 || httpStatusCode == 502 ||
                                                        httpStatusCode == 501) {
                                                    checkUserSession();
                                                    return;
                                                }
                                            }
                                            // Error code 401 or 50006 gives the unauthorized tip.
                                            // Any other HTTP failure, including one whose
                                            // ApiException is null, gives the generic network tip.
                                            if (apiException != null && (apiException.getErrorCode() == 401 ||
                                                    apiException.getErrorCode() == 50006)) {
                                                message = getString(R.string.unauthorized_failed);
                                            } else {
                                                message = getString(R.string.toast_network_error);
                                            }
                                        } else {
                                            checkUserSession();
                                            return;
                                        }
                                    }
                                    navigateToLoginWithError(message, false);
                                }


                                @Override
                                public void onNext(Retrofit retrofit) {
                                    // A successful refresh goes straight on to loading the user.
                                    checkUserSession();
                                }
                            }));
        } else {
            // No token: after 3 seconds on the computation scheduler, switched to the main thread,
            // go to login. An error from the timer ends the same way.
            subscriptions15.add(Observable.timer(3, TimeUnit.SECONDS, Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long result) {
                                    navigateToLogin(false);
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    navigateToLogin(false);
                                }
                            })

            );

        }
    }

    /**
     * Loads the current user and picks the next screen from the result. A success or a 500–502
     * status leads to the device centre, a timeout or a non-HTTP error does too (with a tip for
     * the failures), authorization and other HTTP failures lead to login, and a 404 shows a
     * dialog. Without a refresh token it goes straight to login.
     */
    private void checkUserSession() {
        if (AccountSession.getInstance().getRefreshToken() != null) {
            subscriptions15.add(mViewModel.fetchUser()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<UserMoshi>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    String message = "";
                                    if (e != null) {
                                        // Unlike in handleNoNetwork, a timeout ends the flow here.
                                        // The device centre opens with the connect-timeout tip, so
                                        // a slow network still reaches the devices screen.
                                        if (e instanceof SocketTimeoutException) {
                                            message = getString(R.string.connect_timeout);
                                            navigateToDevicesWithError(message, false);
                                            return;
                                        } else if (e instanceof HttpException) {
                                            HttpException httpException = (HttpException) e;
                                            ApiException apiException = ApiException
                                                    .fromHttpException(httpException);
                                            if (apiException != null) {
                                                int httpStatusCode = apiException.getHttpCode();
                                                // Statuses 500, 501 and 502 also open the device
                                                // centre, here with the server-disconnect tip.
                                                if (httpStatusCode == 500 || httpStatusCode == 502 ||
                                                        httpStatusCode == 501) {
                                                    message = getResources().getString(R.string.disconnect_with_server_tip);
                                                    navigateToDevicesWithError(message, false);
                                                    return;
                                                }
                                            }
                                            if (apiException != null && (apiException.getErrorCode() == 401 ||
                                                    apiException.getErrorCode() == 50006)) {
                                                message = getString(R.string.unauthorized_failed);
                                            } else if (apiException != null && apiException.getHttpCode() == 404) {
                                                showForbiddenDialog(new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        logout();
                                                    }
                                                });
                                                return;
                                            } else {
                                                message = getString(R.string.toast_network_error);
                                            }
                                        } else {
                                            // Any error that is not an HTTP error or a timeout
                                            // opens the device centre with the no-internet tip.
                                            message = getString(R.string.no_internet);
                                            navigateToDevicesWithError(message, false);
                                            return;
                                        }
                                    }
                                    // Reached for error code 401 or 50006, for other HTTP errors,
                                    // and for a null throwable; the tip is empty only in the null
                                    // case.
                                    navigateToLoginWithError(message, false);
                                }


                                @Override
                                public void onNext(UserMoshi userMoshi) {
                                    // The view model has already stored the user in its map step
                                    // before onNext arrives, so the device centre opens without a
                                    // tip.
                                    navigateToDevices(false);
                                }
                            }));
        } else {
            navigateToLogin(false);
        }
    }

    /**
     * Sets up the splash and starts the network flow last, once the views, the view model and its
     * context exist. That order matters because fetchUser's mapping reads the context.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is requested before setContentView, so the layout is laid out without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launch);
        // Binding has to happen before any view field below is used.
        ButterKnife.bind(this);
        // Only one splash style applies. The BrandConfig checks run in this order and the first
        // true one wins. The default shows logoLinear and hides the three brand-specific
        // containers.
        if (BrandConfig.getInstance().isBareSplash()) {
            launchCopyRight.setVisibility(View.GONE);
            linearOpove.setVisibility(View.GONE);
            linearBebot.setVisibility(View.GONE);
            launchFont.setVisibility(View.GONE);
            logoLinear.setVisibility(View.GONE);
            bangGoodLogo.setVisibility(View.GONE);
        } else if (BrandConfig.getInstance().isBannerSplash()) {
            launchCopyRight.setVisibility(View.GONE);
            launchFont.setVisibility(View.GONE);
            logoLinear.setVisibility(View.GONE);
            linearOpove.setVisibility(View.GONE);
            linearBebot.setVisibility(View.GONE);
            bangGoodLogo.setVisibility(View.VISIBLE);
            // This image is built in code and added last, so it draws above the earlier children
            // of launchRelative.
            ImageView backgroundImage = new ImageView(this);
            // A full-width image at the bottom, lifted 30 dp.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, DisplayUtils.dpToPx(30));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            backgroundImage.setLayoutParams(layoutParams);
            backgroundImage.setImageResource(R.mipmap.launcher_bottom);
            launchRelative.addView(backgroundImage);
        } else if (BrandConfig.getInstance().isWhiteSplash()) {
            logoLinear.setVisibility(View.GONE);
            bangGoodLogo.setVisibility(View.GONE);
            launchFont.setVisibility(View.GONE);
            launchRelative.setBackgroundColor(getResources().getColor(R.color.white));
            linearOpove.setVisibility(View.VISIBLE);
            linearBebot.setVisibility(View.GONE);
        } else if (BrandConfig.getInstance().isImageSplash()) {
            logoLinear.setVisibility(View.GONE);
            bangGoodLogo.setVisibility(View.GONE);
            launchFont.setVisibility(View.GONE);
            linearOpove.setVisibility(View.GONE);
            launchRelative.setBackgroundResource(R.mipmap.bebot_splash_background);
            linearBebot.setVisibility(View.VISIBLE);
        } else {
            linearOpove.setVisibility(View.GONE);
            logoLinear.setVisibility(View.VISIBLE);
            bangGoodLogo.setVisibility(View.GONE);
            linearBebot.setVisibility(View.GONE);
        }
        mViewModel = ViewModelProviders.of(this).get(LaunchViewModel.class);
        // The view model needs this context before fetchUser runs, because its map step reads the
        // notification preference with it.
        mViewModel.setContext(this);
        // The slogan image is chosen by locale: a Chinese locale gets the _cn bitmap and every
        // other locale gets the _en one. It is decoded even for styles that hide launchFont.
        if (AppHelper.isChineseLocale(this)) {
            launchFont.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                                                   R.mipmap.mapping_the_world_cn));
        } else {
            launchFont.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                                                   R.mipmap.mapping_the_world_en));
        }
        mViewModel.initDevices();
        // A second BrandConfig chain, where again the first match wins. The light, white and image
        // variants also set a text colour, white, gray and white respectively.
        if (BrandConfig.getInstance().hasOwnCopyright()) {
            launchCopyRight.setText(getResources().getString(R.string.lambot_launch_copyright));
        } else if (BrandConfig.getInstance().hasLightCopyright()) {
            launchCopyRight.setText(getResources().getString(R.string.jxlambot_launch_copyright));
            launchCopyRight.setTextColor(Color.WHITE);
        } else if (BrandConfig.getInstance().isWhiteSplash()) {
            launchCopyRight.setText(getResources().getString(R.string.opove_launch_copyright));
            launchCopyRight.setTextColor(Color.GRAY);
        } else if (BrandConfig.getInstance().isImageSplash()) {
            launchCopyRight.setText(getResources().getString(R.string.bebot_launch_copyright));
            launchCopyRight.setTextColor(Color.WHITE);
        } else {
            launchCopyRight.setText(getResources().getString(R.string.launch_copyright));
        }
        // Called last, so every view and mViewModel are ready when results arrive.
        handleNoNetwork();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a late network result or the 3-second timer from starting another
        // screen after this one is gone.
        if (!subscriptions15.isUnsubscribed()) {
            subscriptions15.unsubscribe();
        }
    }

    /**
     * Tapping the ad ends the deferral and runs the stored jump with true, so the next screen
     * receives JUMP_AD_LINK true. With nothing stored it falls back to login.
     */
    @OnClick(R.id.image_ad)
    public void onImageAdClicked() {
        // The flag must be cleared before the replay: the replayed navigate call checks it and
        // would otherwise store itself again instead of starting the activity.
        deferNavigation = false;
        if (pendingJump != null) {
            pendingJump.onJump(true);
        } else {
            navigateToLogin(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the newest one rather than the
        // one that created the activity.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 广告显示期间推迟跳转，跳转动作保存在pendingJump中
    private boolean deferNavigation = false;
    /**
     * Holds the latest deferred navigation, replayed once deferNavigation is cleared. onStart sets
     * it to a login jump when an ad is shown and nothing is stored yet.
     */
    private JumpAction pendingJump;
    /**
     * Created only when the ad countdown starts and null until then, which is why onStop checks
     * it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Created during construction on the main thread, so the delayed countdown start also runs
     * there. onStop clears its queue.
     */
    private final Handler adHandler = new Handler();

    /**
     * When AdConfigManager has a bitmap, this shows it and defers navigation. The ad fades in from
     * 1000 ms to 1500 ms, and at 1500 ms a 5-second countdown starts. Without a tap, the stored
     * jump runs about 6.5 s after onStart. With no bitmap, nothing is deferred and navigation
     * happens as soon as results arrive.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Bitmap adBitmap = AdConfigManager.getInstance().getAdBitmap();
        if (adBitmap != null) {
            deferNavigation = true;
            // Keeps a jump that is already stored, so an onStart that runs again after onStop does
            // not discard a network decision made in between. Otherwise login becomes the default
            // target.
            if (pendingJump == null) {
                pendingJump = new JumpAction() {
                    @Override
                    public void onJump(boolean jumpAdLink) {
                        navigateToLogin(jumpAdLink);
                    }
                };
            }
            imageAd.setImageBitmap(adBitmap);
            // Alpha is reset to 0 before the view is shown, so the ad appears only through the
            // fade.
            imageAd.setAlpha(0f);
            imageAd.setVisibility(View.VISIBLE);
            imageAd.animate()
                    .alpha(1.0f)
                    .setStartDelay(1000)
                    .setDuration(500)
                    .start();
            adHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The counter shows 5 at once, before the timer's first tick.
                    textSkipAd.setText(String.valueOf(5));
                    textSkipAd.setVisibility(View.VISIBLE);
                    countDownTimer = new CountDownTimer(5000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // The remaining time is divided as an integer, so 4999 ms shows 4 and
                            // 999 ms shows 0.
                            textSkipAd.setText(String.valueOf(millisUntilFinished / 1000));
                        }

                        @Override
                        public void onFinish() {
                            // When the countdown ends, the stored jump runs with false because the
                            // ad was not opened.
                            deferNavigation = false;
                            if (pendingJump != null) {
                                pendingJump.onJump(false);
                            } else {
                                navigateToLogin(false);
                            }
                        }
                    };
                    countDownTimer.start();
                }
            }, 1500);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes a pending countdown start and cancels a running countdown, so no navigation
        // fires while the activity is stopped. deferNavigation stays set, and if the ad bitmap is
        // still available the next onStart runs the ad sequence again.
        adHandler.removeCallbacksAndMessages(null);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @OnClick(R.id.text_skip_ad)
    public void onTextSkipAdClicked() {
        // Skipping works like the countdown ending: the flag is cleared and the stored jump runs
        // with false.
        deferNavigation = false;
        if (pendingJump != null) {
            pendingJump.onJump(false);
        } else {
            navigateToLogin(false);
        }
    }

    /**
     * Represents one deferred navigation; the flag it receives becomes the JUMP_AD_LINK extra.
     */
    private interface JumpAction {
        void onJump(boolean fromAd);
    }

    /**
     * 带错误提示跳转到登录页
     *
     * @param errorMessage 错误提示
     * @param fromAd       是否从广告页跳转
     */
    private void navigateToLoginWithError(final String errorMessage, boolean fromAd) {
        // errorMessage is final so the stored action can capture it. The replayed call keeps that
        // tip and takes the ad flag from the replay.
        if (deferNavigation) {
            pendingJump = new JumpAction() {
                @Override
                public void onJump(boolean fromAd) {
                    navigateToLoginWithError(errorMessage, fromAd);
                }
            };
            return;
        }
        Intent intent = new Intent(LaunchActivity.this, LoginActivity.class);
        intent.putExtra("errorTip", errorMessage);
        intent.putExtra("JUMP_AD_LINK", fromAd);
        startActivity(intent);
        finish();
    }

    /**
     * 带错误提示跳转到设备页
     *
     * @param errorMessage 错误提示
     * @param fromAd       是否从广告页跳转
     */
    private void navigateToDevicesWithError(final String errorMessage, boolean fromAd) {
        // Uses the same deferral and capture as navigateToLoginWithError, but ends in
        // CenterDeviceActivity with the errorTip extra.
        if (deferNavigation) {
            pendingJump = new JumpAction() {
                @Override
                public void onJump(boolean fromAd) {
                    navigateToDevicesWithError(errorMessage, fromAd);
                }
            };
            return;
        }
        Intent intent = new Intent(LaunchActivity.this, CenterDeviceActivity.class);
        intent.putExtra("errorTip", errorMessage);
        intent.putExtra("JUMP_AD_LINK", fromAd);
        startActivity(intent);
        finish();
    }
}
