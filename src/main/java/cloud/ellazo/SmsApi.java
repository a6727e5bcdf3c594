/*
 * Retrofit endpoints that request a PIN for a phone number and then check it, both via GET.
 */
package cloud.ellazo;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface SmsApi {

    @GET("api/sms/{phone}")
    Observable<ResponseBody> sendSms(
            @Path("phone") String phone
    );

    /**
     * Both values are URL-encoded path segments. The raw body is returned.
     */
    @GET("/api/check-pin/{phone}/{code} ")
    Observable<ResponseBody> checkPin(
            @Path("phone") String phone,
            @Path("code") String code
    );
}
