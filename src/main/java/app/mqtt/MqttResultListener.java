/*
 * Callbacks for one topic: subscribe outcomes, incoming messages and completed publish deliveries.
 */
package app.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface MqttResultListener {

    void onResult(boolean ok, MqttClientManager.FailureReason failureReason);

    void onMessage(MqttMessage message);

    void onDelivered(IMqttDeliveryToken token);
}
