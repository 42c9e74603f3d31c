// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.sys;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.baja.license.LicenseManager;

public final class Sys
{
  private Sys() { }

  private static final Map<Class<?>, Type> types = new HashMap<>();
  private static final LicenseManager licenseManager = new LicenseManager();
  static volatile BStation station;
  static volatile boolean stationStarted;

  public static synchronized Type loadType(Class<?> c)
  {
    Type t = types.get(c);
    if (t == null)
    {
      t = new Type(c);
      types.put(c, t);
    }
    return t;
  }

  /** The running service in the station whose service types hold the type, or null. */
  public static BComponent getService(Type type)
  {
    return station == null ? null : findService(station, type);
  }

  private static BComponent findService(BComponent c, Type type)
  {
    if (c instanceof BAbstractService && c.isRunning()
        && Arrays.asList(((BAbstractService) c).getServiceTypes()).contains(type))
      return c;
    for (BComponent child : c.getChildren(BComponent.class))
    {
      BComponent found = findService(child, type);
      if (found != null) return found;
    }
    return null;
  }

  public static boolean isStationStarted() { return stationStarted; }

  public static LicenseManager getLicenseManager() { return licenseManager; }
}
