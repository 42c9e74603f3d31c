// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.nre.security;

/** The TLS options of a client connection; here only the default ones. */
public final class ClientTlsParameters
{
  public static final ClientTlsParameters DEFAULT = new ClientTlsParameters();

  private ClientTlsParameters() { }
}
