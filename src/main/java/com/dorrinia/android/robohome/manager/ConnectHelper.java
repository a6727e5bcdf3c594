package com.dorrinia.android.robohome.manager;

import android.text.TextUtils;

import app.cloud.CloudClient;
import app.net.http.ApiException;
import app.mqtt.MqttClientManager;

import c.e;
import c.l;
import c.o.m;

import com.dorrinia.android.cloudservice.moshi.oauth.BaseTokenMoshi;
import com.dorrinia.android.robohome.BaseApplication;
import com.dorrinia.android.robohome.event.PlaceholderEvent;
import com.dorrinia.android.robohome.exception.StorageException;
import com.dorrinia.android.robohome.exception.SyncException;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.account.LoginSessionManager;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.util.AppHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.c_2;

import retrofit2.HttpException;
import retrofit2.Retrofit;

/**
 * Each instance makes one MQTT connection attempt and reports the result through connectObserver.
 * On success or on final failure the instance is dropped, so the next getConnectObservable call
 * starts a new attempt.
 */
public final class ConnectHelper {
    /**
     * Guards creation and clearing of instance.
     */
    private static final Object lock = new Object();

    private static ConnectHelper instance;
    private static l timerSubscription;
    private static l resumeSubscription;

    private c.t.b_2<String> tokenSubject;
    private c.t.b_2<Boolean> connectObserver;

    /**
     * Counts auth-failure reconnects for this instance. canRetry allows values 0 to 5, which gives
     * at most six token refreshes.
     */
    private int retryCount = 0;

    private MqttClientManager.ConnectionListener connectCallback = new MqttClientManager.ConnectionListener() {
        @Override
        public void onConnected() {
            d.a.a_2.a("connection succeed");
            // Emits true and completes, so every caller sharing this observer sees the success
            // once.
            connectObserver.onNext(true);
            connectObserver.onCompleted();
            ConnectHelper.this.retryCount = 0;
            synchronized (lock) {
                instance = null;
            }
        }

        @Override
        public void onConnectFailed(boolean auth) {
            d.a.a_2.a("connection fail");
            // Only auth failures are retried, with a token refresh first. Any other failure, or
            // running out of retries, ends with StorageException.
            if (auth && canRetry()) {
                d.a.a_2.a("auth fail");

                final String refreshToken = AccountSession.getInstance().getRefreshToken();
                if (TextUtils.isEmpty(refreshToken)) {
                    d.a.a_2.a("empty refresh token");
                    connectObserver.onError(new SyncException());

                    synchronized (lock) {
                        instance = null;
                    }

                    return;
                }

                d.a.a_2.a("try to authorize user");

                ConnectHelper.this.retryCount++;
                // The empty success callback is intentional. The reconnect runs in the completion
                // callback after the refresh finishes.
                CloudClient.getInstance().refreshCredential(refreshToken)
                        .a(new c.o.b_2<Retrofit>() {
                            @Override
                            public void call(Retrofit retrofit) {
                            }
                        }, new c.o.b_2<Throwable>() {

                            @Override
                            public void call(Throwable throwable) {
                                d.a.a_2.a(throwable, "authorize user error");
                                connectObserver.onError(throwable);
                                synchronized (lock) {
                                    instance = null;
                                }
                            }
                        }, new c.o.a_2() {
                            @Override
                            public void call() {
                                String userId = AccountSession.getInstance().getUserId();
                                if (TextUtils.isEmpty(userId)) {
                                    d.a.a_2.a("no user info exception");
                                    connectObserver.onError(new SyncException());

                                    synchronized (lock) {
                                        instance = null;
                                    }

                                    return;
                                }

                                d.a.a_2.a("connection fail and try connect mqtt");

                                // The refreshed access token fills both token arguments. The same
                                // callback is passed in, so another auth failure comes back here
                                // and counts toward the limit.
                                String refreshedToken = CloudClient.getInstance().getRefreshMoshi().accessToken;
                                MqttClientManager.getInstance().connect(BaseApplication.getAppContext(),
                                        refreshedToken,
                                        userId,
                                        refreshedToken,
                                        new WeakReference<MqttClientManager.ConnectionListener>(connectCallback));
                            }
                        });
            } else {
                d.a.a_2.b("mqtt connection exception");
                connectObserver.onError(new StorageException());
                synchronized (lock) {
                    instance = null;
                }
            }
        }
    };

    private ConnectHelper() {
        d.a.a_2.a("create new connect helper instance");
        // connectObserver must exist before the token request starts, because every callback below
        // writes to it.
        connectObserver = c.t.b_2.h();

        fetchAccessToken()
                .a(new c.o.b_2<String>() {
                    @Override
                    public void call(final String accessToken) {
                        final String userId = AccountSession.getInstance().getUserId();
                        if (TextUtils.isEmpty(userId)) {
                            connectObserver.onError(new SyncException());

                            synchronized (lock) {
                                instance = null;
                            }

                            return;
                        }

                        d.a.a_2.a("try connect mqtt");

                        MqttClientManager.getInstance().connect(BaseApplication.getAppContext(),
                                accessToken,
                                userId,
                                accessToken,
                                new WeakReference(connectCallback));
                    }
                }, new c.o.b_2<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        d.a.a_2.a(throwable, "get access token error");
                        connectObserver.onError(throwable);

                        synchronized (lock) {
                            instance = null;
                        }
                    }
                });
    }

    private boolean canRetry() {
        return retryCount < 6;
    }

    /**
     * Stops the periodic check; an active resumeSubscription is left running.
     */
    public static void cancelTimer() {
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }
    }

    public static void startTimer() {
        // Does nothing while an earlier timer subscription is still active, so repeated calls
        // never stack timers.
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            return;
        }

        timerSubscription = e.a(5L, TimeUnit.SECONDS)
                .e(new m<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        // Ticks only go on when MQTT is down, a user id exists and the network is
                        // up.
                        return !MqttClientManager.getInstance().isConnected() &&
                                AccountSession.getInstance().getUserId() != null &&
                                AppHelper.isNetworkConnected(BaseApplication.getAppContext());
                    }
                })
                .a(new c.o.b_2<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // Skips the tick while an earlier resume attempt is still running.
                        if (resumeSubscription != null && !resumeSubscription.isUnsubscribed()) {
                            return;
                        }

                        resumeSubscription = getConnectObservable()
                                .a(new c.o.b_2<Boolean>() {
                                    @Override
                                    public void call(Boolean aBoolean) {
                                        // The user id is checked again because the user may have
                                        // logged out while the connection was being made.
                                        if (AccountSession.getInstance().getUserId() != null) {
                                            LoginSessionManager.reconnect();
                                            DeviceContainerManager.getInstance().stopAll();

                                            d.a.a_2.a("mqtt connection helper resume connection");
                                        }
                                    }
                                }, new c.o.b_2<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        if (throwable instanceof HttpException) {
                                            ApiException ex = ApiException.fromHttpException((HttpException) throwable);
                                            // Only these two error codes post the event; every
                                            // other error is ignored.
                                            if (ex != null && (ex.getErrorCode() == 401 || ex.getErrorCode() == 50006)) {
                                                c_2.b().a(new PlaceholderEvent());
                                            }
                                        }
                                    }
                                }, new c.o.a_2() {
                                    @Override
                                    public void call() {
                                    }
                                });
                    }
                }, new c.o.b_2<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                }, new c.o.a_2() {
                    @Override
                    public void call() {

                    }
                });
    }

    /**
     * Returns true at once when already connected, and an error when there is no user id.
     * Otherwise every caller shares the observer of the one helper in flight, so concurrent
     * callers join a single attempt.
     */
    public static e<Boolean> getConnectObservable() {
        if (MqttClientManager.getInstance().isConnected()) {
            d.a.a_2.a("mqtt connected");
            return e.a(true);
        }

        if (TextUtils.isEmpty(AccountSession.getInstance().getUserId())) {
            d.a.a_2.a("no user info exception");
            return e.a(new SyncException());
        }

        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConnectHelper();
                }
            }
        }

        d.a.a_2.a("return ConnectHelper.connectObserver");
        return instance.connectObserver;
    }

    /**
     * A cached access token is returned directly. Otherwise one credential refresh runs, and its
     * result is shared through tokenSubject.
     */
    private e<String> fetchAccessToken() {
        d.a.a_2.a("get access token");

        BaseTokenMoshi moshi = CloudClient.getInstance().getRefreshMoshi();
        if (moshi != null && !TextUtils.isEmpty(moshi.accessToken)) {
            d.a.a_2.a("return access token");
            return e.a(moshi.accessToken);
        }

        // tokenSubject is created once per instance, so a second call while the refresh is pending
        // reuses that refresh.
        if (tokenSubject == null) {
            String refreshToken = AccountSession.getInstance().getRefreshToken();
            if (TextUtils.isEmpty(refreshToken)) {
                return e.a(new SyncException());
            }

            tokenSubject = c.t.b_2.h();

            CloudClient.getInstance().refreshCredential(refreshToken)
                    .a(new c.o.b_2<Retrofit>() {
                        @Override
                        public void call(Retrofit retrofit) {
                            tokenSubject.onNext(CloudClient.getInstance().getRefreshMoshi().accessToken);
                            tokenSubject.onCompleted();
                        }
                    }, new c.o.b_2<Throwable>() {

                        @Override
                        public void call(Throwable throwable) {
                            tokenSubject.onError(throwable);
                        }
                    });
        }

        return tokenSubject;
    }

    /**
     * Fails any waiting caller with StorageException before disconnecting, then drops the instance
     * so the next request starts fresh.
     */
    public static void reset() {
        synchronized (lock) {
            if (instance != null) {
                instance.connectObserver.onError(new StorageException());
            }

            // disconnect mqtt client
            MqttClientManager.getInstance().disconnect();

            instance = null;

            d.a.a_2.a("reset instance");
        }
    }
}
