/*
 * Holds a new-user payload and code and sends them through a CreateUserMapper; unlike the device
 * requests it flat-maps the client's getTokenRetrofit result rather than getApiRetrofit.
 */
package app.cloud;

import com.dorrinia.android.cloudservice.moshi.user.CreateUserMoshi;
import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;

import rx.Observable;

class CreateUserRequest implements CloudClient.ApiCall<UserMoshi> {
    final String code;
    final CloudClient client;
    final CreateUserMoshi user;

    CreateUserRequest(CloudClient client, CreateUserMoshi user, String code) {
        this.client = client;
        this.user = user;
        this.code = code;
    }

    @Override
    public Observable<UserMoshi> execute() {
        return this.client.getTokenRetrofit().flatMap(new CreateUserMapper(this));
    }
}
