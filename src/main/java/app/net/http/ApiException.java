/*
 * Turns a failed Retrofit HTTP response into an exception that holds the HTTP status, the parsed
 * error body and one errorCode. fromHttpException parses the error body with Moshi into
 * ResponseErrorMoshi, or uses null if reading or parsing fails. The private constructor then picks
 * errorCode from the status and the body's error, errorDescription, message and code fields.
 */
package app.net.http;

import com.dorrinia.android.cloudservice.moshi.ResponseErrorMoshi;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class ApiException extends Exception {
    public ResponseErrorMoshi getResponseError() {
        return responseError;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    private int httpCode;
    private int errorCode;

    private ResponseErrorMoshi responseError;

    // 未定义的错误码，默认 50000
    // 在这个列表中的服务器错误码返回到 errorCode
    private static List<Integer> knownErrorCodes = new ArrayList<>();
    static {
        knownErrorCodes.add(1300);
        knownErrorCodes.add(1400);
        knownErrorCodes.add(2400);
        knownErrorCodes.add(2401);
        knownErrorCodes.add(2405);
        knownErrorCodes.add(2406);
        knownErrorCodes.add(2407);
        knownErrorCodes.add(3400);
        knownErrorCodes.add(3401);
        knownErrorCodes.add(3500);
        knownErrorCodes.add(3501);
        knownErrorCodes.add(4400);
        knownErrorCodes.add(4401);
        knownErrorCodes.add(4402);
        knownErrorCodes.add(4403);
        knownErrorCodes.add(4404);
        knownErrorCodes.add(5400);
        knownErrorCodes.add(6401);
        knownErrorCodes.add(6402);
        knownErrorCodes.add(7400);
        knownErrorCodes.add(7401);
        knownErrorCodes.add(7402);
        knownErrorCodes.add(7403);
        knownErrorCodes.add(8400);
        knownErrorCodes.add(8401);
        knownErrorCodes.add(9400);
        knownErrorCodes.add(9401);
        knownErrorCodes.add(10400);
        knownErrorCodes.add(12400);
        knownErrorCodes.add(5000);
        knownErrorCodes.add(4000);
        knownErrorCodes.add(40001);
    }


    /**
     * Examples: 400 with error invalid_grant and description Bad credentials gives 50005. A 400
     * with no error field and body code 2401 gives 2401, and with code 0 gives 400; here the code
     * is not checked against knownErrorCodes. 401 with User not found gives 50004. A 500 with body
     * code 3500 gives 3500, but code 1234 gives 50000, as does any status whose body is null.
     */
    private ApiException(int code, ResponseErrorMoshi responseError) {
        this.responseError = responseError;
        this.httpCode = code;
        if (code == HttpURLConnection.HTTP_BAD_REQUEST && responseError != null) {
            if (responseError.error != null) {
                if (responseError.error.equals("invalid_grant")) {
                    if (responseError.errorDescription != null) {
                        if (responseError.errorDescription.equals("Bad credentials")) {
                            this.errorCode = 50005;  // 用户名或者密码错误
                        } else if (responseError.errorDescription.contains("refresh token")) {
                            this.errorCode = 50006;  // RefreshToken 过期或者无效
                        } else if (responseError.errorDescription.equals("User is disabled")) {
                            this.errorCode = 50007;  // 用户被禁用
                        } else {
                            this.errorCode = 400;
                        }
                    } else {
                        this.errorCode = 400;
                    }
                } else {
                    this.errorCode = 400;
                }
            } else {
                // verification send fail
                boolean sendSmsFail = responseError.message != null &&
                        responseError.message.contains("Failed to send verification code");
                if (sendSmsFail) {
                    this.errorCode = 50008;  // 验证码发送失败
                } else {
                    this.errorCode = responseError.code != 0 ? responseError.code : 400;
                }
            }
        } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED && responseError != null) {
            if (responseError.errorDescription != null && responseError.errorDescription.equals("User not found")) {
                this.errorCode = 50004; // 用户不存在
            } else if (responseError.errorDescription != null && responseError.errorDescription.equals("Bad credentials")) {
                this.errorCode = 50005;
            } else {
                this.errorCode = 401;
            }
        } else if (responseError != null && knownErrorCodes.contains(responseError.code)) {
            this.errorCode = responseError.code;
        } else {
            this.errorCode = 50000;
        }
    }

    /**
     * A new Moshi is built on every call. Reading the body with string() consumes it. Any
     * exception inside the try, including a null error body, still gives an ApiException with a
     * null responseError.
     */
    public static ApiException fromHttpException(HttpException httpException) {
        ResponseBody responseBody = httpException.response().errorBody();
        try {
            Moshi moshi = new Moshi.Builder().build();
            final JsonAdapter<ResponseErrorMoshi> errorJsonAdapter = moshi.adapter(ResponseErrorMoshi.class);
            ResponseErrorMoshi responseError = errorJsonAdapter.fromJson(responseBody.string());
            return new ApiException(httpException.code(), responseError);
        } catch (Exception e) {
            // error body could not be parsed
            return new ApiException(httpException.code(), null);
        }
    }

}
