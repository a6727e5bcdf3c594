/*
 * Wraps the cloud service's REST endpoints as RxJava 1 Observables and keeps the credentials they
 * need. A single shared CloudClient builds three kinds of Retrofit: an unauthenticated one for the
 * resource host, a client-token one from fetchOauthInfo, and a user-credential one built from a
 * RefreshMoshi after login or refresh. Public calls wrap an ApiCall in callWithRefresh,
 * callWithReLogin or neither. callWithRefresh calls go through getApiRetrofit, so a user must have
 * logged in first, and a 401 refreshes the user credential. callWithReLogin calls go through
 * getTokenRetrofit, and a 401 fetches a fresh client token. In both cases the call then runs once
 * more.
 */
package app.cloud;

import cloud.ellazo.AppApi;
import cloud.ellazo.DeviceApi;
import cloud.ellazo.MapApi;
import cloud.ellazo.MessageApi;
import cloud.ellazo.ModelApi;
import cloud.ellazo.ResourceApi;
import cloud.ellazo.ShareApi;
import cloud.ellazo.SmsApi;
import cloud.ellazo.SupplyApi;
import cloud.ellazo.SweepApi;
import cloud.ellazo.TrialApi;
import cloud.ellazo.UserApi;

import app.net.http.ProgressListener;
import app.net.http.ProgressResponseBody;

import com.dorrinia.android.cloudservice.moshi.PageMoshi;
import com.dorrinia.android.cloudservice.moshi.app.AppUpdateMoshi;
import com.dorrinia.android.cloudservice.moshi.app.Image2PathMoshi;
import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.device.DeviceVoiceMoshi;
import com.dorrinia.android.cloudservice.moshi.device.ScheduledTaskMoshi;
import com.dorrinia.android.cloudservice.moshi.device.TaskMoshi;
import com.dorrinia.android.cloudservice.moshi.firm.FirmwareMoshi;
import com.dorrinia.android.cloudservice.moshi.map.MapMoshi;
import com.dorrinia.android.cloudservice.moshi.message.BroadcastDeleteMoshi;
import com.dorrinia.android.cloudservice.moshi.message.DeviceDeleteMoshi;
import com.dorrinia.android.cloudservice.moshi.message.MessageMoshi;
import com.dorrinia.android.cloudservice.moshi.message.MessageReadMoshi;
import com.dorrinia.android.cloudservice.moshi.model.ModelConfigMoshi;
import com.dorrinia.android.cloudservice.moshi.oauth.BaseTokenMoshi;
import com.dorrinia.android.cloudservice.moshi.oauth.OAuthTokenMoshi;
import com.dorrinia.android.cloudservice.moshi.oauth.RefreshMoshi;
import com.dorrinia.android.cloudservice.moshi.resetpwd.ResetPasswordMoshi;
import com.dorrinia.android.cloudservice.moshi.resource.AdConfigMoshi;
import com.dorrinia.android.cloudservice.moshi.resource.IconHashMoshi;
import com.dorrinia.android.cloudservice.moshi.sharedevice.ShareDeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.supply.SupplyMoshi;
import com.dorrinia.android.cloudservice.moshi.sweep.SweepMoshi;
import com.dorrinia.android.cloudservice.moshi.trials.TrialDeviceItemMoshi;
import com.dorrinia.android.cloudservice.moshi.trials.TrialDeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.trials.TrialDeviceStatusMoshi;
import com.dorrinia.android.cloudservice.moshi.user.CreateUserMoshi;
import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;
import com.dorrinia.android.cloudservice.moshi.user.WeChatUserMoshi;
import com.dorrinia.android.cloudservice.moshi.wechat.BindAccountInfoMoshi;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.AsyncSubject;

import timber.log.Timber;

/**
 * Returns cold Observables: no request is sent until something subscribes. Most public methods add
 * subscribeOn(Schedulers.io()), so the work starts on an I/O thread.
 */
public final class CloudClient implements CloudResourceApi {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built client to
     * other threads.
     */
    private static volatile CloudClient instance;
    /**
     * Sends the token and login requests that need no bearer header: client token, refresh,
     * refresh login, bind-account lookup and the revoke request in revokeToken.
     */
    AuthApi service;
    /**
     * authRetrofit is cached by getResourceRetrofit and sends no Authorization header.
     * tokenRetrofit carries the client token and refreshRetrofit the user credential; both are
     * replaced whenever a new token arrives.
     */
    private Retrofit authRetrofit, tokenRetrofit, refreshRetrofit;
    /**
     * The current user credential. Its refreshToken drives refreshes, and callWithRefresh only
     * retries after a 401 while it is non-null.
     */
    private RefreshMoshi refreshMoshi;
    /**
     * Set through setProgressCallback; progressListener reports download percentages to it.
     */
    private ProgressCallback progressCallback;
    /**
     * A new subject is created for each refresh, and every caller that arrives during that refresh
     * shares it. Volatile so the unsynchronized read in refreshCredential sees the latest one.
     */
    private volatile AsyncSubject<Retrofit> refreshSubject;
    /**
     * True from the moment a refresh starts until its result or error has been pushed into
     * refreshSubject.
     */
    private volatile boolean refreshing = false;
    /**
     * The last answer from loginWithBindAccount, kept even when it carries no refresh token.
     */
    private BindAccountInfoMoshi bindAccountInfo;
    /**
     * The client token behind tokenRetrofit. getTokenRetrofit fetches a new one when this is null
     * or expired.
     */
    private OAuthTokenMoshi currentToken;

    /**
     * Builds the User-Agent from the given app name and version, the OS release, device brand and
     * model, and the default locale's language and country, then stores it in ClientConfig. The
     * interceptors read ClientConfig on every request, so a later change still reaches them. The
     * auth service, however, only gets the value present when the client is constructed.
     */
    public static void setUserAgent(String name, String version) {
        String userAgent = String.format("%s/%s Android/%s Phone/%s-%s) Lang/%s Region/%s",
                name,
                version,
                android.os.Build.VERSION.RELEASE,
                android.os.Build.BRAND,
                android.os.Build.MODEL,
                Locale.getDefault().getLanguage(),
                Locale.getDefault().getCountry());

        ClientConfig.getInstance().setUserAgent(userAgent);
    }

    /**
     * Lazily creates the shared client. The outer null check skips the lock once the instance
     * exists, and the inner check stops two threads that both passed the outer check from each
     * building one.
     */
    public static CloudClient getInstance() {
        if (instance == null) {
            synchronized (CloudClient.class) {
                if (instance == null) {
                    instance = new CloudClient();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the client credentials for the auth service. The first key is unmasked without a
     * guard, so an exception there propagates out of the constructor. Only the second key falls
     * back to an empty secret.
     */
    public CloudClient() {
        String clientKey = SecretDecoder.unmaskString(SecretDecoder.decodeFirstKey());
        String secretKey;
        try {
            secretKey = SecretDecoder.unmaskString(SecretDecoder.decodeSecondKey());
        } catch (IllegalArgumentException placeholderKey) {
            // SecretDecoder's xor key is a placeholder in this tree, so the secret does not unmask to
            // Base64 text; none is sent then (the cloud stand-in takes any client credentials).
            secretKey = "";
        }
        // The user agent is copied into the service here, so setUserAgent should run before the
        // first getInstance for token requests to carry it.
        service = new RetrofitAuthService(clientKey, secretKey, ClientConfig.getInstance().getUserAgent());
    }

    /**
     * Builds the resource-host Retrofit on first use and reuses it afterwards. If the SSL setup
     * fails, nothing is cached and the error goes to this subscriber, so the next call tries the
     * setup again.
     */
    private Observable<Retrofit> getResourceRetrofit() {
        if (authRetrofit == null) {
            SSLSocketFactory instance;
            X509TrustManager trustManager;
            try {
                SslConfig sslConfig = new SslConfig();
                instance = sslConfig.getSocketFactory();
                trustManager = sslConfig.getTrustManager();
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                return Observable.error(e);
            }

            // A missing socket factory or trust manager becomes an error on the stream rather than
            // a client built without them.
            if (instance == null || trustManager == null) {
                return Observable.error(new NullPointerException());
            }

            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            String header;
                            // The User-Agent configured in ClientConfig wins. If none is set, the
                            // request's own header is re-applied, so header() replaces rather than
                            // duplicates it.
                            if (ClientConfig.getInstance().getUserAgent() != null) {
                                //use custom user-agent
                                header = ClientConfig.getInstance().getUserAgent();
                            } else {
                                header = chain
                                        .request()
                                        .header("User-Agent");
                            }

                            // FORCE_NETWORK sends every request to the server; together with
                            // cache(null) on the client, no response is ever served from a local
                            // cache.
                            Request newRequest = chain
                                    .request()
                                    .newBuilder()
                                    .header("User-Agent", header)
                                    .cacheControl(CacheControl.FORCE_NETWORK)
                                    .build();

                            return chain.proceed(newRequest);
                        }
                    })
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .cache(null)
                    .sslSocketFactory(instance, trustManager)
                    .build();

            // Its call adapter subscribes every request on Schedulers.io(), so resource calls
            // leave the caller's thread even without the caller's subscribeOn.
            authRetrofit = new Retrofit.Builder()
                    .client(httpClient)
                    .baseUrl(ClientConfig.getInstance().getResourceBaseUrl())
                    .addConverterFactory(MoshiConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build();
        }

        // Returns the cached instance wrapped in a stream so that resource calls can chain onto it
        // with flatMap, like the token-based calls do.
        return Observable.just(authRetrofit);
    }

    // Only one refresh runs at a time; concurrent callers share the same subject.
    public Observable<Retrofit> refreshCredential(final String refresh) {
        // Fast path without the lock: while a refresh is in flight, the caller gets the shared
        // subject and no second request starts.
        if (refreshing) {
            return refreshSubject;
        }

        // Locks on the class, the same monitor used to clear the flag, so starting and finishing a
        // refresh cannot interleave.
        synchronized (CloudClient.class) {
            if (!refreshing) {
                // Keeps the answer for a caller that subscribes after it came (the request is
                // already running when this method returns the subject).
                refreshSubject = AsyncSubject.create();
                refreshing = true;
                Timber.d("create user credential refreshing subject");

                // Seeds a credential holding only the refresh token when none exists yet. A 401
                // from callWithRefresh can then start another refresh before the first answer
                // arrives. The seed is replaced when that answer comes.
                if (refreshMoshi == null && refresh != null) {
                    refreshMoshi = new RefreshMoshi();
                    refreshMoshi.refreshToken = refresh;
                }
                // The refresh subscribes here, right away, not when a caller subscribes to the
                // returned subject. It therefore runs even if nobody listens.
                service.refreshSession(refresh)
                        .subscribeOn(Schedulers.io())
                        .map(new Func1<RefreshMoshi, Retrofit>() {
                            @Override
                            public Retrofit call(RefreshMoshi refreshInfo) {
                                // The new credential and the Retrofit built from it are stored
                                // before the subject emits. A caller that re-runs its request on
                                // this signal therefore already sees the new refreshRetrofit
                                // through getApiRetrofit.
                                refreshMoshi = refreshInfo;
                                refreshRetrofit = createTokenRetrofit(refreshInfo);
                                return refreshRetrofit;
                            }
                        })
                        .subscribe(new Action1<Retrofit>() {
                            @Override
                            public void call(Retrofit retrofit) {
                                // The value is kept before the flag is cleared and reaches every
                                // subscriber, early or late, with onCompleted. A caller arriving
                                // in between receives this subject rather than starting another
                                // refresh.
                                refreshSubject.onNext(retrofit);
                                refreshSubject.onCompleted();
                                synchronized (CloudClient.class) {
                                    refreshing = false;
                                    Timber.d("finish refresh user credential");
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A failed refresh ends the subject with the error, and every
                                // caller waiting on it fails with the same throwable. Clearing the
                                // flag afterwards lets the next 401 start a fresh attempt.
                                refreshSubject.onError(throwable);
                                synchronized (CloudClient.class) {
                                    refreshing = false;
                                    Timber.d("finish refresh user credential with error");
                                }
                            }
                        });
            }
        }

        // Returns the subject of the refresh this call started or found already running. It emits
        // the new Retrofit once and then completes.
        return refreshSubject;
    }

    /**
     * Fetches a client token and builds a Retrofit carrying it. currentToken and tokenRetrofit are
     * updated together inside map, so getTokenRetrofit returns the cached copy until that token
     * expires.
     */
    private Observable<Retrofit> obtainTokenRetrofit() {
        return service.fetchOauthInfo()
                .map(new Func1<OAuthTokenMoshi, Retrofit>() {
                    @Override
                    public Retrofit call(OAuthTokenMoshi tokenMoshi) {
                        currentToken = tokenMoshi;
                        tokenRetrofit = createTokenRetrofit(tokenMoshi);
                        return tokenRetrofit;
                    }
                });
    }

    /**
     * Builds a fresh Retrofit on the cloud base URL whose requests carry the given token. It is
     * synchronized because several login and refresh paths can call it from different threads.
     * Each call makes a new OkHttpClient and SSL setup; nothing here is cached.
     */
    private synchronized Retrofit createTokenRetrofit(final BaseTokenMoshi tokenMoshi) {
        SSLSocketFactory socketFactory;
        X509TrustManager trustManager;
        try {
            SslConfig sslConfig = new SslConfig();
            socketFactory = sslConfig.getSocketFactory();
            trustManager = sslConfig.getTrustManager();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // An SSL setup failure is rethrown as a NullPointerException. Because every caller
            // runs this inside map, it reaches subscribers as an error on their stream.
            throw new NullPointerException();
        }

        if (socketFactory == null || trustManager == null) {
            throw new NullPointerException();
        }

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        String header;
                        if (ClientConfig.getInstance().getUserAgent() != null) {
                            //use custom user-agent
                            header = ClientConfig.getInstance().getUserAgent();
                        } else {
                            header = chain
                                    .request()
                                    .header("User-Agent");
                        }

                        // Builds the Authorization value from the token's type and access token
                        // joined by a space; tokenType "Bearer" with accessToken "abc" gives
                        // "Bearer abc". addHeader appends rather than replaces, unlike the
                        // resource client's header().
                        Request newRequest = chain
                                .request()
                                .newBuilder()
                                .addHeader("Authorization",
                                        String.format("%s %s", tokenMoshi.tokenType, tokenMoshi.accessToken))
                                .addHeader("User-Agent", header)
                                .cacheControl(CacheControl.FORCE_NETWORK)
                                .build();
                        return chain.proceed(newRequest);
                    }
                })
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .cache(null)
                .sslSocketFactory(socketFactory, trustManager)
                .build();

        // Uses the plain call adapter, not the io-scheduled one. Requests therefore run on
        // whatever thread subscribes, which is why the public methods add
        // subscribeOn(Schedulers.io()).
        return new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(ClientConfig.getInstance().getCloudBaseUrl())
                .addConverterFactory(MoshiConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * Reuses the client-token Retrofit while a non-expired token backs it. Otherwise it fetches a
     * new token, which also replaces tokenRetrofit for later calls.
     */
    final Observable<Retrofit> getTokenRetrofit() {
        if (currentToken == null || currentToken.isExpired() || tokenRetrofit == null) {
            return obtainTokenRetrofit();
        } else {
            return Observable.just(tokenRetrofit);
        }
    }

    /**
     * Goes through callWithReLogin, so a 401 from this request fetches a new client token and
     * tries once more. It does not touch the user credential.
     */
    public Observable<ResponseBody> login(final String username, String password) {
        return callWithReLogin(new ServiceBodyRequest(this, username, password)).subscribeOn(Schedulers.io());
    }

    /**
     * Sends weChatUser to UserApi.bindWeChatUser using the client-token Retrofit and emits the
     * credential the server returns. accessCode is not used in this request.
     */
    public Observable<RefreshMoshi> loginWithWeChat(final String accessCode, final WeChatUserMoshi weChatUser) {
        return callWithReLogin(new ApiCall<RefreshMoshi>() {
            @Override
            public Observable<RefreshMoshi> execute() {
                return getTokenRetrofit().flatMap(new Func1<Retrofit, Observable<RefreshMoshi>>() {
                    @Override
                    public Observable<RefreshMoshi> call(Retrofit retrofit) {
                        return retrofit.create(UserApi.class).bindWeChatUser(weChatUser);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Turns the credential from loginWithWeChat into the user session: it stores refreshMoshi and
     * refreshRetrofit, so the callWithRefresh methods can then run.
     */
    public Observable<Retrofit> bindWeChat(final String accessCode, final WeChatUserMoshi weChatUser) {
        return loginWithWeChat(accessCode, weChatUser)
                .map(new Func1<RefreshMoshi, Retrofit>() {
                    @Override
                    public Retrofit call(RefreshMoshi moshi) {
                        refreshMoshi = moshi;
                        refreshRetrofit = createTokenRetrofit(moshi);
                        return refreshRetrofit;
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Exchanges a refresh token and domain for a new credential through the auth service and makes
     * it the current user session. No 401 retry is wrapped around this call.
     */
    public Observable<Retrofit> refreshTokenLogin(final String refresh, String domain) {
        return service.refreshToken(refresh, domain)
                .map(new Func1<RefreshMoshi, Retrofit>() {
                    @Override
                    public Retrofit call(RefreshMoshi moshi) {
                        refreshMoshi = moshi;
                        refreshRetrofit = createTokenRetrofit(moshi);
                        return refreshRetrofit;
                    }
                }).subscribeOn(Schedulers.io());
    }

    /**
     * Looks up the bound account for an email and keeps the answer in bindAccountInfo in every
     * case.
     */
    public Observable<Retrofit> loginWithBindAccount(String email) {
        return service.getBindAccount(email)
                .map(new Func1<BindAccountInfoMoshi, Retrofit>() {
                    @Override
                    public Retrofit call(BindAccountInfoMoshi bindAccountInfoMoshi) {
                        bindAccountInfo = bindAccountInfoMoshi;
                        // The answer only becomes a session when it includes a refresh token. Its
                        // token fields are copied into a RefreshMoshi so the same Retrofit builder
                        // and refresh logic can use it.
                        if (bindAccountInfo.refreshToken != null) {
                            RefreshMoshi moshi = new RefreshMoshi();
                            moshi.accessToken = bindAccountInfo.accessToken;
                            moshi.refreshToken = bindAccountInfo.refreshToken;
                            moshi.expires = bindAccountInfo.expires;
                            moshi.tokenType = bindAccountInfo.tokenType;
                            moshi.scope = bindAccountInfo.scope;
                            refreshMoshi = moshi;
                            refreshRetrofit = createTokenRetrofit(moshi);
                            return refreshRetrofit;
                        } else {
                            // Without a refresh token the stream emits null, and the current
                            // session and refreshRetrofit stay as they were.
                            return null;
                        }
                    }
                }).subscribeOn(Schedulers.io());
    }

    /**
     * Runs a ShareUpdateRequest built with this client and the given arguments under
     * callWithRefresh, so a 401 refreshes the user credential and retries once.
     */
    public Observable<ResponseBody> getAvatar(final String username, final String publicKey) {
        return callWithRefresh(new ShareUpdateRequest(this, username, publicKey)).subscribeOn(Schedulers.io());
    }

    public Observable<ResponseBody> getFileLink(final String username, final String deviceId) {
        return callWithRefresh(new ShareRemoveRequest(this, username, deviceId)).subscribeOn(Schedulers.io());
    }

    /**
     * Receives download progress as a whole percentage computed in progressListener.
     */
    public interface ProgressCallback {
        public void onProgress(int progress);
    }

    /**
     * Runs a MessagePageQuery for the given page, page size and username under callWithRefresh.
     */
    public Observable<PageMoshi<MessageMoshi>> listMessages(final int page, final int pageSize, final String username) {
        return callWithRefresh(new MessagePageQuery(this, page, pageSize, username)).subscribeOn(Schedulers.io());
    }

    /**
     * Same arguments as listMessages, but runs a MessagePageSearch request object.
     */
    public Observable<PageMoshi<MessageMoshi>> listMessagesPage(final int page, final int pageSize, final String username) {
        return callWithRefresh(new MessagePageSearch(this, page, pageSize, username)).subscribeOn(Schedulers.io());
    }

    /**
     * Sends the read request to MessageApi.markMessagesRead with the user-credential Retrofit. A
     * 401 triggers one refresh and retry.
     */
    public Observable<ResponseBody> markMessageRead(final MessageReadMoshi request) {
        return callWithRefresh(new ApiCall<ResponseBody>() {
            @Override
            public Observable<ResponseBody> execute() {
                return getApiRetrofit().flatMap(new Func1<Retrofit, Observable<ResponseBody>>() {
                    @Override
                    public Observable<ResponseBody> call(Retrofit retrofit) {
                        return retrofit.create(MessageApi.class).markMessagesRead(request);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Runs a DeviceFlagRequest with the username and the enabled flag, under the user-credential
     * retry.
     */
    public Observable<DeviceMoshi> setDeviceOnline(final String username, boolean enabled) {
        return callWithRefresh(new DeviceFlagRequest(this, username, enabled)).subscribeOn(Schedulers.io());
    }

    /**
     * Passes messageId and read to a DeviceBindRequest and runs it under callWithRefresh.
     */
    public Observable<ResponseBody> setMessageFlag(final Long messageId, final Boolean read) {
        return callWithRefresh(new DeviceBindRequest(this, messageId, read)).subscribeOn(Schedulers.io());
    }

    public Observable<ShareDeviceMoshi> shareDevice(final String username, final String shareCode) {
        return callWithRefresh(new ShareDeviceRequest(this, username, shareCode)).subscribeOn(Schedulers.io());
    }

    /**
     * Sends the current user credential's access token through the auth service. Whatever the body
     * is, the stream emits a single null Void. Without a stored access token it emits null at once
     * and sends nothing. refreshMoshi is not cleared here.
     */
    public Observable<Void> revokeToken() {
        BaseTokenMoshi token;
        // Reads the field once into a local, so the null check and the token that is used come
        // from the same credential object.
        if ((token = refreshMoshi) != null && token.accessToken != null) {
            return service.fetchRaw(token.accessToken).subscribeOn(Schedulers.io())
                    .concatMap(new Func1<ResponseBody, Observable<Void>>() {
                        @Override
                        public Observable<Void> call(ResponseBody responseBody) {
                            // Drops the response body and keeps only the fact that the request
                            // finished.
                            return Observable.just((Void) null);
                        }
                    });
        } else {
            return Observable.just((Void) null);
        }
    }

    /**
     * Returns the current user credential, or null before any login. The same object is shared
     * with the client, not copied.
     */
    public RefreshMoshi getRefreshMoshi() {
        return refreshMoshi;
    }

    /**
     * Runs a ShareListRequest for the username and path under callWithRefresh.
     */
    public Observable<ResponseBody> getFileContent(final String username, final String path) {
        return callWithRefresh(new ShareListRequest(this, username, path)).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches model configuration with the client-token Retrofit; a 401 fetches a new client token
     * and retries once.
     */
    @Override
    public Observable<ModelConfigMoshi> getModelConfig() {
        return callWithReLogin(new ApiCall<ModelConfigMoshi>() {
            @Override
            public Observable<ModelConfigMoshi> execute() {
                return getTokenRetrofit().flatMap(new Func1<Retrofit, Observable<ModelConfigMoshi>>() {
                    @Override
                    public Observable<ModelConfigMoshi> call(Retrofit retrofit) {
                        return retrofit.create(ModelApi.class).getModelConfig();
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Runs a DeviceRemoveRequest with the type and file path under the user-credential retry.
     */
    public Observable<ResponseBody> uploadFile(String type, final String filePath) {
        return callWithRefresh(new DeviceRemoveRequest(this, type, filePath)).subscribeOn(Schedulers.io());
    }

    /**
     * Resource-host call with no token and no 401 handling: any HTTP error goes straight to the
     * subscriber.
     */
    public Observable<IconHashMoshi> getIconHashByName(final String name) {
        return getResourceRetrofit().flatMap(new Func1<Retrofit, Observable<IconHashMoshi>>() {
            @Override
            public Observable<IconHashMoshi> call(Retrofit retrofit) {
                return retrofit.create(ResourceApi.class).getViewPageHash(name);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches the general icon hash from the resource host; errors are passed through unchanged.
     */
    public Observable<IconHashMoshi> getIconHash() {
        return getResourceRetrofit().flatMap(new Func1<Retrofit, Observable<IconHashMoshi>>() {
            @Override
            public Observable<IconHashMoshi> call(Retrofit retrofit) {
                return retrofit.create(ResourceApi.class).getIconHash();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches the icon hash for a model id and version from the resource host, without
     * authentication or retry.
     */
    @Override
    public Observable<IconHashMoshi> getIconHash(final int modelId, final String version) {
        return getResourceRetrofit().flatMap(new Func1<Retrofit, Observable<IconHashMoshi>>() {
            @Override
            public Observable<IconHashMoshi> call(Retrofit retrofit) {
                return retrofit.create(ResourceApi.class).getModelIconHash(modelId, version);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Downloads a model image and emits its raw bytes.
     */
    @Override
    public Observable<byte[]> getIconData(final int modelId, final String hash) {
        return getResourceRetrofit().flatMap(new Func1<Retrofit, Observable<retrofit2.Response<ResponseBody>>>() {
            @Override
            public Observable<retrofit2.Response<ResponseBody>> call(Retrofit retrofit) {
                return retrofit.create(ResourceApi.class).getModelImage(modelId, hash);
            }
        }).flatMap(new Func1<retrofit2.Response<ResponseBody>, Observable<byte[]>>() {
            @Override
            public Observable<byte[]> call(retrofit2.Response<ResponseBody> response) {
                // Reading the body can fail with an IOException, or with a NullPointerException
                // when there is no body, for example on a non-2xx response. Both become a single
                // null item instead of an error, so callers must check for null.
                try {
                    return Observable.just(response.body().bytes());
                } catch (IOException | NullPointerException e) {
                    return Observable.just((byte[]) null);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Runs a ConfigRequest with fileVersion and version under callWithRefresh.
     */
    public Observable<ResponseBody> getFileByVersion(String fileVersion, final int version) {
        return callWithRefresh(new ConfigRequest(this, fileVersion, version)).subscribeOn(Schedulers.io());
    }

    /**
     * Downloads a file from the cloud base URL and emits its bytes, reporting progress along the
     * way. A new client is built on every call. It has no SSL setup, no User-Agent override and no
     * Authorization header, unlike the other clients here.
     */
    public Observable<byte[]> downloadSupplyFile(final String path) {
        // cache(null) keeps the body from being stored, so each download streams fresh from the
        // network.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder().cache(null);

        // Must be registered before build(): the builder's network interceptor list is copied into
        // the client when it is built.
        addProgressInterceptor(httpClient);

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create())
                .baseUrl(ClientConfig.getInstance().getCloudBaseUrl())
                .client(httpClient.build())
                .build();

        // No 401 handling wraps this call; an HTTP failure reaches the subscriber as is.
        return retrofit.create(AppApi.class).downloadApp(path)
                .flatMap(new Func1<retrofit2.Response<ResponseBody>, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> call(retrofit2.Response<ResponseBody> response) {
                        // Unlike getIconData, a read failure or missing body becomes an error here
                        // after being logged, not a null item.
                        try {
                            return Observable.just(response.body().bytes());
                        } catch (IOException | NullPointerException e) {
                            Timber.e(e);
                            return Observable.error(e);
                        }
                    }
                }).subscribeOn(Schedulers.io());
    }

    /**
     * Converts byte counts into a percentage for progressCallback. A callback must be set before a
     * download that reports a positive length reaches this listener.
     */
    final ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(long bytesRead, long contentLength, boolean done) {
            // A zero or negative length means the total size is unknown, for example with chunked
            // transfer. Skipping it also avoids a division by zero.
            if (contentLength <= 0) {
                return;
            }
            // Multiplies before dividing in long arithmetic so small ratios are not truncated to
            // zero: 512 bytes of 2048 gives 51200 / 2048 = 25.
            int progress = (int) (bytesRead * 100 / contentLength);
            progressCallback.onProgress(progress);
        }
    };

    /**
     * Adds a network interceptor that replaces each response body with a ProgressResponseBody tied
     * to progressListener.
     */
    private void addProgressInterceptor(OkHttpClient.Builder httpClient) {
        httpClient.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The request goes on unchanged; only the response body is swapped. The status and
                // headers stay the same.
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                        .build();
            }
        });
    }

    /**
     * Replaces any earlier callback. The listener reads this field at each progress event, so a
     * change takes effect during a running download.
     */
    public void setProgressCallback(ProgressCallback callback) {
        progressCallback = callback;
    }

    /**
     * Runs a DeviceUpdateRequest built from the info and deviceId under callWithRefresh.
     */
    public Observable<DeviceMoshi> saveDevice(final String deviceId, final DeviceMoshi info) {
        return callWithRefresh(new DeviceUpdateRequest(this, info, deviceId)).subscribeOn(Schedulers.io());
    }

    /**
     * Runs a DeviceQuery with deviceId and bindCode under the user-credential retry.
     */
    public Observable<DeviceMoshi> deleteDeviceProperty(final String deviceId, final String bindCode) {
        return callWithRefresh(new DeviceQuery(this, deviceId, bindCode)).subscribeOn(Schedulers.io());
    }

    /**
     * Runs an ActivatedPageRequest for the username, page and page size under callWithRefresh.
     */
    public Observable<PageMoshi<DeviceMoshi>> listDevices(final String username, final int page, final int pageSize) {
        return callWithRefresh(new ActivatedPageRequest(this, username, page, pageSize)).subscribeOn(Schedulers.io());
    }

    /**
     * Calls listDevices with a fixed page size of 20, so page 2 asks for the second block of 20
     * devices.
     */
    public Observable<PageMoshi<DeviceMoshi>> listDevicesFirstPage(final String username, final int page) {
        return listDevices(username, page, 20);
    }

    /**
     * Runs a TaskResponseCall with both arguments under callWithRefresh.
     */
    public Observable<ResponseBody> deleteScheduledTask(final String ignore, String username) {
        return callWithRefresh(new TaskResponseCall(this, ignore, username)).subscribeOn(Schedulers.io());
    }

    /**
     * Looks up UserApi.getUserByAccount for the username through the client-token Retrofit. A 401
     * fetches a new client token and retries once.
     */
    public Observable<UserMoshi> removeUser(final String username) {
        return callWithReLogin(new ApiCall<UserMoshi>() {
            @Override
            public Observable<UserMoshi> execute() {
                return getTokenRetrofit().flatMap(new Func1<Retrofit, Observable<UserMoshi>>() {
                    @Override
                    public Observable<UserMoshi> call(Retrofit retrofit) {
                        return retrofit.create(UserApi.class).getUserByAccount(username);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Sends filePath to SmsApi.sendSms with the client token, retrying once after a 401 with a new
     * token.
     */
    public Observable<ResponseBody> getResourceFile(final String filePath) {
        return callWithReLogin(new ApiCall<ResponseBody>() {
            @Override
            public Observable<ResponseBody> execute() {
                return getTokenRetrofit().flatMap(new Func1<Retrofit, Observable<ResponseBody>>() {
                    @Override
                    public Observable<ResponseBody> call(Retrofit retrofit) {
                        return retrofit.create(SmsApi.class).sendSms(filePath);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Issues UserApi.headUser for userPath and emits the whole Retrofit Response, so callers can
     * read the status code. A 401 error fetches a new client token and retries once.
     */
    public Observable<retrofit2.Response<Void>> getUserSetting(final String userPath) {
        return callWithReLogin(new ApiCall<retrofit2.Response<Void>>() {
            @Override
            public Observable<retrofit2.Response<Void>> execute() {
                return getTokenRetrofit().flatMap(new Func1<Retrofit, Observable<retrofit2.Response<Void>>>() {
                    @Override
                    public Observable<retrofit2.Response<Void>> call(Retrofit retrofit) {
                        return retrofit.create(UserApi.class).headUser(userPath);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Calls ModelApi.checkModelTypes with the client-token Retrofit and emits the Response, not a
     * body.
     */
    @Override
    public Observable<retrofit2.Response<Void>> checkConnection() {
        return callWithReLogin(new ApiCall<retrofit2.Response<Void>>() {
            @Override
            public Observable<retrofit2.Response<Void>> execute() {
                return getTokenRetrofit().flatMap(new Func1<Retrofit, Observable<retrofit2.Response<Void>>>() {
                    @Override
                    public Observable<retrofit2.Response<Void>> call(Retrofit retrofit) {
                        return retrofit.create(ModelApi.class).checkModelTypes();
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches a map by id with the user-credential Retrofit; a 401 refreshes the credential and
     * retries once.
     */
    public Observable<MapMoshi> getMap(final String mapId) {
        return callWithRefresh(new ApiCall<MapMoshi>() {
            @Override
            public Observable<MapMoshi> execute() {
                return getApiRetrofit().flatMap(new Func1<Retrofit, Observable<MapMoshi>>() {
                    @Override
                    public Observable<MapMoshi> call(Retrofit retrofit) {
                        return retrofit.create(MapApi.class).getMap(mapId);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Downloads a map file with the user credential and emits its bytes.
     */
    public Observable<byte[]> downloadMap(final String filePath) {
        return callWithRefresh(new ApiCall<byte[]>() {
            @Override
            public Observable<byte[]> execute() {
                return getApiRetrofit().flatMap(new Func1<Retrofit, Observable<retrofit2.Response<ResponseBody>>>() {
                    @Override
                    public Observable<retrofit2.Response<ResponseBody>> call(Retrofit retrofit) {
                        return retrofit.create(MapApi.class).downloadMapBinary(filePath);
                    }
                }).flatMap(new Func1<retrofit2.Response<ResponseBody>, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> call(retrofit2.Response<ResponseBody> response) {
                        // A read failure or missing body yields a null item rather than an error,
                        // so a 401 retry only happens when the HTTP call itself fails.
                        try {
                            return Observable.just(response.body().bytes());
                        } catch (IOException | NullPointerException e) {
                            return Observable.just((byte[]) null);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches the device for a username with the user credential, passing the fixed flags true and
     * false.
     */
    public Observable<DeviceMoshi> getDevice(final String username) {
        return callWithRefresh(new ApiCall<DeviceMoshi>() {
            @Override
            public Observable<DeviceMoshi> execute() {
                return getApiRetrofit().flatMap(new Func1<Retrofit, Observable<DeviceMoshi>>() {
                    @Override
                    public Observable<DeviceMoshi> call(Retrofit retrofit) {
                        return retrofit.create(DeviceApi.class).getDevice(username, true, false);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Reads a device's properties by id with the user-credential Retrofit.
     */
    public Observable<DeviceMoshi> getDeviceInfo(final String deviceId) {
        return callWithRefresh(new ApiCall<DeviceMoshi>() {
            @Override
            public Observable<DeviceMoshi> execute() {
                return getApiRetrofit().flatMap(new Func1<Retrofit, Observable<DeviceMoshi>>() {
                    @Override
                    public Observable<DeviceMoshi> call(Retrofit retrofit) {
                        return retrofit.create(DeviceApi.class).getDeviceProperties(deviceId);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Lists share invitations for the username through ShareApi with the user credential.
     */
    public Observable<ShareDeviceMoshi> getShareInfo(final String username) {
        return callWithRefresh(new ApiCall<ShareDeviceMoshi>() {
            @Override
            public Observable<ShareDeviceMoshi> execute() {
                return getApiRetrofit().flatMap(new Func1<Retrofit, Observable<ShareDeviceMoshi>>() {
                    @Override
                    public Observable<ShareDeviceMoshi> call(Retrofit retrofit) {
                        return retrofit.create(ShareApi.class).listInvitations(username);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches the logged-in user. It fails with "No login info" from getApiRetrofit when no
     * session exists.
     */
    public Observable<UserMoshi> getCurrentUser() {
        return callWithRefresh(new ApiCall<UserMoshi>() {
            @Override
            public Observable<UserMoshi> execute() {
                return getApiRetrofit().flatMap(new Func1<Retrofit, Observable<UserMoshi>>() {
                    @Override
                    public Observable<UserMoshi> call(Retrofit retrofit) {
                        return retrofit.create(UserApi.class).getCurrentUser();
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Runs a UserInfoRequest with the username and user info under callWithRefresh.
     */
    public Observable<UserMoshi> updateUser(final String username, final UserMoshi userInfo) {
        return callWithRefresh(new UserInfoRequest(this, username, userInfo)).subscribeOn(Schedulers.io());
    }

    /**
     * Runs a CreateUserRequest under callWithRefresh, so it also needs a stored user credential to
     * succeed.
     */
    public Observable<UserMoshi> createUser(final CreateUserMoshi data, String password) {
        return callWithRefresh(new CreateUserRequest(this, data, password)).subscribeOn(Schedulers.io());
    }

    /**
     * Calls TrialApi.startTrial with the deviceId through the user-credential Retrofit.
     */
    public Observable<ResponseBody> getTrialDeviceImage(final String deviceId) {
        return callWithRefresh(new ApiCall<ResponseBody>() {
            @Override
            public Observable<ResponseBody> execute() {
                return getApiRetrofit().flatMap(new Func1<Retrofit, Observable<ResponseBody>>() {
                    @Override
                    public Observable<ResponseBody> call(Retrofit retrofit) {
                        return retrofit.create(TrialApi.class).startTrial(deviceId);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Calls UserApi.deleteUser with the given id through the user-credential Retrofit.
     */
    public Observable<ResponseBody> getUserAvatar(final String deviceId) {
        return callWithRefresh(new ApiCall<ResponseBody>() {
            @Override
            public Observable<ResponseBody> execute() {
                return getApiRetrofit().flatMap(new Func1<Retrofit, Observable<ResponseBody>>() {
                    @Override
                    public Observable<ResponseBody> call(Retrofit retrofit) {
                        return retrofit.create(UserApi.class).deleteUser(deviceId);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Runs a ResetPasswordRequest under callWithReLogin: a 401 fetches a new client token, not a
     * user refresh.
     */
    public Observable<UserMoshi> resetPassword(final String email, final ResetPasswordMoshi data) {
        return callWithReLogin(new ResetPasswordRequest(this, email, data)).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches a user by id with the client-token Retrofit, retrying once with a new token after a
     * 401.
     */
    public Observable<UserMoshi> getUserInfo(final String id) {
        return callWithReLogin(new ApiCall<UserMoshi>() {
            @Override
            public Observable<UserMoshi> execute() {
                return getTokenRetrofit().flatMap(new Func1<Retrofit, Observable<UserMoshi>>() {
                    @Override
                    public Observable<UserMoshi> call(Retrofit retrofit) {
                        return retrofit.create(UserApi.class).getUser(id);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Runs a UserUpdateRequest with the id and both passwords under callWithReLogin.
     */
    public Observable<ResponseBody> changePassword(final String id, final String oldPassword, final String newPassword) {
        return callWithReLogin(new UserUpdateRequest(this, id, oldPassword, newPassword)).subscribeOn(Schedulers.io());
    }

    /**
     * Calls TrialApi.cancelTrialShare for the deviceId with the user credential.
     */
    public Observable<ResponseBody> getTrialDeviceInfo(final String deviceId) {
        return callWithRefresh(new ApiCall<ResponseBody>() {
            @Override
            public Observable<ResponseBody> execute() {
                return getApiRetrofit().flatMap(new Func1<Retrofit, Observable<ResponseBody>>() {
                    @Override
                    public Observable<ResponseBody> call(Retrofit retrofit) {
                        return retrofit.create(TrialApi.class).cancelTrialShare(deviceId);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches the trial share for the id with the user credential, refreshing once on a 401.
     */
    public Observable<TrialDeviceMoshi> getTrialDevice(final String id) {
        return callWithRefresh(new ApiCall<TrialDeviceMoshi>() {
            @Override
            public Observable<TrialDeviceMoshi> execute() {
                return getApiRetrofit().flatMap(new Func1<Retrofit, Observable<TrialDeviceMoshi>>() {
                    @Override
                    public Observable<TrialDeviceMoshi> call(Retrofit retrofit) {
                        return retrofit.create(TrialApi.class).getTrialShare(id);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches a device's trial status with the user credential.
     */
    public Observable<TrialDeviceStatusMoshi> getTrialDeviceStatus(final String deviceId) {
        return callWithRefresh(new ApiCall<TrialDeviceStatusMoshi>() {
            @Override
            public Observable<TrialDeviceStatusMoshi> execute() {
                return getApiRetrofit().flatMap(new Func1<Retrofit, Observable<TrialDeviceStatusMoshi>>() {
                    @Override
                    public Observable<TrialDeviceStatusMoshi> call(Retrofit retrofit) {
                        return retrofit.create(TrialApi.class).getTrialStatus(deviceId);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Lists trial devices with the user credential, refreshing once on a 401.
     */
    public Observable<List<TrialDeviceItemMoshi>> listTrialDevices() {
        return callWithRefresh(new ApiCall<List<TrialDeviceItemMoshi>>() {
            @Override
            public Observable<List<TrialDeviceItemMoshi>> execute() {
                return getApiRetrofit().flatMap(new Func1<Retrofit, Observable<List<TrialDeviceItemMoshi>>>() {
                    @Override
                    public Observable<List<TrialDeviceItemMoshi>> call(Retrofit retrofit) {
                        return retrofit.create(TrialApi.class).listTrialDevices();
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Sends the read request to MessageApi.markBroadcastsRead, unlike markMessageRead which uses
     * markMessagesRead.
     */
    public Observable<ResponseBody> readMessage(final MessageReadMoshi request) {
        return callWithRefresh(new ApiCall<ResponseBody>() {
            @Override
            public Observable<ResponseBody> execute() {
                return getApiRetrofit().flatMap(new Func1<Retrofit, Observable<ResponseBody>>() {
                    @Override
                    public Observable<ResponseBody> call(Retrofit retrofit) {
                        return retrofit.create(MessageApi.class).markBroadcastsRead(request);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Runs a DeviceToggleRequest with the id and flag under callWithRefresh.
     */
    public Observable<ResponseBody> setFlag(final Long id, final Boolean isOn) {
        return callWithRefresh(new DeviceToggleRequest(this, id, isOn)).subscribeOn(Schedulers.io());
    }

    /**
     * Passes every filter argument to a TaskListQuery and runs it under the user-credential retry.
     */
    public Observable<List<TaskMoshi>> listTasks(final String deviceId, final String currentUserId, final boolean hasActiveMap, final int page, final String filter) {
        return callWithRefresh(new TaskListQuery(this, deviceId, currentUserId, hasActiveMap, page, filter)).subscribeOn(Schedulers.io());
    }

    /**
     * Runs a TaskQuery with the task id and token under callWithRefresh.
     */
    public Observable<TaskMoshi> getTask(final String taskId, final String token) {
        return callWithRefresh(new TaskQuery(this, taskId, token)).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches GetViewPage content from the resource host and emits its bytes. A read failure or
     * missing body becomes a null item, as in getIconData.
     */
    public Observable<byte[]> downloadImage(final String ignore) {
        return getResourceRetrofit().flatMap(new Func1<Retrofit, Observable<retrofit2.Response<ResponseBody>>>() {
            @Override
            public Observable<retrofit2.Response<ResponseBody>> call(Retrofit retrofit) {
                return retrofit.create(ResourceApi.class).getViewPage(ignore);
            }
        }).flatMap(new Func1<retrofit2.Response<ResponseBody>, Observable<byte[]>>() {
            @Override
            public Observable<byte[]> call(retrofit2.Response<ResponseBody> response) {
                try {
                    return Observable.just(response.body().bytes());
                } catch (IOException | NullPointerException e) {
                    return Observable.just((byte[]) null);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Runs a ScheduledTaskCreate request object with the scheduled id, user id and data.
     */
    public Observable<ScheduledTaskMoshi> updateScheduledTask(final String scheduledId, String userId, final ScheduledTaskMoshi data) {
        return callWithRefresh(new ScheduledTaskCreate(this, scheduledId, userId, data)).subscribeOn(Schedulers.io());
    }

    /**
     * Runs a ScheduledTaskUpdate request object with the user id and data.
     */
    public Observable<ScheduledTaskMoshi> createScheduledTask(final String userId, final ScheduledTaskMoshi data) {
        return callWithRefresh(new ScheduledTaskUpdate(this, userId, data)).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches sweep totals for the id through SweepApi with the user credential.
     */
    public Observable<SweepMoshi> getSweepRecord(final String sweepId) {
        return callWithRefresh(new ApiCall<SweepMoshi>() {
            @Override
            public Observable<SweepMoshi> execute() {
                return getApiRetrofit().flatMap(new Func1<Retrofit, Observable<SweepMoshi>>() {
                    @Override
                    public Observable<SweepMoshi> call(Retrofit retrofit) {
                        return retrofit.create(SweepApi.class).getSweepTotal(sweepId);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Runs a SweepTaskRequest with the identifier and task under callWithRefresh.
     */
    public Observable<SweepMoshi> createSweepTask(String identifier, TaskMoshi task) {
        return callWithRefresh(new SweepTaskRequest(this, identifier, task)).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches supply stats for the id with the user credential, refreshing once on a 401.
     */
    public Observable<SupplyMoshi> getSupply(final String supplyId) {
        return callWithRefresh(new ApiCall<SupplyMoshi>() {
            @Override
            public Observable<SupplyMoshi> execute() {
                return getApiRetrofit().flatMap(new Func1<Retrofit, Observable<SupplyMoshi>>() {
                    @Override
                    public Observable<SupplyMoshi> call(Retrofit retrofit) {
                        return retrofit.create(SupplyApi.class).getSupplyStats(supplyId);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Runs a DeviceQueryRequest with deviceId and data under callWithRefresh.
     */
    public Observable<DeviceMoshi> updateDevice(final String deviceId, final DeviceMoshi data) {
        return callWithRefresh(new DeviceQueryRequest(this, deviceId, data)).subscribeOn(Schedulers.io());
    }

    /**
     * Sends the request to MessageApi.deleteMessages with the user credential.
     */
    public Observable<ResponseBody> deleteDevice(final DeviceDeleteMoshi request) {
        return callWithRefresh(new ApiCall<ResponseBody>() {
            @Override
            public Observable<ResponseBody> execute() {
                return getApiRetrofit().flatMap(new Func1<Retrofit, Observable<ResponseBody>>() {
                    @Override
                    public Observable<ResponseBody> call(Retrofit retrofit) {
                        return retrofit.create(MessageApi.class).deleteMessages(request);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches the latest app info with the client token; a 401 fetches a new client token and
     * retries once.
     */
    public Observable<AppUpdateMoshi> getAppUpdate(final String ignore) {
        return callWithReLogin(new ApiCall<AppUpdateMoshi>() {
            @Override
            public Observable<AppUpdateMoshi> execute() {
                return getTokenRetrofit().flatMap(new Func1<Retrofit, Observable<AppUpdateMoshi>>() {
                    @Override
                    public Observable<AppUpdateMoshi> call(Retrofit retrofit) {
                        return retrofit.create(AppApi.class).getLatestApp(ignore);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Lists ad configs from the resource host, without token or retry.
     */
    public Observable<List<AdConfigMoshi>> getAdConfigs() {
        return getResourceRetrofit().flatMap(new Func1<Retrofit, Observable<List<AdConfigMoshi>>>() {
            @Override
            public Observable<List<AdConfigMoshi>> call(Retrofit retrofit) {
                return retrofit.create(ResourceApi.class).getAdConfigs();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Returns the last bound-account answer, or null before loginWithBindAccount has succeeded.
     */
    public BindAccountInfoMoshi getBindAccountInfo() {
        return bindAccountInfo;
    }

    /**
     * Lists scheduled tasks for the username through DeviceApi with the user credential.
     */
    public Observable<List<ScheduledTaskMoshi>> listScheduledTasks(final String username) {
        return callWithRefresh(new ApiCall<List<ScheduledTaskMoshi>>() {
            @Override
            public Observable<List<ScheduledTaskMoshi>> execute() {
                return getApiRetrofit().flatMap(new Func1<Retrofit, Observable<List<ScheduledTaskMoshi>>>() {
                    @Override
                    public Observable<List<ScheduledTaskMoshi>> call(Retrofit retrofit) {
                        return retrofit.create(DeviceApi.class).listScheduledTasks(username);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Lists firmware for the device with the user credential.
     */
    public Observable<List<FirmwareMoshi>> listFirmware(final String deviceId) {
        return callWithRefresh(new ApiCall<List<FirmwareMoshi>>() {
            @Override
            public Observable<List<FirmwareMoshi>> execute() {
                return getApiRetrofit().flatMap(new Func1<Retrofit, Observable<List<FirmwareMoshi>>>() {
                    @Override
                    public Observable<List<FirmwareMoshi>> call(Retrofit retrofit) {
                        return retrofit.create(DeviceApi.class).listFirmwares(deviceId);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Runs a TrialDeviceCall with deviceId and request under callWithRefresh.
     */
    public Observable<ResponseBody> updateTrialDevice(String deviceId, TrialDeviceMoshi request) {
        return callWithRefresh(new TrialDeviceCall(this, deviceId, request)).subscribeOn(Schedulers.io());
    }

    /**
     * Runs a VoicePageRequest with the paging, status filter and time range under callWithRefresh.
     */
    public Observable<PageMoshi<DeviceVoiceMoshi>> listVoiceDevices(final int page, final int size, int statusFilter, final int timeRange) {
        return callWithRefresh(new VoicePageRequest(this, page, size, statusFilter, timeRange)).subscribeOn(Schedulers.io());
    }

    /**
     * Sends the request to MessageApi.deleteBroadcasts with the user credential.
     */
    public Observable<ResponseBody> deleteBroadcast(final BroadcastDeleteMoshi request) {
        return callWithRefresh(new ApiCall<ResponseBody>() {
            @Override
            public Observable<ResponseBody> execute() {
                return getApiRetrofit().flatMap(new Func1<Retrofit, Observable<ResponseBody>>() {
                    @Override
                    public Observable<ResponseBody> call(Retrofit retrofit) {
                        return retrofit.create(MessageApi.class).deleteBroadcasts(request);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * A request that can be started more than once. The retry wrappers call execute() again after
     * a new credential arrives. Implementations must therefore fetch the Retrofit inside
     * execute(), through getApiRetrofit or getTokenRetrofit, so the second run picks up the new
     * one.
     */
    interface ApiCall<T> {
        Observable<T> execute();
    }

    // Runs the call; on HTTP 401 the user credential is refreshed and the call is made once more.
    private <T> Observable<T> callWithRefresh(final ApiCall<T> call) {
        // Each subscription runs the call anew. The emitter relays the first attempt, or a retry
        // after a 401, to the downstream subscriber.
        return Observable.create(new Action1<Emitter<T>>() {
            @Override
            public void call(final Emitter<T> subscriber) {
                // First attempt. Items and completion pass straight through; only errors are
                // examined.
                call.execute().subscribe(new Action1<T>() {
                    @Override
                    public void call(T t) {
                        subscriber.onNext(t);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Only HTTP errors can lead to a retry. Other failures, such as the "No
                        // login info" NullPointerException from getApiRetrofit or a network
                        // IOException, go straight to the subscriber.
                        if (throwable instanceof HttpException) {
                            // The retry needs both a 401 and a stored credential to refresh from.
                            // A 401 before any login fails at once.
                            if (((HttpException) throwable).code() == 401 && refreshMoshi != null) {
                                Timber.d("401 authorize user");
                                //handle authentication
                                refreshCredential(refreshMoshi.refreshToken).subscribe(new Action1<Retrofit>() {
                                    @Override
                                    public void call(Retrofit retrofit) {
                                        // Runs the call a second time; by now refreshCredential
                                        // has stored the new refreshRetrofit. If this run fails
                                        // again, even with another 401, the error is passed on and
                                        // no third attempt is made.
                                        call.execute().subscribe(new Action1<T>() {
                                            @Override
                                            public void call(T t) {
                                                // The retried call is treated as yielding one item:
                                                // the first item completes the stream.
                                                subscriber.onNext(t);
                                                subscriber.onCompleted();
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                subscriber.onError(throwable);
                                            }
                                        });
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        subscriber.onError(throwable);
                                    }
                                });
                            } else {
                                // Any HTTP status other than 401, or a 401 with no stored
                                // credential, fails the stream with the original exception.
                                subscriber.onError(throwable);
                            }
                        } else {
                            subscriber.onError(throwable);
                        }
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        // Completion of the first attempt. On the retry path, completion comes
                        // from the onNext handler instead.
                        subscriber.onCompleted();
                    }
                });
            }
            // The answer is kept until the subscriber asks for it: a request that comes through
            // another thread (a caller's own subscribeOn) can arrive after it.
        }, Emitter.BackpressureMode.BUFFER);
    }

    // Runs the call; on HTTP 401 a new client token is fetched and the call is made once more.
    private <T> Observable<T> callWithReLogin(final ApiCall<T> call) {
        // Same pattern as callWithRefresh, but the recovery fetches a new client token.
        return Observable.create(new Action1<Emitter<T>>() {
            @Override
            public void call(final Emitter<T> subscriber) {
                call.execute().subscribe(new Action1<T>() {
                    @Override
                    public void call(T t) {
                        subscriber.onNext(t);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable instanceof HttpException) {
                            // A 401 always triggers a new client token here, with no check for a
                            // stored credential, because obtainTokenRetrofit needs only the client
                            // credentials.
                            if (((HttpException) throwable).code() == 401) {
                                //need retry call
                                obtainTokenRetrofit().subscribe(new Action1<Retrofit>() {
                                    @Override
                                    public void call(Retrofit retrofit) {
                                        // The second run reads tokenRetrofit through
                                        // getTokenRetrofit, which obtainTokenRetrofit has just
                                        // replaced. A second failure is passed on as is.
                                        call.execute().subscribe(new Action1<T>() {
                                            @Override
                                            public void call(T t) {
                                                subscriber.onNext(t);
                                                subscriber.onCompleted();
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable thr) {
                                                subscriber.onError(thr);
                                            }
                                        });
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        subscriber.onError(throwable);
                                    }
                                });
                            } else {
                                subscriber.onError(throwable);
                            }
                        } else {
                            subscriber.onError(throwable);
                        }
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        subscriber.onCompleted();
                    }
                });
            }
            // The answer is kept until the subscriber asks for it: a request that comes through
            // another thread (a caller's own subscribeOn) can arrive after it.
        }, Emitter.BackpressureMode.BUFFER);
    }

    /**
     * Uploads the request body through AppApi.uploadImage with the user credential and emits the
     * server's path answer. The same body is sent again on a 401 retry.
     */
    public Observable<Image2PathMoshi> uploadImage(final RequestBody body) {
        return callWithRefresh(new ApiCall<Image2PathMoshi>() {
            @Override
            public Observable<Image2PathMoshi> execute() {
                return getApiRetrofit().flatMap(new Func1<Retrofit, Observable<Image2PathMoshi>>() {
                    @Override
                    public Observable<Image2PathMoshi> call(Retrofit retrofit) {
                        return retrofit.create(AppApi.class).uploadImage(body);
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    // Refreshes an expired user credential; without a logged-in user the stream fails.
    final Observable<Retrofit> getApiRetrofit() {
        // Three cases: an expired credential is refreshed; with no credential or no Retrofit for
        // it, the stream fails; otherwise the cached user-credential Retrofit is returned.
        RefreshMoshi moshi = refreshMoshi;
        // Goes through refreshCredential, so concurrent callers with an expired credential share
        // one refresh.
        if (moshi != null && moshi.isExpired()) {
            return refreshCredential(refreshMoshi.refreshToken);
        } else if (moshi == null || moshi.isExpired() || refreshRetrofit == null) {
            // Fails inside a stream rather than throwing here, on an I/O thread, so
            // callWithRefresh passes "No login info" to the subscriber as an ordinary non-HTTP
            // error.
            return Observable.just(refreshRetrofit).observeOn(Schedulers.io())
                    .map(new Func1<Retrofit, Retrofit>() {
                        @Override
                        public Retrofit call(Retrofit retrofit) {
                            throw new NullPointerException("No login info");
                        }
                    });
        } else {
            // Valid session: reuse the Retrofit built from the current credential.
            return Observable.just(refreshRetrofit);
        }
    }
}
