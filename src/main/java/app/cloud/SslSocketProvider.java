package app.cloud;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS settings of the auth client, the same trust as SslConfig: only the app's certificate.
 */
final class SslSocketProvider {

    private final SslConfig sslConfig;

    SslSocketProvider() throws NoSuchAlgorithmException, KeyManagementException {
        sslConfig = new SslConfig();
    }

    SSLSocketFactory getSocketFactory() {
        return sslConfig.getSocketFactory();
    }

    X509TrustManager getTrustManager() {
        return sslConfig.getTrustManager();
    }
}
