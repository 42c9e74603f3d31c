package com.obbelix.innonTeltonikaSms.info;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Read-only snapshot of cellular modem and router state, held as a BInfo vector. Every property is
 * a string that defaults to "" and stays empty until a setter runs. READONLY only blocks user
 * edits, so the setters still write.
 */
@NiagaraType
@NiagaraProperties({
  // The generated blocks between the BAJA markers must mirror these annotations. Change a name,
  // type, default or flag here and regenerate, or the slot definitions and the annotation
  // disagree.
  @NiagaraProperty(
    name = "modemStatus",
    type = "String",
    defaultValue = "",
	flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "operatorState",
    type = "String",
    defaultValue = "",
	flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "simState",
    type = "String",
    defaultValue = "",
	flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "signal",
    type = "String",
    defaultValue = "",
	flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "routerStatus",
    type = "String",
    defaultValue = "",
	flags = Flags.READONLY
  )
})
public class BCellularInfo
  extends BInfo
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

//-------------------------------------------------------------------
// Property "modemStatus"
//-------------------------------------------------------------------
  
  /**
   * Slot for the {@code modemStatus} property.
   * @see #getModemStatus
   * @see #setModemStatus
   */
  public static final Property modemStatus = newProperty(Flags.READONLY, "", null);
  
  /**
   * Get the {@code modemStatus} property.
   * @see #modemStatus
   */
  public String getModemStatus() { return getString(modemStatus); }
  
  /**
   * Set the {@code modemStatus} property.
   * @see #modemStatus
   */
  public void setModemStatus(String v) { setString(modemStatus, v, null); }

//-------------------------------------------------------------------
// Property "operatorState"
//-------------------------------------------------------------------
  
  /**
   * Slot for the {@code operatorState} property.
   * @see #getOperatorState
   * @see #setOperatorState
   */
  public static final Property operatorState = newProperty(Flags.READONLY, "", null);
  
  /**
   * Get the {@code operatorState} property.
   * @see #operatorState
   */
  public String getOperatorState() { return getString(operatorState); }
  
  /**
   * Set the {@code operatorState} property.
   * @see #operatorState
   */
  public void setOperatorState(String v) { setString(operatorState, v, null); }

//-------------------------------------------------------------------
// Property "simState"
//-------------------------------------------------------------------
  
  /**
   * Slot for the {@code simState} property.
   * @see #getSimState
   * @see #setSimState
   */
  public static final Property simState = newProperty(Flags.READONLY, "", null);
  
  /**
   * Get the {@code simState} property.
   * @see #simState
   */
  public String getSimState() { return getString(simState); }
  
  /**
   * Set the {@code simState} property.
   * @see #simState
   */
  public void setSimState(String v) { setString(simState, v, null); }

//-------------------------------------------------------------------
// Property "signal"
//-------------------------------------------------------------------
  
  /**
   * Slot for the {@code signal} property.
   * @see #getSignal
   * @see #setSignal
   */
  public static final Property signal = newProperty(Flags.READONLY, "", null);
  
  /**
   * Get the {@code signal} property.
   * @see #signal
   */
  public String getSignal() { return getString(signal); }
  
  /**
   * Set the {@code signal} property.
   * @see #signal
   */
  public void setSignal(String v) { setString(signal, v, null); }

//-------------------------------------------------------------------
// Property "routerStatus"
//-------------------------------------------------------------------
  
  /**
   * Slot for the {@code routerStatus} property.
   * @see #getRouterStatus
   * @see #setRouterStatus
   */
  public static final Property routerStatus = newProperty(Flags.READONLY, "", null);
  
  /**
   * Get the {@code routerStatus} property.
   * @see #routerStatus
   */
  public String getRouterStatus() { return getString(routerStatus); }
  
  /**
   * Set the {@code routerStatus} property.
   * @see #routerStatus
   */
  public void setRouterStatus(String v) { setString(routerStatus, v, null); }

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////
    
  @Override
  public Type getType() { return TYPE; }
  
  // getType must return this TYPE so the framework resolves the five slots declared above. A
  // subclass needs its own TYPE rather than inheriting this one.
  public static final Type TYPE = Sys.loadType(BCellularInfo.class);


  /*- ------------ END BAJA AUTO GENERATED CODE -------------- -*/
}
