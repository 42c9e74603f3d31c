// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.sys;

public final class Property
  extends Slot
{
  private final BValue defaultValue;
  private final boolean dynamic;

  Property(String name, int flags, BValue defaultValue, boolean dynamic)
  {
    super(name, flags);
    this.defaultValue = defaultValue;
    this.dynamic = dynamic;
  }

  public BValue getDefaultValue() { return defaultValue; }

  /** The type of the slot's value: its default's, or for a dynamic slot the added value's. */
  public Type getType() { return defaultValue.getType(); }

  public boolean isDynamic() { return dynamic; }
}
