/*
 * Receives the result callback from the WeChat SDK and turns a successful authorization into an
 * app login. onCreate hands the launching intent to the SDK, which calls back into onResp. A type
 * 1 response with errCode 0 sends its code to loginWithBindAccount. The cloud client's
 * bind-account info then decides between opening ThirdPartyLoginActivity and saving the refresh
 * token and calling fetchCurrentUser. That call's success saves the user and moves on to
 * CenterDeviceActivity. A failed or cancelled authorization records an analytics result of false
 * and finishes the activity.
 */
package com.dorrinia.android.robohome.wxapi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.cloud.CloudClient;

import app.net.http.ApiException;

import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;
import com.dorrinia.android.robohome.manager.ContextHelper;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.account.LoginSessionManager;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.PreferenceHelper;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.thirdparty.ThirdPartyLoginActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dorrinia.android.robohome.R;

import java.net.SocketTimeoutException;

import retrofit2.HttpException;
import retrofit2.Retrofit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Loads the signed-in user's profile after a token login. Results are observed on the main
     * thread, so the dialogs and the activity start in these callbacks run on the UI thread.
     */
    private void fetchCurrentUser() {
        CloudClient.getInstance().getCurrentUser().observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserMoshi>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable th) {
                // A timeout and every other error each get a dialog; for an HTTP 404 the dialog
                // logs out when clicked.
                if (th instanceof SocketTimeoutException) {
                    WXEntryActivity.this.showConnectTimeoutDialog();
                } else if (th instanceof HttpException) {
                    ApiException from = ApiException.fromHttpException((HttpException) th);
                    // A null ApiException falls through to the generic error dialog, as does any
                    // status other than 404.
                    if (from != null && from.getHttpCode() == 404) {
                        WXEntryActivity.this.showForbiddenDialog(new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                WXEntryActivity.this.logout();
                            }
                        });
                    } else {
                        WXEntryActivity.this.showErrorDialog(R.string.unauthorized_failed);
                    }
                } else {
                    WXEntryActivity.this.showErrorDialog(R.string.unauthorized_failed);
                }
            }

            @Override
            public void onNext(UserMoshi userMoshi) {
                // The profile is saved first, so the id read back from AccountSession for the
                // login call comes after saving; the phone number becomes the retained account.
                AccountSession.getInstance().saveUser(userMoshi);
                AccountSession.getInstance().saveAccountRetain(userMoshi.phone);
                LoginSessionManager.login(WXEntryActivity.this.getApplicationContext(), AccountSession.getInstance().getUserId());
                // The notification preference defaults to true, so for a user who never set it,
                // ContextHelper is resumed here.
                if (PreferenceHelper.getBoolean(WXEntryActivity.this, "isOpenMessageNotification", true)) {
                    ContextHelper.getInstance().onResume(WXEntryActivity.this);
                }
                WXEntryActivity.this.openDeviceCenter();
            }
        });
    }

    /**
     * Finishing after the start takes this callback activity off the back stack.
     */
    private void openDeviceCenter() {
        startActivity(new Intent(this, CenterDeviceActivity.class));
        finish();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The SDK reads the intent that launched this activity and dispatches it to onReq or
        // onResp on this handler.
        WXAPIFactory.createWXAPI(this, "NONE", true).handleIntent(getIntent(), this);
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    public void onReq(BaseReq baseReq) {
    }

    public void onResp(BaseResp baseResp) {
        // Types 0 and 2 only close the activity; any type other than 0, 1 or 2 matches no branch
        // and nothing happens.
        if (baseResp.getType() == 0) {
            finish();
        } else if (baseResp.getType() == 1) {
            // Only errCode 0 goes on to login; -4, -2 and every other nonzero code each record
            // result false and finish.
            int i = baseResp.errCode;
            if (i != -4) {
                if (i != -2) {
                    if (i != 0) {
                        AnalyticsHelper.onEventWithParams(this, "user_wechat_login_result", AnalyticsHelper.singleEntryMap("result", "false"));
                        finish();
                        return;
                    }
                    // The response is cast to SendAuth.Resp and its code is passed to
                    // loginWithBindAccount. The true analytics result is recorded before the
                    // network call, so it reflects authorization, not the login.
                    final String str = ((SendAuth.Resp) baseResp).code;
                    AnalyticsHelper.onEventWithParams(this, "user_wechat_login_result", AnalyticsHelper.singleEntryMap("result", "true"));
                    CloudClient.getInstance().loginWithBindAccount(str).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Retrofit>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable th) {
                            // Any bind-login failure just closes the activity, with no dialog.
                            WXEntryActivity.this.finish();
                        }

                        @Override
                        public void onNext(Retrofit retrofit) {
                            // The retained account is cleared on every successful bind call,
                            // before either branch runs.
                            AccountSession.getInstance().clearAccountRetain();
                            // A non-null nickname is checked first and wins over an access token;
                            // the head image URL is passed on to ThirdPartyLoginActivity.
                            if (CloudClient.getInstance().getBindAccountInfo().nickname != null) {
                                AnalyticsHelper.onEventWithParams(WXEntryActivity.this, "user_login_by_wechat", AnalyticsHelper.singleEntryMap("result", "bind"));
                                Intent intent = new Intent(WXEntryActivity.this, ThirdPartyLoginActivity.class);
                                intent.putExtra("head_img_url", CloudClient.getInstance().getBindAccountInfo().head_img_url);
                                WXEntryActivity.this.startActivity(intent);
                                WXEntryActivity.this.finish();
                            } else if (CloudClient.getInstance().getBindAccountInfo().accessToken != null) {
                                AnalyticsHelper.onEventWithParams(WXEntryActivity.this, "user_login_by_wechat", AnalyticsHelper.singleEntryMap("result", "login"));
                                AccountSession.getInstance().saveRefreshToken(CloudClient.getInstance().getRefreshMoshi().refreshToken);
                                WXEntryActivity.this.fetchCurrentUser();
                            }
                        }
                    });
                } else {
                    AnalyticsHelper.onEventWithParams(this, "user_wechat_login_result", AnalyticsHelper.singleEntryMap("result", "false"));
                    finish();
                }
            } else {
                AnalyticsHelper.onEventWithParams(this, "user_wechat_login_result", AnalyticsHelper.singleEntryMap("result", "false"));
                finish();
            }
        } else if (baseResp.getType() == 2) {
            finish();
        }
    }
}
