/*
 * Backs the login screen with sign-in, account existence checks, user loading, account activation
 * and the authorization request made through the IWXAPI SDK. Network calls go through the
 * CloudClient singleton and return rx Observables whose map steps save session data (refresh
 * token, account, user) when a result arrives; nothing runs until the caller subscribes.
 * setContext must be called before any method that uses context: login, registerWeChat, getToken,
 * fetchUserInfo and isPackageInstalled. registerWeChat must run before sendWeChatAuth, which uses
 * the wxApi it creates.
 */
package com.dorrinia.android.robohome.views.login;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.cloud.CloudClient;

import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;
import com.dorrinia.android.robohome.database.RealmManager;
import com.dorrinia.android.robohome.data.model.ModelDetailsRealm;
import com.dorrinia.android.robohome.manager.ContextHelper;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.account.LoginSessionManager;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.PreferenceHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.realm.Realm;
import io.realm.exceptions.RealmFileException;
import io.realm.exceptions.RealmMigrationNeededException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;
import app.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class LoginViewModel extends AndroidViewModel {

  /**
   * Unsubscribed by clearSubscription, which onCleared also calls.
   */
  private final CompositeSubscription subscription = new CompositeSubscription();

  private Context appContext;
  /**
   * Screen context supplied through setContext; null until that call.
   */
  private Context context;
  /**
   * Created by registerWeChat; stays null before that call or when BrandConfig reports it
   * unavailable.
   */
  private IWXAPI wxApi;

  public LoginViewModel(Application application) {
    super(application);
    appContext = application;
  }

  /**
   * For each emitted Retrofit, records the analytics event, stores the refresh token and remembers
   * the account, then passes the Retrofit on unchanged; an error from refreshTokenLogin skips the
   * map, so nothing is saved on failure.
   */
  public Observable<Retrofit> login(final String account, final String password) {
    return CloudClient.getInstance().refreshTokenLogin(account, password).map(new Func1<Retrofit, Retrofit>() {
      @Override
      public Retrofit call(Retrofit retrofit) {
        AnalyticsHelper.onEventWithParams(context, "user_click_login_button",
          AnalyticsHelper.singleEntryMap("result", "true"));
        // The token is read from CloudClient's refresh data, not from the emitted value.
        String refresh = CloudClient.getInstance().getRefreshMoshi().refreshToken;
        AccountSession.getInstance().saveRefreshToken(refresh);
        AccountSession.getInstance().saveAccountRetain(account);
        return retrofit;
      }
    });
  }

  public void registerWeChat() {
    // Returning early here leaves wxApi unset.
    if (BrandConfig.getInstance().isWeChatUnavailable()) {
      return;
    }
    wxApi = WXAPIFactory.createWXAPI(context, "NONE", true);
    wxApi.registerApp("NONE");
  }

  public void clearSubscription() {
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
  }

  public void sendWeChatAuth() {
    if (BrandConfig.getInstance().isWeChatUnavailable()) {
      return;
    }
    // With the brand check passing, wxApi must already have been created by registerWeChat.
    SendAuth.Req req = new SendAuth.Req();
    req.scope = "snsapi_userinfo";
    req.state = "dorrinia_android";
    wxApi.sendReq(req);
  }

  public void setContext(Context context) {
    this.context = context;
  }

  /**
   * Returns the name of the first ModelDetailsRealm row, or null when there is no row or the
   * database can't be opened; the finally block closes the realm on every path once it was
   * obtained.
   */
  public String getToken() {
    String token = null;
    Realm realm = null;
    try {
      realm = RealmManager.getInstance().getRealm(context);
      ModelDetailsRealm mdr = realm.where(ModelDetailsRealm.class).findFirst();
      if (mdr != null) {
        token = mdr.getName();
      }
    } catch (RealmMigrationNeededException
      | RealmFileException | IllegalArgumentException ex) {
      // database not usable: no token
    }finally {
      if (realm != null) {
        realm.close();
      }
    }
    return token;
  }

  public Observable<Boolean> checkAccountExists(final String account, String ver) {
    return CloudClient.getInstance().getUserSetting(account)
      .map(new Func1<Response<Void>, Boolean>() {
        @Override
        public Boolean call(Response<Void> response) {
          // A successful response with the DORRINIA-USER-ID header gives true and a 404 gives
          // false; anything else, such as a 200 without the header, is thrown as HttpException so
          // subscribers receive an error.
          if (response.headers().get("DORRINIA-USER-ID") != null && response.isSuccessful()) {
            return true;
          } else if (response.code() == 404) {
            return false;
          } else {
            throw new HttpException(response);
          }
        }
      });
  }

  public Observable<UserMoshi> fetchUserInfo() {
    return CloudClient.getInstance().getCurrentUser().map(new Func1<UserMoshi, UserMoshi>() {
      @Override
      public UserMoshi call(UserMoshi userMoshi) {
        // Stores the user, then starts the login session with the id AccountSession now holds, so
        // the order of these two calls matters.
        AccountSession.getInstance().saveUser(userMoshi);
        LoginSessionManager.login(appContext, AccountSession.getInstance().getUserId());
        // The preference defaults to true when unset, so ContextHelper.onResume runs unless
        // notifications were turned off.
        boolean isAllowMessagePush = PreferenceHelper.getBoolean(context,
        "isOpenMessageNotification", true);
        if (isAllowMessagePush){
          ContextHelper.getInstance().onResume(context);
        }
        return userMoshi;
      }
    });
  }

  /**
   * getPackageInfo throws NameNotFoundException for a package that isn't installed; that is logged
   * and becomes false.
   */
  public boolean isPackageInstalled(String packageName) {
    PackageInfo packageInfo = null;
    try {
      packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      Timber.e(e);
    }
    return packageInfo != null;
  }


  @Override
  protected void onCleared() {
    super.onCleared();
    clearSubscription();
  }

  public boolean isValidEmail(String account) {
    return AppHelper.isEmail(account);
  }

  /**
   * Sends the code through changePassword with the action "activate"; any response body maps to
   * true, and failures arrive as Observable errors.
   */
  public Observable<Boolean> activateAccount(String email, String validCode) {
    return CloudClient.getInstance().changePassword(email, "activate", validCode)
      .map(new Func1<ResponseBody, Boolean>() {
        @Override
        public Boolean call(ResponseBody response) {
          return true;
        }
      });
  }

  public boolean isValidAccount(String account) {
    // Accepts either an email address or a phone number, whereas isValidEmail accepts only the
    // email form.
    return AppHelper.isEmail(account) || AppHelper.isPhoneNumber(account);
  }

  /**
   * TextUtils.isEmpty treats null and zero-length text as empty, so this is true if either input
   * is missing.
   */
  public boolean isAnyEmpty(String passwd, String account) {
    return TextUtils.isEmpty(passwd) || TextUtils.isEmpty(account);
  }
}
