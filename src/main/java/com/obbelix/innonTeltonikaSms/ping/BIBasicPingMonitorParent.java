/*
 * Declares the two status queries a ping monitor's parent must answer.
 */
package com.obbelix.innonTeltonikaSms.ping;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Parent of a BBasicPingMonitor.
 */
@NiagaraType
public interface BIBasicPingMonitorParent 
  extends BInterface
{
  /**
   * The monitor skips a scheduled ping whenever this or isDisabled returns true.
   */
  public boolean isFatalFault();
  
  public boolean isDisabled();
  
  public static final Type TYPE = Sys.loadType(BIBasicPingMonitorParent.class);  
}
