// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.sys;

/** The station root: starting it runs each component's callbacks as a station's boot does. */
public class BStation
  extends BComponent
{
  /** started() on every component, then stationStarted(), then atSteadyState(). */
  public void startStation()
  {
    Sys.station = this;
    walk(START);
    Sys.stationStarted = true;
    walk(BComponent::stationStarted);
    walk(BComponent::atSteadyState);
  }

  public void stopStation()
  {
    walk(STOP);
    Sys.stationStarted = false;
  }
}
