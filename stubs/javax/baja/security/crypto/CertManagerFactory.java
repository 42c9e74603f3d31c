// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.security.crypto;

import javax.net.ssl.SSLSocketFactory;

/** The station's certificates: here the JVM's own, so the javax.net.ssl.* options choose what is trusted. */
public final class CertManagerFactory
{
  private CertManagerFactory() { }

  public static ICryptoManager getInstance() { return params -> SSLSocketFactory.getDefault(); }
}
