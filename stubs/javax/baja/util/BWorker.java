// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.util;

import javax.baja.sys.BComponent;

/** A component whose Worker thread runs while the component runs. */
public abstract class BWorker
  extends BComponent
{
  public abstract Worker getWorker();

  @Override
  public void started() throws Exception { getWorker().start(getName()); }

  @Override
  public void stopped() throws Exception { getWorker().stop(); }
}
