// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.sys;

import java.util.Objects;

public final class BString
  extends BValue
{
  public static final BString DEFAULT = new BString("");

  private final String value;

  private BString(String value) { this.value = Objects.requireNonNull(value, "BString value"); }

  public static BString make(String value) { return new BString(value); }

  public String getString() { return value; }

  @Override
  public String toString() { return value; }
}
