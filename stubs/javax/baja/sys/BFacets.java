// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.sys;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BFacets
  extends BValue
{
  public static final String MIN = "min";
  public static final String MAX = "max";
  public static final String UNITS = "units";
  public static final String MULTI_LINE = "multiLine";
  public static final String SHOW_SECONDS = "showSeconds";
  public static final String SHOW_MILLISECONDS = "showMilliseconds";

  private final Map<String, BObject> map;

  private BFacets(Map<String, BObject> map) { this.map = Collections.unmodifiableMap(map); }

  public static BFacets make(String key, BObject value)
  {
    Map<String, BObject> map = new LinkedHashMap<>();
    map.put(key, value);
    return new BFacets(map);
  }

  public static BFacets make(String key, int value) { return make(key, BInteger.make(value)); }

  public static BFacets make(String key, boolean value) { return make(key, BBoolean.make(value)); }

  /** The keys of both; where both hold a key, the second one's value. */
  public static BFacets make(BFacets a, BFacets b)
  {
    Map<String, BObject> map = new LinkedHashMap<>(a.map);
    map.putAll(b.map);
    return new BFacets(map);
  }

  public BObject get(String key) { return map.get(key); }

  @Override
  public String toString() { return map.toString(); }
}
