/*
 * Retrofit endpoints for device-sharing invitations. One path, devices/{deviceId}/users/{userId},
 * is used with POST to send, PUT to accept and DELETE to remove an invitation; invitations can
 * also be listed per user or per device, optionally filtered by status.
 */
package cloud.ellazo;

import com.dorrinia.android.cloudservice.moshi.sharedevice.ShareDeviceMoshi;

import okhttp3.ResponseBody;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ShareApi {

    /**
     * A null status is omitted from the query.
     */
    @GET("api/invitations")
    Observable<ShareDeviceMoshi> listInvitations(
            @Query("status") String status
    );

    @POST("api/invitations/devices/{deviceId}/users/{userId}")
    Observable<ResponseBody> sendInvitation(
            @Path("deviceId") String deviceId,
            @Path("userId") String userId
    );

    @PUT("api/invitations/devices/{deviceId}/users/{userId}")
    Observable<ResponseBody> acceptInvitation(
            @Path("deviceId") String deviceId,
            @Path("userId") String userId
    );

    @GET("api/invitations/devices/{device_id}")
    Observable<ShareDeviceMoshi> getDeviceInvitations(
            @Path("device_id") String deviceId,
            @Query("status") String status
    );

    @DELETE("api/invitations/devices/{deviceId}/users/{userId}")
    Observable<ResponseBody> deleteInvitation(
            @Path("deviceId") String deviceId,
            @Path("userId") String userId
    );
}
