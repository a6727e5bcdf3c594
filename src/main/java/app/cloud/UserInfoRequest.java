/*
 * Holds a user id and user model and sends the update by flat-mapping the client's API Retrofit
 * through a UserInfoMapper.
 */
package app.cloud;

import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;

import rx.Observable;

class UserInfoRequest implements CloudClient.ApiCall<UserMoshi> {
    final CloudClient client;
    final String userId;
    final UserMoshi user;

    UserInfoRequest(CloudClient client, String userId, UserMoshi user) {
        this.client = client;
        this.userId = userId;
        this.user = user;
    }

    @Override
    public Observable<UserMoshi> execute() {
        return this.client.getApiRetrofit().flatMap(new UserInfoMapper(this));
    }
}
