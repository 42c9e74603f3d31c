package com.obbelix.innonTeltonikaSms.ping;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInterface;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A generic 'ping' interface.
 */
@NiagaraType
public interface BIPingable
  extends BInterface
{
  /**
   * Issues a ping
   */
  public void doPing(BComponent source);

  /**
   * Gets the ping frequency
   */
  public BRelTime getPingFrequency();

  /**
   * Triggers a ping
   */
  public void ping();

  /**
   * Handles a ping
   */
  public void doPing();

  /**
   * The monitor calls only ping() on each registered pingable. The doPing methods are the handlers
   * behind it.
   */
  public static final Type TYPE = Sys.loadType(BIPingable.class);
}
