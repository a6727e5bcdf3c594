/*
 * Wraps CloudClient calls for the reset-password flow as RxJava Observables: checking that an
 * account exists, requesting and verifying a code, requesting the reset, and setting the new
 * password. checkUserExists stores the DORRINIA-USER-ID header in userId for later reads through
 * getUserId, so that getter returns null until a check has emitted. The context given to
 * setContext is used for analytics events on successful code requests and verifications, and for
 * ContextHelper after a reset. It should therefore be set before those Observables emit. Failures
 * from CloudClient reach subscribers unchanged.
 */
package com.dorrinia.android.robohome.views.resetpwd;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.content.Context;

import app.cloud.CloudClient;

import com.dorrinia.android.cloudservice.moshi.resetpwd.ResetPasswordMoshi;
import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;
import com.dorrinia.android.robohome.manager.ContextHelper;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.AppHelper;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

public class ResetPwdViewModel extends AndroidViewModel {
    /**
     * Null until setContext is called; the constructor does not set it.
     */
    private Context context;
    private String userId;

    public ResetPwdViewModel(Application application) {
        super(application);
    }

    /**
     * True if AppHelper classifies the text as either an email address or a phone number.
     */
    public boolean isValidAccount(String account) {
        return AppHelper.isEmail(account) || AppHelper.isPhoneNumber(account);
    }

    public boolean isValidPhone(String phone) {
        if (AppHelper.isEmail(phone)) {
            return true;
        }
        return false;
    }


    public Observable<ResponseBody> requestResetCode(String phone) {
        return CloudClient.getInstance().getResourceFile(phone).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                // The event is logged only when a body is emitted, so its result is always "true";
                // a failed request skips the map and logs nothing.
                AnalyticsHelper.onEventWithParams(context, "user_request_change_password_sms", AnalyticsHelper.singleEntryMap("result", "true"));
                return responseBody;
            }
        });
    }

    public String getUserId() {
        return userId;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Observable<Boolean> checkUserExists(String phone) {
        return CloudClient.getInstance().getUserSetting(phone).map(new Func1<Response<Void>, Boolean>() {
            @Override
            public Boolean call(Response<Void> response) {
                // userId is overwritten on every response, so after a 404 without the header,
                // getUserId returns null.
                userId = response.headers().get("DORRINIA-USER-ID");
                int statusCode = response.code();
                // a 404 means the account does not exist; any other failure is an error
                if (response.isSuccessful() && userId != null) {
                    return true;
                } else if (statusCode == 404) {
                    return false;
                } else {
                    // Any other code, such as a 500, or a success without the header, reaches the
                    // subscriber as HttpException.
                    throw new HttpException(response);
                }
            }
        });
    }

    public Observable<ResponseBody> verifyResetCode(String phone, String verifyCode) {
        return CloudClient.getInstance().login(phone, verifyCode).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                AnalyticsHelper.onEventWithParams(context, "user_pass_password_sms_verify", AnalyticsHelper.singleEntryMap("result", "true"));
                return responseBody;
            }
        });
    }

    public Observable<Boolean> requestPasswordReset(String phone, String verifyCode) {
        // Uses the same changePassword call as activation in RegisterViewModel but with the action
        // "resetpassword"; any body maps to true.
        return CloudClient.getInstance().changePassword(phone, "resetpassword", verifyCode).map(new Func1<ResponseBody, Boolean>() {
            @Override
            public Boolean call(ResponseBody responseBody) {
                return true;
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    public Observable<UserMoshi> resetPassword(String phoneNumber, ResetPasswordMoshi resetPasswordMoshi) {
        return CloudClient.getInstance().resetPassword(phoneNumber, resetPasswordMoshi).map(new Func1<UserMoshi, UserMoshi>() {
            @Override
            public UserMoshi call(UserMoshi userMoshi) {
                // After a successful reset, ContextHelper.onPause is called with the stored
                // context before the user is emitted.
                ContextHelper.getInstance().onPause(context);
                return userMoshi;
            }
        });
    }
}
