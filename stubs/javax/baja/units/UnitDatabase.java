// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.units;

import javax.baja.sys.BObject;
import javax.baja.sys.BString;

public final class UnitDatabase
{
  private UnitDatabase() { }

  /** A unit, here only its name, for a property's units facet. */
  public static BObject getUnit(String name) { return BString.make(name); }
}
