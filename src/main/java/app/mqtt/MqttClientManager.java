/*
 * A process-wide singleton wraps one Paho MqttAndroidClient and registers itself as that client's
 * callback. connect builds the client and TLS options and reports the outcome to a weakly held
 * ConnectionListener and the connectionStatus subject. subscribeWithQos stores one
 * MqttResultListener per topic in topicListeners; messageArrived routes incoming messages by exact
 * topic, and connectionLost empties the map and tells each listener. The publish methods can keep
 * a listener keyed by delivery token, and deliveryComplete hands it the finished token.
 * Subscribing needs a connect that has succeeded first. state and topicListeners are guarded by
 * the instance's monitor.
 */
package app.mqtt;

import android.content.Context;

import app.subscriptions.CompositeSubscription;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public final class MqttClientManager implements MqttCallback  {

    /**
     * authFailed is true only when Paho's connect failure is an MqttSecurityException. Failures
     * raised inside connect itself report false.
     */
    public interface ConnectionListener {
        void onConnected();
        void onConnectFailed(boolean authFailed);
    }

    /**
     * Held weakly so the manager does not keep the listener alive; every use checks get() for
     * null. disconnect clears it, so a connect result arriving afterwards reaches no one.
     */
    private WeakReference<ConnectionListener> connectionListenerRef;

    /**
     * state starts as null, which connect and isConnected treat like DISCONNECTED. CONNECTING
     * blocks a second connect while one is pending, and only Paho's success callback sets
     * CONNECTED.
     */
    private enum ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }

    /**
     * In this class SUBSCRIBE_SUCCESS goes with ok true; DISCONNECTED, SUBSCRIBE_FAIL,
     * SUBSCRIBE_TIMEOUT and OTHER go with ok false.
     */
    public enum FailureReason {
        AUTH_FAIL,
        DISCONNECTED,
        SUBSCRIBE_FAIL,
        SUBSCRIBE_SUCCESS,
        SUBSCRIBE_TIMEOUT,
        OTHER
    }

    public synchronized boolean isConnected() {
        return state == ConnectionState.CONNECTED;
    }

    @Override
    public void connectionLost(Throwable cause) {
        // The map is copied and cleared under the lock and the listeners are told outside it. A
        // listener that subscribes again from onResult therefore works on the emptied map, not on
        // the one being iterated.
        HashMap<String, MqttResultListener> listeners;
        synchronized (this) {
            state = ConnectionState.DISCONNECTED;
            // drop all topic listeners and tell each of them about the disconnect
            listeners = new HashMap<>(topicListeners);
            topicListeners.clear();
        }
        for (MqttResultListener listener : listeners.values()) {
            if (listener != null) {
                listener.onResult(false, FailureReason.DISCONNECTED);
            }
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        // Only tokens stored by a publish call with saveListenerAfterSuccess are present. remove
        // both returns the listener and drops the entry, so finished deliveries do not pile up.
        if (tokenListeners.containsKey(token)) {
            tokenListeners.remove(token).onDelivered(token);
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        // The lookup is done under the lock but onMessage runs outside it, so slow message
        // handling does not block subscribe or connectionLost. A message on a topic with no stored
        // listener is dropped.
        MqttResultListener listener;
        synchronized (this) {
            listener = topicListeners.get(topic);
        }
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object.
     */
    private static volatile MqttClientManager instance;

    /**
     * Created in connect and replaced only when the client id changes, so reconnecting with the
     * same id reuses it.
     */
    private MqttAndroidClient mqttClient;

    private ConnectionState state;
    /**
     * Holds one listener per topic, so subscribing the same topic again replaces the earlier
     * listener.
     */
    private HashMap<String, MqttResultListener> topicListeners = new HashMap<>();
    private ConcurrentHashMap<IMqttDeliveryToken, MqttResultListener> tokenListeners = new ConcurrentHashMap<>();

    private boolean suspended = false;

    private MqttClientManager() {}

    public synchronized boolean isSuspended() {
        return suspended;
    }

    public synchronized void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * Every subscribe timer is added here, and each one is cancelled when its subscribe succeeds,
     * fails or throws.
     */
    private CompositeSubscription timeoutSubscriptions = new CompositeSubscription();

    public static MqttClientManager getInstance() {
        if (instance == null) {
            synchronized (MqttClientManager.class) {
                if (instance == null) {
                    instance = new MqttClientManager();
                }
            }
        }
        return instance;
    }

    /**
     * A PublishSubject, so subscribers see only later events. It emits true or false only from
     * Paho's connect callbacks; failures caught inside connect and later connection loss are not
     * emitted.
     */
    public PublishSubject<Boolean> connectionStatus = PublishSubject.create();

    public synchronized void connect(Context context, String clientId, String userName, String password,
                                     WeakReference<ConnectionListener> connectionListenerRef) {

        // A call made while a connect is pending or live returns at once, so its
        // connectionListenerRef is ignored.
        if (state == ConnectionState.CONNECTING || state == ConnectionState.CONNECTED) {
            return;
        }
        state = ConnectionState.CONNECTING;

        this.connectionListenerRef = connectionListenerRef;

        // Example: a client built for id A, followed by a call with id B, unregisters the old
        // client and builds a new one; another call with id A keeps the existing client.
        if (mqttClient != null && mqttClient.getClientId() != null &&
                !mqttClient.getClientId().equals(clientId)) {
            // client id changed, drop the old client
            Timber.d("clear mqtt client");
            mqttClient.unregisterResources();
            mqttClient = null;
        }

        if (mqttClient == null) {
            mqttClient = new MqttAndroidClient(context, app.cloud.ClientConfig.getInstance().getMqttUri(), clientId);
        }
        mqttClient.setCallback(this);
        try {
            MqttConnectOptions options = new MqttConnectOptions();
            options.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);

            // This early return and the MqttException catch below both reset state to
            // DISCONNECTED; without that, the CONNECTING guard would block every later connect.
            try {
                SocketFactory socketFactory = new SslSocketFactoryProvider().create();
                options.setSocketFactory(socketFactory);
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                state = ConnectionState.DISCONNECTED;
                if (connectionListenerRef.get() != null) {
                    connectionListenerRef.get().onConnectFailed(false);
                }
                return;
            }
            options.setUserName(userName);
            options.setPassword(password.toCharArray());
            Timber.d("try to connect mqtt");
            mqttClient.connect(options)
                    .setActionCallback(new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken token) {
                            // Paho calls back later on another thread, so state is written under
                            // the same monitor that connect and isConnected use.
                            synchronized (MqttClientManager.this) {
                                state = ConnectionState.CONNECTED;
                            }
                            Timber.d("mqtt connect success");
                            connectionStatus.onNext(true);
                            if (MqttClientManager.this.connectionListenerRef != null &&
                                    MqttClientManager.this.connectionListenerRef.get() != null) {
                                MqttClientManager.this.connectionListenerRef.get().onConnected();
                            }
                        }

                        @Override
                        public void onFailure(IMqttToken token, Throwable exception) {
                            synchronized (MqttClientManager.this) {
                                state = ConnectionState.DISCONNECTED;
                            }
                            Timber.e(exception, "mqtt connect fail");
                            connectionStatus.onNext(false);
                            if (MqttClientManager.this.connectionListenerRef != null &&
                                    MqttClientManager.this.connectionListenerRef.get() != null) {
                                MqttClientManager.this.connectionListenerRef.get()
                                        .onConnectFailed(exception instanceof MqttSecurityException);
                            }
                        }
                    });
        } catch (MqttException e) {
            state = ConnectionState.DISCONNECTED;
            if (connectionListenerRef.get() != null) {
                connectionListenerRef.get().onConnectFailed(false);
            }
        }
    }

    public synchronized void disconnect() {
        if (connectionListenerRef != null) {
            connectionListenerRef.clear();
        }
        if (this.mqttClient != null && isConnected()) {
            try {
                this.mqttClient.disconnect();
            } catch (IllegalArgumentException | MqttException e) {
                Timber.e(e);
            }
        }
        // Called directly instead of waiting for Paho, so state becomes DISCONNECTED and every
        // topic listener gets DISCONNECTED even when no connection existed. The monitor is
        // reentrant, so the listeners are told while this method still holds the lock.
        connectionLost(new Exception("MQTT disconnected"));
    }

    public synchronized void subscribe(String topic, MqttResultListener listener) {
        subscribeWithQos(topic, 0, listener);
    }

    public void subscribeWithQos(String topic, int qos, MqttResultListener listener) {
        synchronized (this) {
            // Reports OTHER before any listener is stored or timer started when no connection is
            // up.
            if (this.mqttClient == null || !isConnected()) {
                listener.onResult(false, FailureReason.OTHER);
                return;
            }

            synchronized (this) {
                // The listener is stored before the broker confirms, so messages that arrive
                // before onSuccess already reach it.
                topicListeners.put(topic, listener);
            }

            // The timer fires once after 30 seconds. It reports SUBSCRIBE_TIMEOUT to whatever
            // listener is then stored for the topic and asks the broker to unsubscribe.
            Subscription timeout = Observable.timer(30L, TimeUnit.SECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                MqttResultListener listener;
                                synchronized (MqttClientManager.this) {
                                    listener = topicListeners.get(topic);
                                }
                                if (listener != null) {
                                    listener.onResult(false, FailureReason.SUBSCRIBE_TIMEOUT);
                                }
                                MqttClientManager.this.unsubscribe(topic);
                                Timber.d("[subscribe] timeout");
                            }
                        });
            timeoutSubscriptions.add(timeout);
            try {
                // The topic is also passed as the user context, so the callbacks read it back from
                // the token.
                mqttClient.subscribe(topic, qos, topic, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        if (asyncActionToken.getUserContext() instanceof String) {
                            timeout.unsubscribe();
                            String topic = (String) asyncActionToken.getUserContext();
                            MqttResultListener listener;
                            synchronized (MqttClientManager.this) {
                                listener = topicListeners.get(topic);
                            }
                            if (listener != null) {
                                listener.onResult(true, FailureReason.SUBSCRIBE_SUCCESS);
                            }
                            Timber.d("[subscribe] topic subscribed: %s", topic);
                        }
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        if (asyncActionToken.getUserContext() instanceof String) {
                            timeout.unsubscribe();
                            String topic = (String) asyncActionToken.getUserContext();
                            MqttResultListener listener;
                            synchronized (MqttClientManager.this) {
                                // Failure removes the listener while success keeps it, so only a
                                // confirmed subscription keeps receiving messages.
                                listener = topicListeners.remove(topic);
                            }
                            if (listener != null) {
                                listener.onResult(false, FailureReason.SUBSCRIBE_FAIL);
                            }
                            Timber.d("[subscribe] failed to subscribe topic: %s", topic);
                        }
                    }
                });
                Timber.d("[subscribe] mqtt subscribe topic: %s", topic);
            } catch (MqttException | NullPointerException e) {
                timeout.unsubscribe();
                synchronized (this) {
                    topicListeners.remove(topic);
                }
                listener.onResult(false, FailureReason.OTHER);
            }
        }
    }

    /**
     * Does nothing for a topic with no stored listener. The listener is removed only once the
     * broker confirms the unsubscribe; after a failure or exception it stays and keeps receiving
     * messages.
     */
    public synchronized void unsubscribe(String topic) {
        if (!topicListeners.containsKey(topic)) {
            return;
        }
        try {
            mqttClient.unsubscribe(topic)
                    .setActionCallback(new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken token) {
                            synchronized (MqttClientManager.this) {
                                topicListeners.remove(topic);
                            }
                        }

                        @Override
                        public void onFailure(IMqttToken token, Throwable e) {
                            // do nothing
                        }
                    });
            Timber.d("[unsubscribe] topic: %s", topic);
        } catch (MqttException | NullPointerException e) {
            // do nothing
        }
    }

    /**
     * Sends at QoS 0 without retain. It returns null instead of throwing when encoding or the
     * client call fails or no client exists, so callers must check the result.
     */
    public IMqttDeliveryToken publish(MqttResultListener listener, String topic, String payload, boolean saveListenerAfterSuccess) {
        try {
            byte[] bytes = payload.getBytes("UTF-8");
            IMqttDeliveryToken token = mqttClient.publish(topic, bytes, 0, false);
            if (saveListenerAfterSuccess) {
                tokenListeners.put(token, listener);
            }
            return token;
        } catch (MqttException | UnsupportedEncodingException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Works like publish, but the caller chooses QoS and retain. The listener is stored only when
     * the publish call itself returned a token.
     */
    public IMqttDeliveryToken publishWithQos(MqttResultListener listener, String topic, String payload,
                                             boolean retained, int qos,
                                             boolean saveListenerAfterSuccess) {
        try {
            byte[] bytes = payload.getBytes("UTF-8");
            IMqttDeliveryToken token = mqttClient.publish(topic, bytes, qos, retained);
            if (saveListenerAfterSuccess) {
                tokenListeners.put(token, listener);
            }
            return token;
        } catch (MqttException | UnsupportedEncodingException | NullPointerException e) {
            return null;
        }
    }

}
