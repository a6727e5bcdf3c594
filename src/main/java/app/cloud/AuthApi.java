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
     * Unlike refreshSession, which needs only the refresh token, refreshToken signs in with both
     * the account and its password.
     */
    Observable<RefreshMoshi> refreshSession(String refresh);

    Observable<RefreshMoshi> refreshToken(String username, String password);

    Observable<BindAccountInfoMoshi> getBindAccount(String token);
}
