// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.sys;

import javax.baja.status.BStatus;

public abstract class BAbstractService
  extends BComponent
{
  public static final Property enabled = newProperty(0, true, null);

  public boolean getEnabled() { return getBoolean(enabled); }

  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  public static final Property status = newProperty(Flags.READONLY, BStatus.ok, null);

  public BStatus getStatus() { return (BStatus) get(status); }

  public void setStatus(BStatus v) { set(status, v, null); }

  public static final Property faultCause = newProperty(Flags.READONLY, "", null);

  public String getFaultCause() { return getString(faultCause); }

  public void setFaultCause(String v) { setString(faultCause, v, null); }

  public abstract Type[] getServiceTypes();

  public boolean isDisabled() { return !getEnabled(); }

  /**
   * Only the station declares a fault fatal, for a service that cannot run at all; a fault status
   * that the service sets itself is not one, and nothing here declares one.
   */
  public boolean isFatalFault() { return false; }

  public void configOk()
  {
    setStatus(BStatus.ok);
    setFaultCause("");
  }

  @Override
  public void started() throws Exception { serviceStarted(); }

  @Override
  public void stopped() throws Exception { serviceStopped(); }

  public void serviceStarted() throws Exception { }

  public void serviceStopped() throws Exception { }
}
