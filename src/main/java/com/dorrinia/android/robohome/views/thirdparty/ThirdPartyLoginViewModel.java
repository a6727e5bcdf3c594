/*
 * Backs a login flow that links a WeChat identity to a phone account. It wraps CloudClient calls
 * as Rx Observables and adds side effects in their map steps: analytics events, saving users and
 * tokens to AccountSession, and starting a login session. checkAccount and isAccountRegistered
 * judge the response the same way, but on a 404 checkAccount also starts loading the QR image when
 * qrUrl is set. The field weChatUser is shared state: fetchUser or bindWeChatAccount fills it, and
 * loadCurrentUser reads it. The analytics steps use the context passed to setContext, and the
 * loaded QR bitmap decides whether loadCurrentUser starts a session.
 */
package com.dorrinia.android.robohome.views.thirdparty;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.cloud.CloudClient;

import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;
import com.dorrinia.android.cloudservice.moshi.user.WeChatUserMoshi;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.account.LoginSessionManager;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.ImageLoader;
import com.dorrinia.android.robohome.util.ImageUtils;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

public class ThirdPartyLoginViewModel
        extends AndroidViewModel implements ImageLoader.ImageLoadListener {
    /**
     * Stays null until fetchUser's map step runs or bindWeChatAccount is called.
     */
    private WeChatUserMoshi weChatUser = null;
    /**
     * Set only through onImageLoaded; while it is null, loadCurrentUser starts a login session.
     */
    private Bitmap qrBitmap = null;
    private String qrUrl = null;
    private Context appContext;

    /**
     * The argument is stored as the address that checkAccount hands to ImageLoader.
     */
    public void setQrUrl(String uuid) {
        this.qrUrl = uuid;
    }

    public ThirdPartyLoginViewModel(Application app) {
        super(app);
        appContext = app;
    }

    public Observable<Boolean> checkAccount(String phone) {
        return CloudClient.getInstance()
                .getUserSetting(phone)
                .map(
                        new Func1<Response<Void>, Boolean>() {
                            @Override
                            public Boolean call(Response<Void> r) {
                                // A success status alone does not count. For example, a 200
                                // response without this header is not 404, so it falls through to
                                // the HttpException.
                                String userId = r.headers().get("DORRINIA-USER-ID");
                                int code = r.code();
                                if (r.isSuccessful() && userId != null) {
                                    return true;
                                } else if (code == 404) {
                                    // The loader is a singleton, and this view model registers
                                    // itself as its listener. The image arrives later through
                                    // onImageLoaded, not through this Observable, which emits
                                    // false whatever the load does.
                                    if (qrUrl != null) {
                                        ImageLoader.getInstance()
                                                .setListener(ThirdPartyLoginViewModel.this);
                                        ImageLoader.getInstance().load(qrUrl);
                                    }

                                    return false;
                                } else {
                                    // Throwing inside map turns into onError for the subscriber.
                                    throw new HttpException(r);
                                }
                            }
                        });
    }

    public Bitmap getQrBitmap() {
        return qrBitmap;
    }

    public Observable<UserMoshi> fetchUser(String token) {
        return CloudClient.getInstance()
                .removeUser(token)
                .map(new Func1<UserMoshi, UserMoshi>() {
                    @Override
                    public UserMoshi call(UserMoshi user) {
                        // Seeds weChatUser with the returned user's id and phone and the current
                        // bind union id. Because userId is then filled in, a later
                        // bindWeChatAccount reports the type bind.
                        weChatUser = new WeChatUserMoshi(
                            user.userId, CloudClient.getInstance().getBindAccountInfo().union_id, user.phone
                        );
                        return user;
                    }
                });
    }

    public Observable<ResponseBody> sendSmsCode(String phone) {
        return CloudClient.getInstance().getResourceFile(phone)
            .map(new Func1<ResponseBody, ResponseBody>() {
                @Override
                public ResponseBody call(ResponseBody o) {
                    // Uses the context given to setContext, and runs only after a successful
                    // emission.
                    AnalyticsHelper
                        .onEventWithParams(context, "user_request_wechat_login_sms", AnalyticsHelper
                            .singleEntryMap("result", "true"));
                    return o;
                }
            })
        ;
    }

    private Context context;
    public void setContext(Context ct){
        context = ct;
    }

    public Observable<Boolean> isAccountRegistered(String phone) {
        return CloudClient.getInstance()
                .getUserSetting(phone)
                .map(
                        new Func1<Response<Void>, Boolean>() {
                            @Override
                            public Boolean call(Response<Void> r) {
                                String userId = r.headers().get("DORRINIA-USER-ID");
                                int code = r.code();
                                if (r.isSuccessful() && userId != null) {
                                    return true;
                                } else if (code == 404) {
                                    return false;
                                } else {
                                    throw new HttpException(r);
                                }
                            }
                        });
    }

    public Observable<ResponseBody> verifySmsCode(String phone, String code) {
        return CloudClient.getInstance().login(phone, code)
            .map(new Func1<ResponseBody, ResponseBody>() {
                @Override
                public ResponseBody call(ResponseBody o) {
                    AnalyticsHelper
                        .onEventWithParams(context, "user_pass_wechat_login_sms_verify", AnalyticsHelper
                            .singleEntryMap("result", "true"));
                    return o;
                }
            });
    }

    /**
     * weChatUser.phone is read when this method is called rather than when the Observable is
     * subscribed to, so weChatUser must already be set or the call itself throws.
     */
    public Observable<UserMoshi> loadCurrentUser() {
        return CloudClient.getInstance()
                .removeUser(weChatUser.phone)
                .map(
                        new Func1<UserMoshi, UserMoshi>() {
                            @Override
                            public UserMoshi call(UserMoshi u) {
                                AccountSession.getInstance().saveUser(u);
                                // A session is started only when no QR bitmap has been loaded.
                                if (qrBitmap == null) {
                                    LoginSessionManager.login(
                                            appContext, AccountSession.getInstance().getUserId());
                                }
                                return u;
                            }
                        });
    }

    public Observable<Retrofit> bindWeChatAccount(String unionId, String pin, String password, String phone) {
        // A full account is built only when none exists. Later calls change only pin, password
        // and phone, keeping the earlier nickname and gender.
        if (weChatUser == null) {
            weChatUser = new WeChatUserMoshi();
            weChatUser.union_id = CloudClient.getInstance().getBindAccountInfo().union_id;
            weChatUser.pin = pin;
            weChatUser.password = password;
            weChatUser.phone = phone;
            weChatUser.nickName = CloudClient.getInstance().getBindAccountInfo().nickname;
            weChatUser.gender = CloudClient.getInstance().getBindAccountInfo().gender;
        } else {
            weChatUser.pin = pin;
            weChatUser.password = password;
            weChatUser.phone = phone;
        }

        return CloudClient.getInstance()
                .bindWeChat(unionId, weChatUser)
                .map(
                        new Func1<Retrofit, Retrofit>() {
                            @Override
                            public Retrofit call(Retrofit o) {
                                // An empty userId means weChatUser was created just above without
                                // a server id, so the event is reported as create; one seeded by
                                // fetchUser is reported as bind.
                                if (TextUtils.isEmpty(weChatUser.userId)) {
                                    AnalyticsHelper.onEventWithParams(
                                            context,
                                            "user_bind_wechat_account",
                                            AnalyticsHelper.singleEntryMap("type", "create"));
                                } else {
                                    AnalyticsHelper.onEventWithParams(
                                            context,
                                            "user_bind_wechat_account",
                                            AnalyticsHelper.singleEntryMap("type", "bind"));
                                }

                                // The refresh token is read from CloudClient's state, not from the
                                // emitted value, after the bind has succeeded.
                                AccountSession.getInstance()
                                        .saveRefreshToken(
                                                CloudClient.getInstance().getRefreshMoshi().refreshToken);
                                AccountSession.getInstance().saveAccountRetain(weChatUser.phone);

                                return o;
                            }
                        });
    }

    public Observable<UserMoshi> loginWithUser(String unionId, UserMoshi user) {
        return CloudClient.getInstance()
                .updateUser(unionId, user)
                .map(
                        new Func1<UserMoshi, UserMoshi>() {
                            @Override
                            public UserMoshi call(UserMoshi u) {
                                // A null user is not saved, but login still runs with whatever
                                // user id AccountSession already holds.
                                if (u != null) {
                                    AccountSession.getInstance().saveUser(u);
                                }

                                LoginSessionManager.login(
                                        appContext, AccountSession.getInstance().getUserId());

                                return u;
                            }
                        });
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
        qrBitmap = bitmap;
        // Each step replaces the previous bitmap: first compressed, then scaled to fill 200 by
        // 200.
        qrBitmap = ImageUtils.compressBitmap(qrBitmap);
        qrBitmap = ImageUtils.scaleBitmapToFill(qrBitmap, 200, 200);
    }

    @Override
    public void onLoadFailed(String s) {

    }

    @Override
    protected void onCleared() {
        // Detaching from the singleton loader stops it from calling back into, and keeping alive,
        // this cleared view model.
        ImageLoader.getInstance().setListener(null);
        super.onCleared();
    }
}
