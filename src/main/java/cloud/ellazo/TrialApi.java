/*
 * Retrofit endpoints for trial devices: listing, per-device status, and the :share resource, which
 * is read with GET, written with POST and removed with DELETE, plus starting a trial. Paths
 * resolve under the base URL's path.
 */
package cloud.ellazo;

import com.dorrinia.android.cloudservice.moshi.trials.TrialDeviceItemMoshi;
import com.dorrinia.android.cloudservice.moshi.trials.TrialDeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.trials.TrialDeviceStatusMoshi;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface TrialApi {

    /**
     * Returns a plain list of TrialDeviceItemMoshi under the trialdevicelist type.
     */
    @Headers("Accept: application/vnd.dorrinia.trialdevicelist-v1.0+json")
    @GET("api/trials/devices")
    Observable<List<TrialDeviceItemMoshi>> listTrialDevices();

    @GET("api/trials/devices/{device_id}")
    Observable<TrialDeviceStatusMoshi> getTrialStatus(
            @Path("device_id") String deviceId
    );

    /**
     * :share and :trial are literal suffixes on the id segment, so abc gives
     * trials/devices/abc:share.
     */
    @GET("api/trials/devices/{device_id}:share")
    Observable<TrialDeviceMoshi> getTrialShare(
            @Path("device_id") String deviceId
    );

    /**
     * Sends the same TrialDeviceMoshi class that getTrialShare returns, so a fetched configuration
     * can be edited and posted back.
     */
    @POST("api/trials/devices/{device_id}:share")
    @Headers("Content-Type: application/vnd.dorrinia.devicetrialcfg-v1.0+json")
    Observable<ResponseBody> shareTrialDevice(
            @Path("device_id") String deviceId,
            @Body TrialDeviceMoshi trialDeviceMoshi
    );

    @DELETE("api/trials/devices/{device_id}:share")
    Observable<ResponseBody> cancelTrialShare(
            @Path("device_id") String deviceId
    );

    /**
     * A POST with no body. The raw reply is returned.
     */
    @POST("api/trials/devices/{device_id}:trial")
    Observable<ResponseBody> startTrial(
            @Path("device_id") String deviceId
    );
}
