/*
 * Retrofit endpoints for the model types resource: a bodiless probe and a fetch of the full
 * configuration.
 */
package cloud.ellazo;

import com.dorrinia.android.cloudservice.moshi.model.ModelConfigMoshi;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Headers;

import rx.Observable;

public interface ModelApi {

    /**
     * HEAD must return Void. The Response gives the status and headers without failing on non-2xx
     * codes.
     */
    @HEAD("api/models/types")
    Observable<Response<Void>> checkModelTypes();

    @GET("api/models/types")
    @Headers({"Content-Type: application/vnd.dorrinia.devicetypeconfig-v1.0+json",
            "Accept: application/vnd.dorrinia.devicetypeconfig-v1.0+json"})
    Observable<ModelConfigMoshi> getModelConfig();
}
