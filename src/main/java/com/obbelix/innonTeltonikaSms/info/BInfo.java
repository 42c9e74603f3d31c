/*
 * Registers an empty BVector subtype with the Niagara type system, which the info components
 * subclass to inherit its TYPE-based registration.
 */
package com.obbelix.innonTeltonikaSms.info;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BVector;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BInfo
  extends BVector
{
  
//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////
    
  public Type getType() { return TYPE; }
  
  /**
   * Loaded once when the class initializes, and getType returns this shared instance.
   */
  public static final Type TYPE = Sys.loadType(BInfo.class);

public static final int defaultFlags = 65; 
  
}
