/*
 * Retrofit endpoints for personal messages and broadcasts: paged listing, marking items read one
 * at a time or in bulk, and bulk deletion. Every path starts with /, so each resolves from the
 * host root. Calls run when the returned Observable is subscribed.
 */
package cloud.ellazo;

import com.dorrinia.android.cloudservice.moshi.PageMoshi;
import com.dorrinia.android.cloudservice.moshi.message.BroadcastDeleteMoshi;
import com.dorrinia.android.cloudservice.moshi.message.DeviceDeleteMoshi;
import com.dorrinia.android.cloudservice.moshi.message.MessageMoshi;
import com.dorrinia.android.cloudservice.moshi.message.MessageReadMoshi;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface MessageApi {

    /**
     * size and page are always sent. A null lang is omitted.
     */
    @GET("/api/messages")
    @Headers("Accept: application/vnd.dorrinia.messagelist-v1.0+json")
    Observable<PageMoshi<MessageMoshi>> listMessages(
            @Query("page") int page,
            @Query("size") int size,
            @Query("lang") String lang
    );

    @GET("/api/messages/broadcasts")
    @Headers("Accept: application/vnd.dorrinia.broadcastlist-v1.0+json")
    Observable<PageMoshi<MessageMoshi>> listBroadcasts(
            @Query("page") int page,
            @Query("size") int size,
            @Query("app_name") String appName
    );

    /**
     * Boxed parameters: a null read drops the query key, and a null id makes Retrofit throw when
     * it builds the request.
     */
    @PUT("/api/messages/{id}")
    Observable<ResponseBody> setMessageRead(
            @Path("id") Long id,
            @Query("read") Boolean read
    );

    @PUT("/api/messages/broadcasts/{id}")
    Observable<ResponseBody> setBroadcastRead(
            @Path("id") Long id,
            @Query("read") Boolean read
    );

    /**
     * The bulk form sends a MessageReadMoshi body under the readlist type. markBroadcastsRead uses
     * the same type and body.
     */
    @PUT("/api/messages")
    @Headers("Content-Type: application/vnd.dorrinia.readlist-v1.0+json")
    Observable<ResponseBody> markMessagesRead(
            @Body MessageReadMoshi markReadMoshi
    );

    @PUT("/api/messages/broadcasts")
    @Headers("Content-Type: application/vnd.dorrinia.readlist-v1.0+json")
    Observable<ResponseBody> markBroadcastsRead(
            @Body MessageReadMoshi markReadMoshi
    );

    @HTTP(method = "DELETE", path = "/api/messages", hasBody = true)
    @Headers("Content-Type: application/vnd.dorrinia.messageidlist-v1.0+json")
    Observable<ResponseBody> deleteMessages(
            @Body DeviceDeleteMoshi deviceDeleteMoshi
    );

    @HTTP(method = "DELETE", path = "/api/messages/broadcasts", hasBody = true)
    @Headers("Content-Type: application/vnd.dorrinia.broadcastidlist-v1.0+json")
    Observable<ResponseBody> deleteBroadcasts(
            @Body BroadcastDeleteMoshi broadcastDeleteMoshi
    );
}
