/*
 * Retrofit endpoints for static files under /viewpage and /image. Each path ending in ?qhash/md5
 * names the same file as a plain download endpoint, but its reply decodes into IconHashMoshi
 * rather than the file itself.
 */
package cloud.ellazo;

import com.dorrinia.android.cloudservice.moshi.resource.AdConfigMoshi;
import com.dorrinia.android.cloudservice.moshi.resource.IconHashMoshi;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface ResourceApi {

    /**
     * The static ?qhash/md5 query stays part of the relative URL.
     */
    @GET("/viewpage/config.json?qhash/md5")
    Observable<IconHashMoshi> getIconHash();

    @GET("/viewpage/{file_name}?qhash/md5")
    Observable<IconHashMoshi> getViewPageHash(
            @Path("file_name") String fileName
    );

    /**
     * Raw file body. Response keeps the status and headers available.
     */
    @GET("/viewpage/{file_name}")
    Observable<Response<ResponseBody>> getViewPage(
            @Path("file_name") String fileName
    );

    @GET("/viewpage/config.json")
    Observable<List<AdConfigMoshi>> getAdConfigs();

    /**
     * The int manufacturer id is turned into a path segment, so 3 and model x give
     * /image/3/x.png?qhash/md5.
     */
    @GET("/image/{manufacturer}/{model}.png?qhash/md5")
    Observable<IconHashMoshi> getModelIconHash(
        @Path("manufacturer") int manufacturerId,
        @Path("model") String modelId
    );

    @GET("/image/{manufacturer}/{model}.png")
    Observable<Response<ResponseBody>> getModelImage(
            @Path("manufacturer") int manufacturerId,
            @Path("model") String modelId
    );

}
