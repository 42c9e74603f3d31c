// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.util;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;

/** An action invocation that a worker runs later. */
public class Invocation
  implements Runnable
{
  private final BComponent component;
  private final Action action;
  private final BValue argument;
  private final Context context;

  public Invocation(BComponent component, Action action, BValue argument, Context context)
  {
    this.component = component;
    this.action = action;
    this.argument = argument;
    this.context = context;
  }

  @Override
  public void run() { component.doInvoke(action, argument, context); }

  @Override
  public String toString() { return component.getSlotPath() + " " + action; }
}
