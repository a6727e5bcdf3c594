/*
 * Retrofit endpoints for user accounts: fetching, creating, probing existence, deleting, binding
 * an external account, password reset, profile update and email requests. getCurrentUser and
 * getUserByAccount share GET api/users and differ only by the account query. Leading-slash paths
 * resolve from the host root, and the others resolve under the base URL's path.
 */
package cloud.ellazo;

import com.dorrinia.android.cloudservice.moshi.oauth.RefreshMoshi;
import com.dorrinia.android.cloudservice.moshi.resetpwd.ResetPasswordMoshi;
import com.dorrinia.android.cloudservice.moshi.user.CreateUserMoshi;
import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;
import com.dorrinia.android.cloudservice.moshi.user.WeChatUserMoshi;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface UserApi {

    @GET("api/users")
    @Headers("Accept: application/vnd.dorrinia.user-v1.0+json")
    Observable<UserMoshi> getCurrentUser();

    /**
     * The same request as getCurrentUser, with the account query added; a null account makes the
     * two identical.
     */
    @Deprecated
    @GET("api/users")
    @Headers("Accept: application/vnd.dorrinia.user-v1.0+json")
    Observable<UserMoshi> getUserByAccount(@Query("account") String account);

    @GET("api/users/{uuid}")
    @Headers("Accept: application/vnd.dorrinia.user-v1.0+json")
    Observable<UserMoshi> getUser(@Path("uuid") String uuid);

    @Headers({
            "Content-Type: application/vnd.dorrinia.user-v1.0+json",
            "Accept: application/vnd.dorrinia.user-v1.0+json"
    })
    @POST("api/users")
    Observable<UserMoshi> createUser(@Body CreateUserMoshi createUserMoshi, @Header("Accept-Language") String lang);

    /**
     * HEAD must return Void, so only the status and headers come back, and a non-2xx code does not
     * fail the Observable.
     */
    @HEAD("api/users")
    Observable<Response<Void>> headUser(@Query("user") String user);

    /**
     * The static permanent=true query is always added to the path.
     */
    @DELETE("/api/users/{user_id}?permanent=true")
    Observable<ResponseBody> deleteUser(@Path("user_id") String uuid);

    /**
     * The reply decodes into RefreshMoshi, the same class that OAuthApi's password and refresh
     * calls return.
     */
    @Headers("Content-Type: application/vnd.dorrinia.bindwxuser-v1.0+json")
    @POST("/api/users/wx")
    Observable<RefreshMoshi> bindWeChatUser(
            @Body WeChatUserMoshi weChatUserMoshi
    );

    @PATCH("/api/users/{userid}/password ")
    @Headers({"Content-Type: application/vnd.dorrinia.userpatch-v1.0+json",
            "Accept: application/vnd.dorrinia.user-v1.0+json"})
    Observable<UserMoshi> resetPassword(
            @Path("userid") String uuid,
            @Body ResetPasswordMoshi resetPasswordMoshi
    );

    /**
     * PATCH sends a UserMoshi under the userpatch type and expects a full user back.
     */
    @PATCH("api/users/{uuid}")
    @Headers({"Content-Type: application/vnd.dorrinia.userpatch-v1.0+json",
            "Accept: application/vnd.dorrinia.user-v1.0+json"})
    Observable<UserMoshi> updateUser(
            @Path("uuid") String uuid,
            @Body UserMoshi userMoshi
    );

    /**
     * Three query values; any that is null is omitted.
     */
    @GET("api/email")
    Observable<ResponseBody> sendEmail(
            @Query("account") String account,
            @Query("func") String func,
            @Query("lang") String lang
    );
}
