// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.sys;

public abstract class BValue
  extends BObject
{
  /** Simple values never change, so a copy of one is the value itself. */
  public BValue newCopy() { return this; }
}
