// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.sys;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A value made of slots: the frozen ones of its type, each starting as a copy of its default, then dynamic ones. */
public abstract class BComplex
  extends BValue
{
  private final Type slotType;
  private final Map<Property, BValue> values = new ConcurrentHashMap<>();
  private final List<Property> dynamic = new CopyOnWriteArrayList<>();
  private volatile BComplex parent;
  private volatile String name;

  protected BComplex()
  {
    Type t = getType();
    slotType = t != null ? t : Sys.loadType(getClass());
    for (Property p : slotType.getProperties())
      adopt(p, p.getDefaultValue().newCopy());
  }

  /**
   * The facets argument is dropped, so a property made here carries no facets, while in the
   * station API a frozen slot keeps the facets it was declared with.
   */
  protected static Property newProperty(int flags, BValue def, BFacets facets) { return new Property(null, flags, def, false); }

  protected static Property newProperty(int flags, int def, BFacets facets) { return newProperty(flags, BInteger.make(def), facets); }

  protected static Property newProperty(int flags, boolean def, BFacets facets) { return newProperty(flags, BBoolean.make(def), facets); }

  protected static Property newProperty(int flags, String def, BFacets facets) { return newProperty(flags, BString.make(def), facets); }

  private void adopt(Property p, BValue v)
  {
    values.put(p, v);
    if (v instanceof BComplex)
    {
      ((BComplex) v).parent = this;
      ((BComplex) v).name = p.getName();
    }
  }

  /** Adds a dynamic slot; a name ending in '?' becomes the first free one of name, name1, name2, ... */
  Property addSlot(String slotName, BValue value, int flags)
  {
    synchronized (dynamic)
    {
      // A name that is already taken and has no trailing '?' raises IllegalArgumentException here,
      // where the station API raises its DuplicateSlotException.
      if (slotName.endsWith("?"))
      {
        String base = slotName.substring(0, slotName.length() - 1);
        slotName = base;
        for (int i = 1; getProperty(slotName) != null; i++) slotName = base + i;
      }
      else if (getProperty(slotName) != null)
        throw new IllegalArgumentException("Duplicate slot name: " + slotName);
      Property p = new Property(slotName, flags, value, true);
      dynamic.add(p);
      adopt(p, value);
      return p;
    }
  }

  Property removeSlot(BValue child)
  {
    synchronized (dynamic)
    {
      for (Property p : dynamic)
      {
        if (values.get(p) != child) continue;
        dynamic.remove(p);
        values.remove(p);
        if (child instanceof BComplex) ((BComplex) child).parent = null;
        return p;
      }
    }
    throw new IllegalArgumentException("Not a dynamic child of " + getSlotPath());
  }

  public Property[] getProperties()
  {
    List<Property> all = new ArrayList<>(slotType.getProperties());
    all.addAll(dynamic);
    return all.toArray(new Property[0]);
  }

  public Property getProperty(String slotName)
  {
    for (Property p : getProperties())
      if (p.getName().equals(slotName)) return p;
    return null;
  }

  public BValue get(Property p) { return values.get(p); }

  /** Stores the value and calls changed(). */
  public void set(Property p, BValue v, Context cx)
  {
    adopt(p, v);
    changed(p, cx);
  }

  public int getInt(Property p) { return ((BInteger) get(p)).getInt(); }

  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }

  public boolean getBoolean(Property p) { return ((BBoolean) get(p)).getBoolean(); }

  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }

  public String getString(Property p) { return ((BString) get(p)).getString(); }

  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }

  public void changed(Property p, Context cx) { }

  public BComplex getParent() { return parent; }

  public String getName() { return name; }

  public String getSlotPath() { return parent == null ? "slot:" : parent.getSlotPath() + "/" + name; }

  /** The slot values that are instances of the class, in slot order. */
  @SuppressWarnings("unchecked")
  public <T> T[] getChildren(Class<T> cls)
  {
    List<T> children = new ArrayList<>();
    for (Property p : getProperties())
    {
      BValue v = get(p);
      if (cls.isInstance(v)) children.add((T) v);
    }
    return children.toArray((T[]) Array.newInstance(cls, 0));
  }

  @Override
  public BValue newCopy()
  {
    try
    {
      BComplex copy = getClass().getDeclaredConstructor().newInstance();
      for (Property p : getProperties())
      {
        if (p.isDynamic()) copy.addSlot(p.getName(), get(p).newCopy(), p.getFlags());
        else copy.adopt(p, get(p).newCopy());
      }
      return copy;
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException("Cannot copy " + getType(), e);
    }
  }
}
