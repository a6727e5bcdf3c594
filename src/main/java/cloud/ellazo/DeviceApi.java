/*
 * Retrofit endpoints for devices, device properties, tasks, scheduled tasks, firmware and voices,
 * each returning an RxJava 1 Observable that runs the call on subscription. Writes and reads share
 * versioned media types: the type sent as Accept on a GET is sent as both Content-Type and Accept
 * on the matching PUT, so a DeviceMoshi fetched with getDevice can be edited and passed to
 * updateDevice. Paths without a leading slash resolve under the base URL's path; those starting
 * with / resolve from the host root.
 */
package cloud.ellazo;

import com.dorrinia.android.cloudservice.moshi.PageMoshi;
import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.device.DeviceVoiceMoshi;
import com.dorrinia.android.cloudservice.moshi.device.ScheduledTaskMoshi;
import com.dorrinia.android.cloudservice.moshi.device.TaskMoshi;
import com.dorrinia.android.cloudservice.moshi.firm.FirmwareMoshi;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface DeviceApi {

    /**
     * Returns one page wrapped in PageMoshi. page, size and both flags are primitives, so they are
     * always sent; a null user or filter is left out of the query.
     */
    @GET("api/devices")
    @Headers("Accept: application/vnd.dorrinia.devicelist-v1.0+json")
    Observable<PageMoshi<DeviceMoshi>> listDevices(
            @Query("user") String uuid,
            @Query("filter") String filter,
            @Query("page") int page,
            @Query("size") int size,
            @Query("with_owner") boolean withOwner,
            @Query("with_users") boolean withUsers
    );

    /**
     * The two booleans are always sent, as true or false.
     */
    @GET("api/devices/{device_id}")
    @Headers("Accept: application/vnd.dorrinia.device-v1.0+json")
    Observable<DeviceMoshi> getDevice(
            @Path("device_id") String deviceId,
            @Query("with_owner") boolean withOwner,
            @Query("with_users") boolean withUsers
    );

    /**
     * The whole DeviceMoshi is serialized by the converter as the body, labelled with the
     * Content-Type above, and the reply is decoded back into a device.
     */
    @Headers({
            "Content-Type: application/vnd.dorrinia.device-v1.0+json",
            "Accept: application/vnd.dorrinia.device-v1.0+json"
    })
    @PUT("api/devices/{device_id}")
    Observable<DeviceMoshi> updateDevice(
            @Path("device_id") String deviceId,
            @Body DeviceMoshi deviceMoshi
    );

    /**
     * Leading slash, so this resolves from the host root. The sortby and direction values come
     * from the parameters named tts and lang; a null in either drops that query key.
     */
    @GET("/api/voices")
    Observable<PageMoshi<DeviceVoiceMoshi>> listVoices(
            @Query("model_id") int modelId,
            @Query("manufacturer_id") int manufacturerId,
            @Query("page") int page,
            @Query("size") int size,
            @Query("sortby") String tts,
            @Query("direction") String lang
    );

    /**
     * key is URL-encoded into the path, so a key containing / becomes %2F rather than a new
     * segment. The reply is decoded as a DeviceMoshi.
     */
    @DELETE("api/devices/{device_id}/properties/{key}")
    Observable<DeviceMoshi> deleteDeviceProperty(
            @Path("device_id") String deviceId,
            @Path("key") String key
    );

    /**
     * :init is a literal suffix on the device segment, so id abc gives /api/devices/abc:init. This
     * is a PUT with no body.
     */
    @Headers("Accept: application/vnd.dorrinia.device-v1.0+json")
    @PUT("/api/devices/{device_id}:init")
    Observable<DeviceMoshi> initDevice(
            @Path("device_id") String deviceId
    );

    @DELETE("/api/devices/{device-id}/users/{user-id}")
    Observable<ResponseBody> removeDeviceUser(
            @Path("device-id") String deviceId,
            @Path("user-id") String userId
    );

    /**
     * Properties travel in a DeviceMoshi. The same deviceproperty media type is used by
     * updateDeviceProperties.
     */
    @GET("api/devices/{device_id}/properties")
    @Headers("Accept: application/vnd.dorrinia.deviceproperty-v1.0+json")
    Observable<DeviceMoshi> getDeviceProperties(
            @Path("device_id") String deviceId
    );

    @Headers({
            "Content-Type: application/vnd.dorrinia.deviceproperty-v1.0+json",
            "Accept: application/vnd.dorrinia.deviceproperty-v1.0+json"
    })
    @PUT("api/devices/{device_id}/properties")
    Observable<DeviceMoshi> updateDeviceProperties(
            @Path("device_id") String deviceId,
            @Body DeviceMoshi deviceMoshi
    );

    /**
     * Returns a plain list, not a page. size and with_result are always sent; a null status or
     * task is omitted.
     */
    @GET("api/devices/{device_id}/tasks")
    @Headers("Accept: application/vnd.dorrinia.tasklist-v1.0+json")
    Observable<List<TaskMoshi>> listTasks(
            @Path("device_id") String deviceId,
            @Query("status") String status,
            @Query("with_result") boolean withResult,
            @Query("size") int size,
            @Query("task") String task
    );

    @GET("api/devices/{device_id}/tasks/{task_id}")
    @Headers({"Content-Type: application/vnd.dorrinia.task-v1.0+json;charset=UTF-8",
            "Accept: application/vnd.dorrinia.task-v1.0+json"})
    Observable<TaskMoshi> getTask(
            @Path("device_id") String deviceId,
            @Path("task_id") String taskId
    );

    /**
     * The listing uses the scheduledtasklist type. Create and update use scheduledtask, sending
     * and expecting back a single ScheduledTaskMoshi.
     */
    @GET("api/devices/{device_id}/scheduled-tasks")
    @Headers("Accept: application/vnd.dorrinia.scheduledtasklist-v1.0+json")
    Observable<List<ScheduledTaskMoshi>> listScheduledTasks(
            @Path("device_id") String deviceId
    );

    @DELETE("api/devices/{device_id}/scheduled-tasks/{task_id}")
    Observable<ResponseBody> deleteScheduledTask(
            @Path("device_id") String deviceId,
            @Path("task_id") String taskId
    );

    @POST("api/devices/{device_id}/scheduled-tasks")
    @Headers({
            "Content-Type: application/vnd.dorrinia.scheduledtask-v1.0+json",
            "Accept: application/vnd.dorrinia.scheduledtask-v1.0+json"
    })
    Observable<ScheduledTaskMoshi> createScheduledTask(
            @Path("device_id") String deviceId,
            @Body ScheduledTaskMoshi scheduledTaskMoshi
    );

    /**
     * Both the device id and the task id are taken from the path. The body replaces the task's
     * fields as serialized.
     */
    @PUT("api/devices/{device_id}/scheduled-tasks/{task_id}")
    @Headers({
            "Content-Type: application/vnd.dorrinia.scheduledtask-v1.0+json",
            "Accept: application/vnd.dorrinia.scheduledtask-v1.0+json"
    })
    Observable<ScheduledTaskMoshi> updateScheduledTask(
            @Path("device_id") String deviceId,
            @Path("task_id") String taskId,
            @Body ScheduledTaskMoshi scheduledTaskMoshi
    );

    /**
     * The path segment is flashes, and each entry is decoded as a FirmwareMoshi.
     */
    @GET("api/devices/{device_id}/flashes")
    @Headers("Accept: application/vnd.dorrinia.firmwarelist-v1.0+json")
    Observable<List<FirmwareMoshi>> listFirmwares(
            @Path("device_id") String deviceId
    );
}
