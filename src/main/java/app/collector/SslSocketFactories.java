/*
 * Builds the TLS socket factory used for HTTPS uploads and turns each setup failure into a single
 * SslSetupException.
 */
package app.collector;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

class SslSocketFactories {
    SslSocketFactories() {
    }

    public static SSLSocketFactory createSocketFactory() throws SslSetupException {
        try {
            SSLContext ssl = SSLContext.getInstance("SSL");
            // Null trust managers select the platform's default certificate validation
            ssl.init(null, null, new SecureRandom());
            return ssl.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
        } catch (KeyManagementException e) {
        }
        // Reached only when either exception above was caught; its details are dropped.
        throw new SslSetupException();
    }
}
