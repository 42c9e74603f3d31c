// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.sys;

public final class BBoolean
  extends BValue
{
  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean FALSE = new BBoolean(false);

  private final boolean value;

  private BBoolean(boolean value) { this.value = value; }

  public static BBoolean make(boolean value) { return value ? TRUE : FALSE; }

  public boolean getBoolean() { return value; }

  @Override
  public String toString() { return String.valueOf(value); }
}
