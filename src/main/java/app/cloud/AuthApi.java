package app.cloud;

import com.dorrinia.android.cloudservice.moshi.oauth.OAuthTokenMoshi;
import com.dorrinia.android.cloudservice.moshi.oauth.RefreshMoshi;
import com.dorrinia.android.cloudservice.moshi.wechat.BindAccountInfoMoshi;

import okhttp3.ResponseBody;

import rx.Observable;

/**
 * Api for Oauth server
 */
interface AuthApi {

    Observable<ResponseBody> fetchRaw(String openId);

    Observable<OAuthTokenMoshi> fetchOauthInfo();

    /**
     * Unlike refreshToken, a session refresh needs both the refresh token and the access token.
     */
    Observable<RefreshMoshi> refreshSession(String refresh, String access);

    Observable<RefreshMoshi> refreshToken(String refreshToken);

    Observable<BindAccountInfoMoshi> getBindAccount(String token);
}
