// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.sys;

public final class BInteger
  extends BValue
{
  private final int value;

  private BInteger(int value) { this.value = value; }

  public static BInteger make(int value) { return new BInteger(value); }

  public int getInt() { return value; }

  @Override
  public String toString() { return String.valueOf(value); }
}
