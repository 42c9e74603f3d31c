// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.util;

import javax.baja.sys.BComponent;

/** The station's Services folder. */
public class BServiceContainer
  extends BComponent
{
}
