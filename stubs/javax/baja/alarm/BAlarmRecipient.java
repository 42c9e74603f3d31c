// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.alarm;

import javax.baja.sys.BComponent;

/** Where the station's alarm routing hands each alarm. */
public abstract class BAlarmRecipient
  extends BComponent
{
  public abstract void handleAlarm(BAlarmRecord alarm);
}
