/*
 * Keeps one login session per user on an MQTT topic and reports when a newer login from another
 * device takes over. login builds the single static instance, whose constructor waits on
 * ConnectHelper's connect observable and then subscribes to the account topic with QoS 1, naming
 * itself as listener. Connection results reach onResult, which publishes this device's login
 * payload once connected and subscribes again after a drop, while onDelivered marks that publish
 * as confirmed. onMessage compares each payload on the topic with this device's id and login time.
 * A sticky EmptyEventMarker on the EventBus reports both a takeover and certain auth errors.
 */
package com.dorrinia.android.robohome.account;

import android.content.Context;
import android.text.TextUtils;

import app.mqtt.MqttClientManager;
import app.mqtt.MqttResultListener;
import app.net.http.ApiException;
import app.subscriptions.CompositeSubscription;

import com.dorrinia.android.robohome.event.EmptyEventMarker;
import com.dorrinia.android.robohome.exception.SyncException;
import com.dorrinia.android.robohome.manager.ConnectHelper;
import com.dorrinia.android.robohome.util.AppHelper;
import com.squareup.moshi.Json;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

import retrofit2.HttpException;

import rx.functions.Action1;

import timber.log.Timber;


public final class LoginSessionManager implements MqttResultListener {
    /**
     * Replaced by each login call and set to null by clearInstance, so every static method checks
     * it for null before use.
     */
    private static LoginSessionManager instance;
    /**
     * True only once the broker confirms delivery of the latest login publish through onDelivered;
     * sendLogin resets it, and a connect result publishes again while it is false.
     */
    private boolean subscribed = false;
    private String accountTopic;
    private String deviceId;
    private DateTime loginTime;
    /**
     * Token of the most recent login publish, compared by identity in onDelivered so that only
     * this delivery sets subscribed.
     */
    private IMqttDeliveryToken subscriptionToken;
    /**
     * Last connection state seen by onResult; repeated equal results are ignored, and reconnect
     * does nothing while it is true.
     */
    private boolean connected;

    /**
     * Holds the Rx subscriptions to the connect observable; login and clearInstance unsubscribe it
     * before dropping an instance so its callbacks stop.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    private LoginSessionManager(Context context, String userId) {
        // For example, user id 42 gives the topic users/42/login_app.
        accountTopic = String.format("users/%s/login_app", userId);
        deviceId = AppHelper.getUniqueUserId();
        // Local login moment; a message on the topic ends this session only when its time is
        // strictly later than this.
        loginTime = DateTime.now();
        subscriptions.add(ConnectHelper.getConnectObservable()
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        Timber.i("[init] try to subscribe account topic");
                        // Passes this as listener so the MqttResultListener callbacks below
                        // receive the outcome of the subscribe.
                        MqttClientManager.getInstance().subscribeWithQos(accountTopic, 1, LoginSessionManager.this);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A SyncException, or an HTTP error whose ApiException code is 50006 or
                        // 401, posts a sticky EmptyEventMarker; any other error is ignored here.
                        if (throwable instanceof SyncException) {
                            EventBus.getDefault().postSticky(new EmptyEventMarker());
                        } else if (throwable instanceof HttpException) {
                            ApiException apiException = ApiException.fromHttpException((HttpException) throwable);
                            if (apiException != null) {
                                if (apiException.getErrorCode() == 50006
                                        || apiException.getErrorCode() == 401) {
                                    EventBus.getDefault().postSticky(new EmptyEventMarker());
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * 取消订阅
     */
    public static void disconnect() {
        if (instance != null) {
            Timber.i("disconnect");
            // Clearing both flags lets a later reconnect subscribe again and lets the next connect
            // result publish the login payload again.
            instance.subscribed = false;
            instance.connected = false;
            MqttClientManager.getInstance()
                    .unsubscribe(instance.accountTopic);
        }
    }

    /**
     * 重新订阅
     */
    public static void reconnect() {
        if (instance != null) {
            // Skips when already connected, so no second subscription is added on top of a live
            // one.
            if (!instance.connected) {
                Timber.i("reconnect");
                final LoginSessionManager current = instance;
                instance.subscriptions.add(ConnectHelper.getConnectObservable()
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                // Uses the instance that was current when reconnect was called.
                                MqttClientManager.getInstance()
                                        .subscribeWithQos(current.accountTopic, 1, current);
                                Timber.i("[reconnect] try to subscribe topic");
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (throwable instanceof SyncException) {
                                    EventBus.getDefault().postSticky(new EmptyEventMarker());
                                } else if (throwable instanceof HttpException) {
                                    ApiException apiException = ApiException.fromHttpException((HttpException) throwable);
                                    if (apiException != null) {
                                        if (apiException.getErrorCode() == 50006
                                                || apiException.getErrorCode() == 401) {
                                            EventBus.getDefault().postSticky(new EmptyEventMarker());
                                        }
                                    }
                                }
                            }
                        }));

            }
        }
    }

    /**
     * 清除数据
     */
    public static void clearInstance() {
        // With an empty topic there is no topic to unsubscribe, so the instance is dropped.
        if (instance == null)
            return;
        // Stops pending connect callbacks first, so none can subscribe the topic again after the
        // instance is dropped.
        instance.subscriptions.unsubscribe();
        if (TextUtils.isEmpty(instance.accountTopic)) {
            Timber.i("instance is null");
            instance = null;
            return;
        }
        instance.connected = false;
        MqttClientManager.getInstance()
                .unsubscribe(instance.accountTopic);
        instance = null;
        Timber.i("instance is null");
    }

    //region Login

    private void sendLogin() {
        LoginPayload loginPayload = new LoginPayload();
        loginPayload.loginId = deviceId;
        // Joda's DateTime.toString gives ISO 8601 text, the same form onMessage parses with
        // ISODateTimeFormat.dateTime.
        loginPayload.loginTime = loginTime.toString();

        // A new Moshi is built on each call; the LoginPayload fields map to login_id and
        // login_time by their @Json names.
        Moshi moshi = new Moshi.Builder()
                .build();
        JsonAdapter<LoginPayload> jsonAdapter = moshi.adapter(LoginPayload.class);
        String json = jsonAdapter.toJson(loginPayload);
        // Reset before publishing so subscribed stays false until this particular publish is
        // confirmed through onDelivered.
        subscribed = false;
        subscriptionToken = MqttClientManager.getInstance()
                .publishWithQos(this, accountTopic, json, true, 1, true);
    }

    /**
     * Unsubscribes the old session's Rx callbacks and account topic before the new session is
     * built and subscribes its own topic.
     */
    public static void login(Context context, String userId) {
        if (instance != null) {
            instance.subscriptions.unsubscribe();
            if (instance.accountTopic != null) {
                MqttClientManager.getInstance()
                        .unsubscribe(instance.accountTopic);
            }
        }
        instance = null;
        Timber.i("new login");
        instance = new LoginSessionManager(context, userId);
    }

    @Override
    public void onResult(boolean isConnected, MqttClientManager.FailureReason failureReason) {
        // Only a change of state goes on: two true results in a row publish the login once, since
        // the second returns here.
        if (connected == isConnected)
            return;
        connected = isConnected;
        // A loss while the client is suspended still records connected as false but does not
        // subscribe again.
        if (!isConnected && MqttClientManager.getInstance().isSuspended())
            return;

        if (isConnected) {
            // Publishes the login payload only if the previous publish has not been confirmed
            // delivered.
            if (!subscribed) {
                sendLogin();
            }
        } else {
            // After a drop, waits on the connect observable again and resubscribes the topic; an
            // empty topic skips this.
            if (!TextUtils.isEmpty(accountTopic)) {
                subscriptions.add(ConnectHelper.getConnectObservable()
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                Timber.i("[connectionChanged] try to subscribe account topic");
                                MqttClientManager.getInstance()
                                        .subscribeWithQos(accountTopic, 1, LoginSessionManager.this);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (throwable instanceof SyncException) {
                                    EventBus.getDefault().postSticky(new EmptyEventMarker());
                                } else if (throwable instanceof HttpException) {
                                    ApiException apiException = ApiException.fromHttpException((HttpException) throwable);
                                    if (apiException != null) {
                                        if (apiException.getErrorCode() == 50006
                                                || apiException.getErrorCode() == 401) {
                                            EventBus.getDefault().postSticky(new EmptyEventMarker());
                                        }
                                    }
                                }
                            }
                        }));
            }
        }
    }

    @Override
    public void onMessage(MqttMessage message) {
        // Messages are handled only once the constructor has set both the local login time and the
        // device id.
        if (loginTime != null && deviceId != null) {
            // A body that Moshi cannot read throws IOException, which is caught below so the
            // message is simply dropped.
            try {
                Moshi m = new Moshi.Builder()
                        .build();
                JsonAdapter<LoginPayload> adapter = m.adapter(LoginPayload.class);
                LoginPayload payload = adapter.fromJson(message
                        .toString());
                if (payload == null) {
                    return;
                }
                // Example: local loginTime 10:00 and a payload from another device at 10:05
                // unsubscribe the topic and post the marker; a payload with this device's id, or
                // one at 09:55, changes nothing.
                DateTime remoteLoginTime = DateTime.parse(payload.loginTime, ISODateTimeFormat.dateTime());
                if (!payload.loginId.equals(deviceId)
                        && remoteLoginTime.isAfter(loginTime)) {
                    MqttClientManager.getInstance()
                            .unsubscribe(accountTopic);
                    EventBus.getDefault()
                            .postSticky(new EmptyEventMarker());
                }
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void onDelivered(IMqttDeliveryToken token) {
        // Identity comparison, so deliveries of any other publish leave subscribed unchanged.
        if (token == subscriptionToken)
            subscribed = true;
    }

    /**
     * Wire form of login messages, used both for the payload this device publishes and for parsing
     * those it receives.
     */
    private static class LoginPayload {
        @Json(name = "login_id")
        String loginId;
        @Json(name = "login_time")
        String loginTime;
    }

    //endregion
}
