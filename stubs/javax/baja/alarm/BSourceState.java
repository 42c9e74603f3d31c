// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.alarm;

import javax.baja.sys.BValue;

public final class BSourceState
  extends BValue
{
  public static final BSourceState normal = new BSourceState(0, "normal");
  public static final BSourceState offnormal = new BSourceState(1, "offnormal");

  private final int ordinal;
  private final String tag;

  private BSourceState(int ordinal, String tag)
  {
    this.ordinal = ordinal;
    this.tag = tag;
  }

  public int getOrdinal() { return ordinal; }

  @Override
  public String toString() { return tag; }
}
