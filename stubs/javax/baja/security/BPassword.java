// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.security;

import java.util.Objects;

import javax.baja.sys.BValue;

/** A password slot value: the module reads it back, while a display of it shows only a mask. */
public final class BPassword
  extends BValue
{
  private final String value;

  private BPassword(String value) { this.value = Objects.requireNonNull(value, "BPassword value"); }

  public static BPassword make(String value) { return new BPassword(value); }

  public String getValue() { return value; }

  @Override
  public String toString() { return "********"; }
}
