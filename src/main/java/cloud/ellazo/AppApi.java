/*
 * Retrofit endpoints for app releases and images, each returning an RxJava 1 Observable that runs
 * the HTTP call when subscribed.
 */
package cloud.ellazo;

import com.dorrinia.android.cloudservice.moshi.app.AppUpdateMoshi;
import com.dorrinia.android.cloudservice.moshi.app.Image2PathMoshi;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface AppApi {

    @GET("/api/apps/latest")
    @Headers("Accept: application/vnd.dorrinia.mobileapp-v1.0+json")
    Observable<AppUpdateMoshi> getLatestApp(
            @Query("app_name") String appName
    );

    @GET
    @Streaming
    Observable<Response<ResponseBody>> downloadApp(
            @Url String url
    );

    @PUT("/api/image2path")
    Observable<Image2PathMoshi> uploadImage(
            @Body RequestBody image2Path
    );
}
