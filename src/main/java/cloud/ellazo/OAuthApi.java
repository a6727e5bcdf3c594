/*
 * Retrofit endpoints for the token service. The three oauth/token calls differ only in the form
 * fields sent and in the class that decodes the reply. revokeToken discards a token, and the last
 * call exchanges a code for account binding data.
 */
package cloud.ellazo;

import com.dorrinia.android.cloudservice.moshi.oauth.OAuthTokenMoshi;
import com.dorrinia.android.cloudservice.moshi.oauth.RefreshMoshi;
import com.dorrinia.android.cloudservice.moshi.wechat.BindAccountInfoMoshi;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface OAuthApi {

    @FormUrlEncoded
    @POST("oauth/token")
    Observable<RefreshMoshi> loginWithPassword(
            @Field("grant_type") String grantType,
            @Field("username") String username,
            @Field("password") String password);

    /**
     * Only grant_type is sent. The reply decodes into OAuthTokenMoshi, not the RefreshMoshi of the
     * other token calls.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Observable<OAuthTokenMoshi> requestToken(
            @Field("grant_type") String grantType
    );

    @FormUrlEncoded
    @POST("oauth/token")
    Observable<RefreshMoshi> refreshToken(
            @Field("grant_type") String grantType,
            @Field("refresh_token") String refreshToken
    );

    @FormUrlEncoded
    @POST("oauth/revoke")
    Observable<ResponseBody> revokeToken(
            @Field("token") String token
    );

    /**
     * This call is not form-encoded: code goes in the query string and the POST has no body.
     */
    @POST("/oauth/wechat/auth_code")
    Observable<BindAccountInfoMoshi> authWeChatCode(
            @Query("code") String code
    );
}
