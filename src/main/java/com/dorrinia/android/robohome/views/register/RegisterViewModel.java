/*
 * Wraps CloudClient calls for registration and sign-in as RxJava Observables, mapping each
 * response into the value the register screen consumes. Most maps pass the emitted value through
 * or reduce it to a Boolean. Two of them also write shared state on success. loadCurrentUser saves
 * the user in AccountSession and logs the session in with the saved id. loginUser saves the
 * refresh token held by CloudClient and the account name. Errors from CloudClient skip the maps
 * and reach subscribers unchanged, and isUserRegistered adds HttpException for unexpected
 * responses.
 */
package com.dorrinia.android.robohome.views.register;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.content.Context;

import app.cloud.CloudClient;

import com.dorrinia.android.cloudservice.moshi.user.CreateUserMoshi;
import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;
import com.dorrinia.android.robohome.BaseApplication;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.account.LoginSessionManager;
import com.dorrinia.android.robohome.util.AppHelper;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

public class RegisterViewModel extends AndroidViewModel {
    /**
     * Holds the Application passed to the constructor; loadCurrentUser hands it to
     * LoginSessionManager.login.
     */
    private Context applicationContext;

    public RegisterViewModel(Application application) {
        super(application);
        applicationContext = application;
    }

    /**
     * True only when the request succeeds and the DORRINIA-USER-ID header is present; a success
     * without that header is not 404, so it is thrown as HttpException.
     */
    public Observable<Boolean> isUserRegistered(final String phoneNumber) {
        // getUserSetting yields the raw Response rather than a body, so the header and status code
        // can be inspected below.
        Observable<Response<Void>> e = CloudClient.getInstance().getUserSetting(phoneNumber);
        return e.map(new Func1<Response<Void>, Boolean>() {
            @Override
            public Boolean call(Response<Void> tResponse) {
                // a 404 means the account does not exist yet; any other failure is an error
                if (tResponse.headers().get("DORRINIA-USER-ID") != null && tResponse.isSuccessful()) {
                    return true;
                } else if (tResponse.code() == 404) {
                    return false;
                } else {
                    // Throwing inside map reaches the subscriber as onError; for example, a 500 or
                    // a 403 ends up here.
                    throw new HttpException(tResponse);
                }
            }
        });
    }

    public Observable<Boolean> isUserEnabled(final String phoneNumberOrEmail) {
        // The map keeps only the enabled flag of the UserMoshi that CloudClient.removeUser emits.
        Observable<UserMoshi> e = CloudClient.getInstance().removeUser(phoneNumberOrEmail);
        return e.map(new Func1<UserMoshi, Boolean>() {
            @Override
            public Boolean call(UserMoshi userMoshi) {
                return userMoshi.enabled;
            }
        });
    }

    public Observable<ResponseBody> sendVerifyCode(String email) {
        // The map passes the body through unchanged, so the Observable emits whatever
        // getResourceFile returns for the given address.
        return CloudClient.getInstance().getResourceFile(email).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        });
    }

    public Observable<ResponseBody> verifySmsCode(String phone, String verifyCode, final String phoneOrEmail) {
        // Sends phone and verifyCode to CloudClient.login and emits the returned body unchanged.
        return CloudClient.getInstance().login(phone, verifyCode).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        });
    }

    public Observable<UserMoshi> loadCurrentUser() {
        return CloudClient.getInstance().getCurrentUser().map(new Func1<UserMoshi, UserMoshi>() {
            @Override
            public UserMoshi call(UserMoshi userMoshi) {
                // saveUser must come first, because the id passed to LoginSessionManager.login is
                // read back from AccountSession immediately after.
                AccountSession.getInstance().saveUser(userMoshi);
                LoginSessionManager.login(applicationContext, AccountSession.getInstance().getUserId());
                return userMoshi;
            }
        });
    }

    public Observable<UserMoshi> registerUser(CreateUserMoshi createUserMoshi) {
        // The device language code is sent along with the create request; it is read through
        // BaseApplication's context, not applicationContext.
        String languageCode = AppHelper.getLanguageCode(BaseApplication.getAppContext());
        return CloudClient.getInstance().createUser(createUserMoshi, languageCode).map(new Func1<UserMoshi, UserMoshi>() {
            @Override
            public UserMoshi call(UserMoshi userMoshi) {
                return userMoshi;
            }
        });
    }

    public Observable<Boolean> requestActivation(String email, String code) {
        // Sends the fixed action "activate" with the code. Any emitted body maps to true, while a
        // failed request arrives as an error rather than false.
        return CloudClient.getInstance().changePassword(email, "activate", code).map(new Func1<ResponseBody, Boolean>() {
            @Override
            public Boolean call(ResponseBody responseBody) {
                return true;
            }
        });
    }

    public Observable<Retrofit> loginUser(final String account, String password) {
        return CloudClient.getInstance().refreshTokenLogin(account, password).map(new Func1<Retrofit, Retrofit>() {
            @Override
            public Retrofit call(Retrofit retrofit) {
                // The refresh token is read from CloudClient's refresh data at the moment
                // refreshTokenLogin emits. The emitted Retrofit itself is returned untouched.
                AccountSession.getInstance().saveRefreshToken(CloudClient.getInstance().getRefreshMoshi().refreshToken);
                // The account name is kept in AccountSession alongside the token.
                AccountSession.getInstance().saveAccountRetain(account);
                return retrofit;
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    public void attachContext(Context applicationContext) {
    }
}
