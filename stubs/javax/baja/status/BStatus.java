// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.status;

import javax.baja.sys.BValue;

public final class BStatus
  extends BValue
{
  public static final BStatus ok = new BStatus("ok");
  public static final BStatus fault = new BStatus("fault");
  public static final BStatus down = new BStatus("down");
  public static final BStatus disabled = new BStatus("disabled");

  private final String name;

  private BStatus(String name) { this.name = name; }

  @Override
  public String toString() { return name; }
}
