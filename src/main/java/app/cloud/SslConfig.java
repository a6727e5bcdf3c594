/*
 * Builds one TLS context and hands the same one to every instance. The first constructor call
 * makes a trust manager anchored on the bundled certificate and initialises an SSLContext with it.
 * Later instances only copy the static references. Callers take either the socket factory or the
 * trust manager, which come from the same context.
 */
package app.cloud;

import com.dorrinia.android.robohome.BaseApplication;
import com.dorrinia.android.robohome.R;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS settings of the cloud clients: they trust exactly the X.509 certificate the app ships in
 * res/raw/certificate, read through the application's Resources. The context is built once and
 * shared by every instance.
 */
public final class SslConfig {

    /**
     * Null until a constructor call succeeds, and written only inside the class lock in the
     * constructor.
     */
    private static SSLContext sharedContext;
    private static X509TrustManager sharedTrustManager;

    private final SSLContext sslContext;
    private final X509TrustManager trustManager;

    public SslConfig() throws NoSuchAlgorithmException, KeyManagementException {
        // The lock makes concurrent first constructions build a single context.
        synchronized (SslConfig.class) {
            if (sharedContext == null) {
                X509TrustManager manager = createTrustManager();
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{manager}, null);
                // Publishing only after init succeeds means a failed build leaves both fields
                // null, so the next construction tries again.
                sharedTrustManager = manager;
                sharedContext = context;
            }
            sslContext = sharedContext;
            trustManager = sharedTrustManager;
        }
    }

    public SSLSocketFactory getSocketFactory() {
        return sslContext.getSocketFactory();
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    /**
     * A trust manager whose only anchor is the app's certificate. A missing application context or
     * an unreadable certificate is reported as a KeyManagementException.
     */
    private static X509TrustManager createTrustManager() throws NoSuchAlgorithmException, KeyManagementException {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            throw new KeyManagementException("no application context to read the certificate from");
        }
        // Try-with-resources closes the raw resource stream whether parsing succeeds or throws.
        try (InputStream in = context.getResources().openRawResource(R.raw.certificate)) {
            Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty keystore; setCertificateEntry on an unloaded one
            // throws KeyStoreException.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("certificate", certificate);
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
            throw new KeyManagementException("no X509TrustManager");
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            throw e;
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            throw new KeyManagementException("certificate not readable: " + e, e);
        }
    }
}
