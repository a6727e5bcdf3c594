/*
 * Gives callers an Observable<Boolean> for an MQTT connection and shares one connection attempt
 * among all callers while it runs. getConnectObservable returns true at once when already
 * connected, and fails at once when no user id is present. Otherwise it returns the
 * connectObserver of the shared instance. The instance constructor gets an access token, from the
 * cache or by refreshing credentials, and starts the connect. connectCallback then reports success
 * or failure to connectObserver and sets instance to null, so the next call starts a new attempt.
 * On authorization failures it refreshes credentials and reconnects, up to six times. startTimer
 * polls every five seconds while disconnected to resume the connection, and reset fails any
 * pending attempt and disconnects.
 */
package com.dorrinia.android.robohome.manager;

import android.text.TextUtils;

import app.cloud.CloudClient;
import app.net.http.ApiException;
import app.mqtt.MqttClientManager;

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

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;
import retrofit2.Retrofit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public final class ConnectHelper {
    /**
     * Guards every write of instance, so creation in getConnectObservable, clearing in callbacks
     * and reset do not interleave.
     */
    private static final Object lock = new Object();

    private static volatile ConnectHelper instance;
    /**
     * Five-second polling subscription. startTimer checks it so that only one poll runs at a time.
     */
    private static Subscription timerSubscription;
    /**
     * The timer's current subscription to getConnectObservable. While it is active, ticks do not
     * start another attempt.
     */
    private static Subscription resumeSubscription;

    /**
     * Created at most once per helper, and only when no cached access token exists. Later calls to
     * fetchAccessToken on the same helper reuse it instead of refreshing again.
     */
    private PublishSubject<String> tokenSubject;
    /**
     * Carries this attempt's outcome: true followed by completion, or a single error. As a
     * PublishSubject, it gives its value only to subscribers present when the value is sent.
     */
    private PublishSubject<Boolean> connectObserver;

    /**
     * Counts credential refreshes after authorization failures. Starting at 0, failures one to six
     * each pass canRetry and raise the count to 6, and the seventh goes to the StorageException
     * branch. A successful connection sets it back to 0.
     */
    private int retryCount = 0;

    /**
     * The field holds the strong reference to this listener. MqttClientManager is given only a
     * WeakReference to it on every connect call.
     */
    private MqttClientManager.ConnectionListener connectCallback = new MqttClientManager.ConnectionListener() {
        @Override
        public void onConnected() {
            Timber.d("connection succeed");
            // After the result is sent, instance is cleared so a later disconnect leads to a new
            // helper instead of this finished subject.
            connectObserver.onNext(true);
            connectObserver.onCompleted();
            ConnectHelper.this.retryCount = 0;
            synchronized (lock) {
                instance = null;
            }
        }

        @Override
        public void onConnectFailed(boolean auth) {
            Timber.d("connection fail");
            // Only an authorization failure with retries left refreshes credentials. Any other
            // failure, or the seventh authorization failure, ends the attempt with
            // StorageException.
            if (auth && canRetry()) {
                Timber.d("auth fail");

                final String refreshToken = AccountSession.getInstance().getRefreshToken();
                if (TextUtils.isEmpty(refreshToken)) {
                    Timber.d("empty refresh token");
                    connectObserver.onError(new SyncException());

                    synchronized (lock) {
                        instance = null;
                    }

                    return;
                }

                Timber.d("try to authorize user");

                ConnectHelper.this.retryCount++;
                // The refreshed client from onNext is ignored. The completion action reads the new
                // token from getRefreshMoshi and reconnects with the same callback, so the next
                // outcome returns to this listener.
                CloudClient.getInstance().refreshCredential(refreshToken)
                        .subscribe(new Action1<Retrofit>() {
                            @Override
                            public void call(Retrofit retrofit) {
                            }
                        }, new Action1<Throwable>() {

                            @Override
                            public void call(Throwable throwable) {
                                Timber.e(throwable, "authorize user error");
                                connectObserver.onError(throwable);
                                synchronized (lock) {
                                    instance = null;
                                }
                            }
                        }, new Action0() {
                            @Override
                            public void call() {
                                String userId = AccountSession.getInstance().getUserId();
                                if (TextUtils.isEmpty(userId)) {
                                    Timber.d("no user info exception");
                                    connectObserver.onError(new SyncException());

                                    synchronized (lock) {
                                        instance = null;
                                    }

                                    return;
                                }

                                Timber.d("connection fail and try connect mqtt");

                                // The refreshed access token is passed as both the second and the
                                // fourth argument of connect, as in the constructor.
                                String refreshedToken = CloudClient.getInstance().getRefreshMoshi().accessToken;
                                MqttClientManager.getInstance().connect(BaseApplication.getAppContext(),
                                        refreshedToken,
                                        userId,
                                        refreshedToken,
                                        new WeakReference<MqttClientManager.ConnectionListener>(connectCallback));
                            }
                        });
            } else {
                Timber.i("mqtt connection exception");
                connectObserver.onError(new StorageException());
                synchronized (lock) {
                    instance = null;
                }
            }
        }
    };

    /**
     * Starts the attempt as soon as the helper is built. Every failure path sends an error to
     * connectObserver and clears instance.
     */
    private ConnectHelper() {
        Timber.d("create new connect helper instance");
        connectObserver = PublishSubject.create();

        fetchAccessToken()
                .subscribe(new Action1<String>() {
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

                        Timber.d("try connect mqtt");

                        MqttClientManager.getInstance().connect(BaseApplication.getAppContext(),
                                accessToken,
                                userId,
                                accessToken,
                                new WeakReference(connectCallback));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.e(throwable, "get access token error");
                        connectObserver.onError(throwable);

                        synchronized (lock) {
                            instance = null;
                        }
                    }
                });
    }

    /**
     * Allows at most six refresh-and-reconnect rounds per helper.
     */
    private boolean canRetry() {
        return retryCount < 6;
    }

    /**
     * Stops only the polling timer. A resumeSubscription already running keeps going.
     */
    public static void cancelTimer() {
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }
    }

    /**
     * Does nothing while a timer is active. Observable.interval first ticks after five seconds on
     * RxJava's computation scheduler. takeWhile ends the timer on the first tick where the client
     * is connected, no user id exists or the network is down, and startTimer must be called again
     * after that. Each tick starts a new attempt only when none is running. On success with a user
     * present, it reconnects the login session and starts all device containers.
     */
    public static void startTimer() {
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            return;
        }

        timerSubscription = Observable.interval(5L, TimeUnit.SECONDS)
                .takeWhile(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        return !MqttClientManager.getInstance().isConnected() &&
                                AccountSession.getInstance().getUserId() != null &&
                                AppHelper.isNetworkConnected(BaseApplication.getAppContext());
                    }
                })
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (resumeSubscription != null && !resumeSubscription.isUnsubscribed()) {
                            return;
                        }

                        resumeSubscription = getConnectObservable()
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean aBoolean) {
                                        if (AccountSession.getInstance().getUserId() != null) {
                                            LoginSessionManager.reconnect();
                                            DeviceContainerManager.getInstance().startAll();

                                            Timber.d("mqtt connection helper resume connection");
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        if (throwable instanceof HttpException) {
                                            ApiException ex = ApiException.fromHttpException((HttpException) throwable);
                                            // Only HTTP errors whose API error code is 401 or
                                            // 50006 post a PlaceholderEvent. All other errors are
                                            // dropped.
                                            if (ex != null && (ex.getErrorCode() == 401 || ex.getErrorCode() == 50006)) {
                                                EventBus.getDefault().post(new PlaceholderEvent());
                                            }
                                        }
                                    }
                                }, new Action0() {
                                    @Override
                                    public void call() {
                                    }
                                });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                }, new Action0() {
                    @Override
                    public void call() {

                    }
                });
    }

    /**
     * The checks run in order: already connected gives true, a missing user id gives
     * SyncException, and otherwise the shared or newly created helper is used, with double-checked
     * locking around creation.
     */
    public static Observable<Boolean> getConnectObservable() {
        if (MqttClientManager.getInstance().isConnected()) {
            Timber.d("mqtt connected");
            return Observable.just(true);
        }

        if (TextUtils.isEmpty(AccountSession.getInstance().getUserId())) {
            Timber.d("no user info exception");
            return Observable.error(new SyncException());
        }

        ConnectHelper helper = instance;
        if (helper == null) {
            synchronized (lock) {
                helper = instance;
                if (helper == null) {
                    helper = new ConnectHelper();
                    // A helper whose token fetch has already failed is not kept, so the next call
                    // tries again.
                    if (!helper.connectObserver.hasThrowable()) {
                        instance = helper;
                    }
                }
            }
        }

        // A subscriber that arrives after the helper has already sent true misses the value,
        // because connectObserver does not replay it.
        Timber.d("return ConnectHelper.connectObserver");
        return helper.connectObserver;
    }

    /**
     * A cached access token is returned at once. Otherwise the first call starts one credential
     * refresh and returns tokenSubject, and later calls on the same helper return that same
     * subject. With no refresh token, the call fails with SyncException without creating the
     * subject.
     */
    private Observable<String> fetchAccessToken() {
        Timber.d("get access token");

        BaseTokenMoshi moshi = CloudClient.getInstance().getRefreshMoshi();
        if (moshi != null && !TextUtils.isEmpty(moshi.accessToken)) {
            Timber.d("return access token");
            return Observable.just(moshi.accessToken);
        }

        if (tokenSubject == null) {
            String refreshToken = AccountSession.getInstance().getRefreshToken();
            if (TextUtils.isEmpty(refreshToken)) {
                return Observable.error(new SyncException());
            }

            tokenSubject = PublishSubject.create();

            CloudClient.getInstance().refreshCredential(refreshToken)
                    .subscribe(new Action1<Retrofit>() {
                        @Override
                        public void call(Retrofit retrofit) {
                            tokenSubject.onNext(CloudClient.getInstance().getRefreshMoshi().accessToken);
                            tokenSubject.onCompleted();
                        }
                    }, new Action1<Throwable>() {

                        @Override
                        public void call(Throwable throwable) {
                            tokenSubject.onError(throwable);
                        }
                    });
        }

        return tokenSubject;
    }

    /**
     * Fails any pending attempt with StorageException, disconnects the MQTT client and drops the
     * helper, all under the lock, so a concurrent getConnectObservable cannot install a helper
     * partway through.
     */
    public static void reset() {
        synchronized (lock) {
            if (instance != null) {
                instance.connectObserver.onError(new StorageException());
            }

            // disconnect mqtt client
            MqttClientManager.getInstance().disconnect();

            instance = null;

            Timber.d("reset instance");
        }
    }
}
