/*
 * Issues OAuth requests to the cloud service through a Retrofit client whose HTTP layer adds Basic
 * client credentials, a fixed User-Agent and a no-cache directive to every request. The
 * constructor builds that client once, and each public method creates an OAuthApi proxy from it
 * and subscribes the call on the io scheduler. refreshSession guards one shared in-flight refresh
 * with a flag and an AsyncSubject, both read and written under the class lock, so overlapping
 * calls get the same result.
 */
package app.cloud;

import android.util.Base64;

import com.dorrinia.android.cloudservice.moshi.oauth.OAuthTokenMoshi;
import com.dorrinia.android.cloudservice.moshi.oauth.RefreshMoshi;
import com.dorrinia.android.cloudservice.moshi.wechat.BindAccountInfoMoshi;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import cloud.ellazo.OAuthApi;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.AsyncSubject;

import timber.log.Timber;

final class RetrofitAuthService implements AuthApi {

    /**
     * True from the start of a refresh request until its success or error callback runs; while
     * true, refreshSession hands out the existing subject instead of starting another request.
     */
    private boolean refreshing = false;
    private AsyncSubject<RefreshMoshi> refreshSubject;
    Retrofit retrofit;
    /**
     * Null means the User-Agent is taken from the first outgoing request and kept for all later
     * ones.
     */
    private String userAgent;

    RetrofitAuthService(String clientId, String clientSecret, String userAgent) {
        this.userAgent = userAgent;
        // The credential is the Base64 of clientId, a colon and clientSecret, so "a" and "b" give
        // the encoded form of "a:b". NO_WRAP keeps line breaks out of the header value.
        retrofit = createRetrofit(Base64.encodeToString(
                (clientId + ":" + clientSecret).getBytes(), Base64.NO_WRAP));
    }

    synchronized Retrofit createRetrofit(final String basicAuth) {
        SSLSocketFactory sslSocketFactory = null;
        X509TrustManager x509TrustManager = null;
        try {
            SslSocketProvider sslProvider = new SslSocketProvider();
            sslSocketFactory = sslProvider.getSocketFactory();
            x509TrustManager = sslProvider.getTrustManager();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // A TLS setup failure surfaces as a NullPointerException, so the constructor fails
            // instead of building a client without the custom socket factory.
            throw new NullPointerException();
        }
        if (sslSocketFactory == null || x509TrustManager == null) {
            throw new NullPointerException();
        }
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The field is written from the first intercepted request and then stays
                        // fixed, because a non-null value is always kept.
                        userAgent = userAgent != null ? userAgent : chain.request().header("User-Agent");
                        // addHeader appends Authorization, while header replaces any User-Agent.
                        // FORCE_NETWORK together with the null cache below makes every response
                        // come from the network.
                        return chain.proceed(
                                chain.request()
                                        .newBuilder()
                                        .addHeader("Authorization", String.format("Basic %s", basicAuth))
                                        .header("User-Agent", userAgent)
                                        .cacheControl(CacheControl.FORCE_NETWORK)
                                        .build()
                        );
                    }
                })
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .cache(null)
                .sslSocketFactory(sslSocketFactory, x509TrustManager)
                .build();

        // The base URL is read once here, so later config changes do not reach this instance.
        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(ClientConfig.getInstance().getCloudBaseUrl())
                .addConverterFactory(MoshiConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    @Override
    public Observable<BindAccountInfoMoshi> getBindAccount(String accessToken) {
        return retrofit.create(OAuthApi.class).authWeChatCode(accessToken).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<OAuthTokenMoshi> fetchOauthInfo() {
        // retry(3) resubscribes after each of up to three errors, giving at most four token
        // requests before an error reaches the caller.
        return retrofit.create(OAuthApi.class).requestToken("client_credentials")
                .subscribeOn(Schedulers.io()).retry(3L);
    }

    @Override
    public Observable<RefreshMoshi> refreshToken(String username, String password) {
        return retrofit.create(OAuthApi.class).loginWithPassword("password", username, password)
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<ResponseBody> fetchRaw(String url) {
        return retrofit.create(OAuthApi.class).revokeToken(url).subscribeOn(Schedulers.io());
    }

    // Concurrent callers share one in-flight refresh through the same subject.
    @Override
    public Observable<RefreshMoshi> refreshSession(final String refreshToken) {
        // The lock is the class object, the same one the callbacks take to clear the flag, so the
        // check-and-create step and the reset cannot interleave.
        synchronized (RetrofitAuthService.class) {
            if (!refreshing) {
                Timber.d("create new publish subject");
                refreshing = true;
                // Keeps the answer for a caller that subscribes after it came (its subscribeOn
                // may lose that race against a fast server).
                refreshSubject = AsyncSubject.create();
                OAuthApi oAuthApi = retrofit.create(OAuthApi.class);
                // The request is subscribed once here, not by callers. Callers only subscribe to
                // the subject, so their unsubscribing does not cancel it.
                oAuthApi.refreshToken("refresh_token", refreshToken)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Action1<RefreshMoshi>() {
                            @Override
                            public void call(RefreshMoshi moshi) {
                                // The value is emitted first, then the subject completes, then
                                // the flag clears. A caller arriving once the flag is clear
                                // starts a new refresh.
                                refreshSubject.onNext(moshi);
                                refreshSubject.onCompleted();
                                synchronized (RetrofitAuthService.class) {
                                    refreshing = false;
                                    Timber.d("set isRefreshing false");
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Every subscriber of this subject receives the error, including
                                // later ones. The first call after the flag clears starts a fresh
                                // subject.
                                refreshSubject.onError(throwable);
                                synchronized (RetrofitAuthService.class) {
                                    refreshing = false;
                                    Timber.d("set isRefreshing false");
                                }
                            }
                        }, new Action0() {
                            @Override
                            public void call() {
                            }
                        });
            }
            Timber.d("return publish subject");
            return refreshSubject;
        }
    }
}
