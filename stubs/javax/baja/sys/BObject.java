// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.sys;

public abstract class BObject
{
  /** Module classes return their own TYPE; the stand-in's classes take theirs from here. */
  public Type getType() { return Sys.loadType(getClass()); }
}
