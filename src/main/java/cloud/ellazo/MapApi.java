/*
 * Retrofit endpoints that fetch a map's metadata and its binary content, keyed by the same map id.
 */
package cloud.ellazo;

import com.dorrinia.android.cloudservice.moshi.map.MapMoshi;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

import rx.Observable;

public interface MapApi {

    @GET("api/maps/{map_id}")
    @Headers("Accept: application/vnd.dorrinia.map-v1.0+json")
    Observable<MapMoshi> getMap(
            @Path("map_id") String mapId
    );

    /**
     * Streams the raw bytes unbuffered. Response exposes status and headers without failing on
     * non-2xx codes.
     */
    @GET("api/maps/{map_id}/binary")
    @Streaming
    Observable<Response<ResponseBody>> downloadMapBinary(
            @Path("map_id") String mapId
    );
}
