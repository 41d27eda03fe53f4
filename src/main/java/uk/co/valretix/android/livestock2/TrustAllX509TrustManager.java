/*
 * Checks server certificate chains by handing them to the platform's default X509 trust manager,
 * building a fresh TrustManagerFactory on each check. Any failure surfaces as
 * CertificateException: the default manager's own rejection passes through, and setup errors are
 * wrapped.
 */
package uk.co.valretix.android.livestock2;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllX509TrustManager implements X509TrustManager {
    final TrustAllSslSocketFactory mAdapter;
    TrustAllX509TrustManager(TrustAllSslSocketFactory adapter) {
        mAdapter=adapter;
    }
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // validate the server chain against the platform's trusted certificates
        try {
            TrustManagerFactory factory=TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            factory.init((KeyStore)null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    ((X509TrustManager)tm).checkServerTrusted(chain, authType);
                    // The first X509 manager found decides; returning here means the chain was
                    // accepted.
                    return;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            throw new CertificateException(e);
        } catch (KeyStoreException e) {
            throw new CertificateException(e);
        }
        // Reached only when the factory offers no X509TrustManager.
        throw new CertificateException("No default trust manager available");
    }
}
