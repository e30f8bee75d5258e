/*
 * An SSLSocketFactory that wraps a TLS context built with a custom X509 trust manager and limits
 * each socket it creates to the protocols in the static protocols array. The trust manager
 * requires a non-empty chain and an auth type containing RSA. It then defers to the platform's
 * default trust manager when no keys are pinned, or compares the first certificate's public key
 * with the Base64 strings loaded by setTrustedKeys. Pins are static, so every instance shares them
 * and a change applies to later handshakes. Cipher-suite queries go straight to the wrapped
 * factory.
 */
package app.net;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Base64;


import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Base64 strings of encoded RSA public keys, one per setTrustedKeys entry; while empty,
     * platform validation is used instead.
     */
    private static ArrayList<String> trustedKeys;

    private SSLSocketFactory delegate;
    private static String[] protocols;

    /**
     * Found once at class load; null if the platform has no X509 trust manager or setup fails, and
     * then unpinned checks throw.
     */
    private static final X509TrustManager platformTrustManager = loadPlatformTrustManager();

    private static X509TrustManager loadPlatformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trust anchors.
            factory.init((KeyStore) null);
            // The first X509 manager found is used and any others are ignored.
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static final X509TrustManager trustManager = new X509TrustManager() {

        @SuppressLint({"TrustAllX509TrustManager"})
        @Override 
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            NetLog.log("checkClientTrusted");
            // A null or empty chain throws IllegalArgumentException rather than
            // CertificateException, so callers that catch only the checked exception will not
            // catch it.
            if (chain == null) {
                throw new IllegalArgumentException("checkClientTrusted:x509Certificate array isnull");
            }
            if (chain.length <= 0) {
                throw new IllegalArgumentException("checkClientTrusted: X509Certificate is empty");
            }
            // contains rather than equals, so any auth type with RSA in its name, such as
            // ECDHE_RSA, passes.
            if (authType == null || !authType.contains("RSA")) {
                throw new CertificateException("checkClientTrusted: AuthType is not RSA");
            }
            // Without pins the platform manager validates the whole chain; with pins only
            // chain[0]'s key is compared and the rest of the chain is not examined.
            if (TlsSocketFactory.trustedKeys.isEmpty()) {
                if (platformTrustManager == null) {
                    throw new CertificateException("checkClientTrusted: no default trust manager");
                }
                platformTrustManager.checkClientTrusted(chain, authType);
            } else if (!TlsSocketFactory.isTrustedKey((RSAPublicKey) chain[0].getPublicKey())) {
                throw new CertificateException("checkClientTrusted: RSAPublicKey is invalid");
            }
        }

        @SuppressLint({"TrustAllX509TrustManager"})
        @Override 
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            NetLog.log("checkServerTrusted");
            if (chain == null) {
                throw new IllegalArgumentException("checkServerTrusted:x509Certificate array isnull");
            }
            if (chain.length <= 0) {
                throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
            }
            if (authType == null || !authType.contains("RSA")) {
                throw new CertificateException("checkServerTrusted: AuthType is not RSA");
            }
            // Same order as checkClientTrusted: pins, if present, replace platform validation and
            // only the server's first certificate key is matched.
            if (TlsSocketFactory.trustedKeys.isEmpty()) {
                if (platformTrustManager == null) {
                    throw new CertificateException("checkServerTrusted: no default trust manager");
                }
                platformTrustManager.checkServerTrusted(chain, authType);
            } else if (!TlsSocketFactory.isTrustedKey((RSAPublicKey) chain[0].getPublicKey())) {
                throw new CertificateException("checkServerTrusted: RSAPublicKey is invalid");
            }
        }

        @Override 
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    };

    static {
        // Only TLSv1.2 is enabled on every API level.
        protocols = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O  ? new String[]{"TLSv1.2"} : new String[]{"TLSv1.2"};
        trustedKeys = new ArrayList<>();
    }

    public TlsSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Installing the custom trust manager here routes every handshake from this factory
            // through the checks above.
            context.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            this.delegate = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Failure to obtain a TLS context surfaces as an AssertionError rather than a checked
            // exception.
            throw new AssertionError();
        }
    }

    /* An empty pin list accepts any key. */
    public static boolean isTrustedKey(RSAPublicKey rsaPublicKey) {
        if (trustedKeys.size() > 0) {
            // getEncoded gives the key's encoded bytes; Android Base64 flag 0 wraps lines, so
            // newlines are removed before the case-insensitive match.
            String encodedKey = IoUtil.decode(Base64.encode(rsaPublicKey.getEncoded(), 0)).replace("\n", "");
            for (String key : trustedKeys) {
                if (key.equalsIgnoreCase(encodedKey)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public static void setTrustedKeys(String keys) {
        // Only CRLF separates entries, so LF-only input stays one long entry; "A\r\nB" gives two
        // pins, and the list is cleared first, so each call replaces all earlier pins.
        String[] lines = keys.split("\r\n");
        trustedKeys.clear();
        for (String str : lines) {
            trustedKeys.add(str);
        }
    }

    private static void enableProtocols(Socket socket) {
        // Sockets that are not SSLSocket are returned with their settings unchanged.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(protocols);
        }
    }

    @Override 
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the underlying one.
        Socket created = this.delegate.createSocket(socket, host, port, autoClose);
        enableProtocols(created);
        return created;
    }

    @Override 
    public String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override 
    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override 
    public Socket createSocket(String host, int port) throws IOException {
        Socket created = this.delegate.createSocket(host, port);
        enableProtocols(created);
        return created;
    }

    @Override 
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket created = this.delegate.createSocket(host, port, localHost, localPort);
        enableProtocols(created);
        return created;
    }

    @Override 
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket created = this.delegate.createSocket(host, port);
        enableProtocols(created);
        return created;
    }

    @Override 
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket created = this.delegate.createSocket(address, port, localAddress, localPort);
        enableProtocols(created);
        return created;
    }

    @Override 
    public Socket createSocket() throws IOException {
        // The socket is unconnected, so the protocols are set before any connect or handshake.
        Socket created = this.delegate.createSocket();
        enableProtocols(created);
        return created;
    }
}
