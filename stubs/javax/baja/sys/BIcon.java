// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.sys;

public final class BIcon
  extends BValue
{
  private final String ord;

  private BIcon(String ord) { this.ord = ord; }

  public static BIcon make(String ord) { return new BIcon(ord); }

  /** One of the station's standard icons. */
  public static BIcon std(String name) { return new BIcon("module://icons/x16/" + name); }

  @Override
  public String toString() { return ord; }
}
