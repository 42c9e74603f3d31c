// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** A class's frozen slots: its superclass's, then its own static Property and Action fields in order. */
public final class Type
{
  private final Class<?> typeClass;
  private final List<Property> properties = new ArrayList<>();
  private final List<Action> actions = new ArrayList<>();

  Type(Class<?> typeClass)
  {
    this.typeClass = typeClass;
    Class<?> sup = typeClass.getSuperclass();
    if (sup != null && BObject.class.isAssignableFrom(sup))
    {
      Type superType = Sys.loadType(sup);
      properties.addAll(superType.properties);
      actions.addAll(superType.actions);
    }
    for (Field f : typeClass.getDeclaredFields())
    {
      if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType())) continue;
      try
      {
        f.setAccessible(true);
        Slot slot = (Slot) f.get(null);
        if (slot == null) continue;
        slot.setName(f.getName());
        if (slot instanceof Property) properties.add((Property) slot);
        else actions.add((Action) slot);
      }
      catch (IllegalAccessException e)
      {
        throw new IllegalStateException(e);
      }
    }
  }

  public List<Property> getProperties() { return properties; }

  public List<Action> getActions() { return actions; }

  @Override
  public String toString() { return typeClass.getSimpleName(); }
}
