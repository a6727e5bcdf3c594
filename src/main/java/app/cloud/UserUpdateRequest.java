/*
 * Holds an account, email and code and sends them by flat-mapping the client's getTokenRetrofit
 * result through a UserUpdateMapper, as user creation and password reset also do.
 */
package app.cloud;

import okhttp3.ResponseBody;

import rx.Observable;

class UserUpdateRequest implements CloudClient.ApiCall<ResponseBody> {
    final String account;
    final CloudClient client;
    final String code;
    final String email;

    UserUpdateRequest(CloudClient client, String account, String email, String code) {
        this.client = client;
        this.account = account;
        this.email = email;
        this.code = code;
    }

    @Override
    public Observable<ResponseBody> execute() {
        return this.client.getTokenRetrofit().flatMap(new UserUpdateMapper(this));
    }
}
