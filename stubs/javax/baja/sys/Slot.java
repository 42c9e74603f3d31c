// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.sys;

/** A named property or action; a frozen slot takes its name from its static field in Sys.loadType. */
public abstract class Slot
{
  private String name;
  private final int flags;

  Slot(String name, int flags)
  {
    this.name = name;
    this.flags = flags;
  }

  void setName(String name) { this.name = name; }

  public String getName() { return name; }

  public int getFlags() { return flags; }

  @Override
  public String toString() { return name; }
}
