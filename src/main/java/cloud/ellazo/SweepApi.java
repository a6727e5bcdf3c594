/*
 * Retrofit endpoints for a device's cleaning totals and for one task's details, both decoded into
 * SweepMoshi.
 */
package cloud.ellazo;

import com.dorrinia.android.cloudservice.moshi.sweep.SweepMoshi;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

import rx.Observable;

public interface SweepApi {

    @GET("/api/sweeps/devices/{device-id}")
    @Headers("Accept:application/vnd.dorrinia.sweeptotal-v1.0+json")
    Observable<SweepMoshi> getSweepTotal(
            @Path("device-id") String deviceId
    );

    /**
     * Uses the same class as the total but the sweepdetail media type.
     */
    @GET("/api/sweeps/devices/{device-id}/tasks/{task-id}")
    @Headers("Accept:application/vnd.dorrinia.sweepdetail-v1.0+json")
    Observable<SweepMoshi> getSweepDetail(
            @Path("device-id") String deviceId,
            @Path("task-id") String taskId
    );

}
