/*
 * Retrofit endpoints for a device's supply statistics and for assigning a supply category, both
 * resolving from the host root.
 */
package cloud.ellazo;

import com.dorrinia.android.cloudservice.moshi.supply.SupplyMoshi;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface SupplyApi {

    @GET("/api/supplies/devices/{device-id}")
    @Headers("Accept: application/vnd.dorrinia.supplystatlist-v1.0+json")
    Observable<SupplyMoshi> getSupplyStats(
            @Path("device-id") String deviceId
    );

    /**
     * categoryId is an int placed in the path. The POST has no body.
     */
    @POST("/api/supplies/devices/{device-id}/categories/{category-id}")
    Observable<ResponseBody> setSupplyCategory(
        @Path("device-id") String deviceId,
        @Path("category-id") int categoryId
    );
}
