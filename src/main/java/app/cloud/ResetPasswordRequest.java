/*
 * Holds a user id and reset payload and sends them through a ResetPasswordMapper; like user
 * creation, it flat-maps the client's getTokenRetrofit result instead of getApiRetrofit.
 */
package app.cloud;

import com.dorrinia.android.cloudservice.moshi.resetpwd.ResetPasswordMoshi;
import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;

import rx.Observable;

class ResetPasswordRequest implements CloudClient.ApiCall<UserMoshi> {
    final CloudClient client;
    final ResetPasswordMoshi resetInfo;
    final String userId;

    ResetPasswordRequest(CloudClient client, String userId, ResetPasswordMoshi resetInfo) {
        this.client = client;
        this.userId = userId;
        this.resetInfo = resetInfo;
    }

    @Override
    public Observable<UserMoshi> execute() {
        return this.client.getTokenRetrofit().flatMap(new ResetPasswordMapper(this));
    }
}
