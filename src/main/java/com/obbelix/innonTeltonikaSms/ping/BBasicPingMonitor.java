package com.obbelix.innonTeltonikaSms.ping;

import java.util.Vector;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Periodically pings the registered pingables while its parent is enabled
 * and not in fatal fault.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(
    name = "pingEnabled",
    type = "boolean",
    defaultValue = "true"
  ),
  @NiagaraProperty(
    name = "pingFrequency",
    type = "BRelTime",
    defaultValue = "BRelTime.makeSeconds(300)",
    facets = {
      @Facet(name = "BFacets.MIN", value = "BRelTime.makeSeconds(60)"),
      @Facet(name = "BFacets.MAX", value = "BRelTime.makeSeconds(3600)")
    }
  )
})
@NiagaraAction(
  name = "ping"
)
public class BBasicPingMonitor
  extends BComponent
{
  public static final Property pingEnabled = newProperty(0, true, null);

  public boolean getPingEnabled()  { return getBoolean(pingEnabled); }

  public void setPingEnabled(boolean v)  { setBoolean(pingEnabled, v, null); }

  public static final Property pingFrequency = newProperty(0, BRelTime.makeSeconds(300), BFacets.make(BFacets.make(BFacets.MIN, BRelTime.makeSeconds(60)), BFacets.make(BFacets.MAX, BRelTime.makeSeconds(3600))));

  public BRelTime getPingFrequency()  { return (BRelTime)get(pingFrequency); }

  public void setPingFrequency(BRelTime v)  { set(pingFrequency, v, null); }

  public static final Action ping = newAction(0, null);

  public void ping()  { invoke(ping, null, null); }

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BBasicPingMonitor.class);
  
  // add and remove are synchronized, and doPing walks a copy, so either may run during a ping.
  // Duplicates are kept and pinged once per copy, and remove drops only the first copy.
  private Vector<BIPingable> pingables = new Vector<>();
  
  private Clock.Ticket ticket = null;

  // The timer starts only once the station reaches steady state, so no ping fires while components
  // are still loading.
  @Override
  public void atSteadyState() 
  {
    restartTimer();
  }

  @Override
  public void stopped() 
  {
    stopTimer();
  }

  @Override
  public void changed(Property p, Context cx) 
  {
    // Edits made before the component runs are ignored here because atSteadyState reads the
    // current values anyway.
    if ( isRunning() )
    {
      if ( (p == pingEnabled) || (p == pingFrequency) )
      {
        restartTimer();
      }
    }
  }
  
  // The cast holds only because isParentLegal admits nothing else as a parent.
  private BIBasicPingMonitorParent getMonitorParent()
  {
    return (BIBasicPingMonitorParent) getParent();
  }

  @Override
  public boolean isParentLegal(BComponent parent) 
  {
    return parent instanceof BIBasicPingMonitorParent;
  }
  
  private void restartTimer()
  {
    // Cancel first so that at most one periodic ticket is ever live.
    stopTimer();
    if ( getPingEnabled() )
    {
      // Lets do the ping right now before we schedule the next one.
      ping();
      // The first ping has already run, so the next one comes one full pingFrequency later. This
      // also applies after every frequency or enable change.
      ticket = Clock.schedulePeriodically(this, getPingFrequency(), ping, null);
    }
  }
  
  private void stopTimer()
  {
    if ( ticket != null )
    {
      ticket.cancel();
      ticket = null;
    }
  }
  
  // Action body behind ping(), invoked both immediately by restartTimer and by the clock ticket.
  public void doPing()
  {
    System.out.println("[TeltonikaSms] Monitor is performing a scheduled ping.");
    // Don't ping anything if the monitor parent is disabled or in fatal fault.
    if ( !getMonitorParent().isDisabled() && !getMonitorParent().isFatalFault() )
    {
      for (BIPingable p : pingables.toArray(new BIPingable[0]))
      {
        p.ping();
      }
    }
  }
  
  public void addPingable(BIPingable p)
  {
    pingables.add(p);
  }
  
  public void removePingable(BIPingable p)
  {
    pingables.remove(p);
  }
  
  private static final BIcon icon = BIcon.std("monitor.png");

  @Override
  public BIcon getIcon() { return icon; }
  
}
