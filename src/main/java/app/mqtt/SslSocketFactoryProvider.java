package app.mqtt;

import app.cloud.SslConfig;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.SocketFactory;

/**
 * Socket factory of the MQTT connection: TLS trusting only the app's certificate, as the cloud
 * clients do.
 */
final class SslSocketFactoryProvider {

    SocketFactory create() throws NoSuchAlgorithmException, KeyManagementException {
        return new SslConfig().getSocketFactory();
    }
}
