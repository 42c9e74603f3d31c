// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.alarm;

import javax.baja.sys.BValue;

public final class BAckState
  extends BValue
{
  public static final BAckState unacked = new BAckState("unacked");
  public static final BAckState acked = new BAckState("acked");

  private final String tag;

  private BAckState(String tag) { this.tag = tag; }

  @Override
  public String toString() { return tag; }
}
