// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.security.crypto;

import javax.baja.nre.security.ClientTlsParameters;
import javax.net.SocketFactory;

public interface ICryptoManager
{
  SocketFactory getClientSocketFactory(ClientTlsParameters params);
}
