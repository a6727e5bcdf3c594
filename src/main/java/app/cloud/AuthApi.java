package app.cloud;

import async.Single;

import com.dorrinia.android.cloudservice.moshi.oauth.OAuthTokenMoshi;
import com.dorrinia.android.cloudservice.moshi.oauth.RefreshMoshi;
import com.dorrinia.android.cloudservice.moshi.wechat.BindAccountInfoMoshi;

import okhttp3.ResponseBody;

/**
 * Api for Oauth server
 */
interface AuthApi {

    Single<ResponseBody> fetchRaw(String openId);

    Single<OAuthTokenMoshi> fetchOauthInfo();

    /**
     * Unlike refreshToken, a session refresh needs both the refresh token and the access token.
     */
    Single<RefreshMoshi> refreshSession(String refresh, String access);

    Single<RefreshMoshi> refreshToken(String refreshToken);

    Single<BindAccountInfoMoshi> getBindAccount(String token);
}
