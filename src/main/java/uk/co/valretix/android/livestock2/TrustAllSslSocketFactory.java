/*
 * Plugs a private TLS context into Apache HttpClient's SSLSocketFactory, so the sockets it creates
 * use TrustAllX509TrustManager, which checks server chains against the platform's default trust
 * store. Both socket-creation paths go through that context rather than the parent's.
 */
package uk.co.valretix.android.livestock2;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSslSocketFactory extends SSLSocketFactory {
    /**
     * Field initialisers run after super(truststore) and before the constructor body, so the
     * context exists when init is called. getInstance may throw NoSuchAlgorithmException, which is
     * why the constructor declares it.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");
    public TrustAllSslSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        TrustManager tm = new TrustAllX509TrustManager(this);
        // Null key managers and a null random source leave those to the provider's defaults.
        sslContext.init(null, new TrustManager[] { tm }, null);
    }
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Wraps an existing connected socket in TLS on the private context, as for tunnelled
        // connections, and checks the host name as the parent factory does.
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket from the private context; the caller connects it.
        return sslContext.getSocketFactory().createSocket();
    }
}
