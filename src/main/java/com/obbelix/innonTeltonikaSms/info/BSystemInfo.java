package com.obbelix.innonTeltonikaSms.info;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Read-only device identity: model, serial number and firmware version. Each starts as "" and only
 * the setters fill it, since READONLY blocks user edits but not code.
 */
@NiagaraType
@NiagaraProperties({
  // The generated slots below must match these annotations exactly, so edit here and regenerate
  // rather than changing the generated block by hand.
  @NiagaraProperty(
    name = "model",
    type = "String",
    defaultValue = "",
	flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "serialNo",
    type = "String",
    defaultValue = "",
	flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "firmwareVersion",
    type = "String",
    defaultValue = "",
	flags = Flags.READONLY
  )
  
})
public class BSystemInfo
  extends BInfo
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

//-------------------------------------------------------------------
// Property "model"
//-------------------------------------------------------------------
  
  /**
   * Slot for the {@code model} property.
   * @see #getModel
   * @see #setModel
   */
  public static final Property model = newProperty(Flags.READONLY, "", null);
  
  /**
   * Get the {@code model} property.
   * @see #model
   */
  public String getModel() { return getString(model); }
  
  /**
   * Set the {@code model} property.
   * @see #model
   */
  public void setModel(String v) { setString(model, v, null); }

//-------------------------------------------------------------------
// Property "serialNo"
//-------------------------------------------------------------------
  
  /**
   * Slot for the {@code serialNo} property.
   * @see #getSerialNo
   * @see #setSerialNo
   */
  public static final Property serialNo = newProperty(Flags.READONLY, "", null);
  
  /**
   * Get the {@code serialNo} property.
   * @see #serialNo
   */
  public String getSerialNo() { return getString(serialNo); }
  
  /**
   * Set the {@code serialNo} property.
   * @see #serialNo
   */
  public void setSerialNo(String v) { setString(serialNo, v, null); }

//-------------------------------------------------------------------
// Property "firmwareVersion"
//-------------------------------------------------------------------
  
  /**
   * Slot for the {@code firmwareVersion} property.
   * @see #getFirmwareVersion
   * @see #setFirmwareVersion
   */
  public static final Property firmwareVersion = newProperty(Flags.READONLY, "", null);
  
  /**
   * Get the {@code firmwareVersion} property.
   * @see #firmwareVersion
   */
  public String getFirmwareVersion() { return getString(firmwareVersion); }
  
  /**
   * Set the {@code firmwareVersion} property.
   * @see #firmwareVersion
   */
  public void setFirmwareVersion(String v) { setString(firmwareVersion, v, null); }

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////
    
  @Override
  public Type getType() { return TYPE; }
  
  // Returned by getType; without its own TYPE this class would report BInfo's slots only.
  public static final Type TYPE = Sys.loadType(BSystemInfo.class);


  /*- ------------ END BAJA AUTO GENERATED CODE -------------- -*/
}
