// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.sys;

public final class Action
  extends Slot
{
  private final BValue parameterDefault;

  Action(int flags, BValue parameterDefault)
  {
    super(null, flags);
    this.parameterDefault = parameterDefault;
  }

  /** Null for an action without a parameter. */
  public BValue getParameterDefault() { return parameterDefault; }

  public boolean isAsync() { return (getFlags() & Flags.ASYNC) != 0; }
}
