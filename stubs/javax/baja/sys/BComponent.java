// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.sys;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.util.IFuture;

public class BComponent
  extends BComplex
{
  private static final Logger log = Logger.getLogger("sys.component");

  private volatile boolean running;

  protected static Action newAction(int flags, BFacets facets) { return new Action(flags, null); }

  protected static Action newAction(int flags, BValue parameterDefault, BFacets facets) { return new Action(flags, parameterDefault); }

////////////////////////////////////////////////////////////////
// Dynamic slots
////////////////////////////////////////////////////////////////

  public Property add(String name, BValue value, int flags)
  {
    // Only the child's isParentLegal is asked here, whereas the station API also asks the new
    // parent's isChildLegal before it adds the child.
    if (value instanceof BComponent && !((BComponent) value).isParentLegal(this))
      throw new IllegalArgumentException(value.getType() + " is not allowed under " + getSlotPath());
    Property p = addSlot(name, value, flags);
    if (running && value instanceof BComponent) ((BComponent) value).walk(START);
    added(p, null);
    return p;
  }

  public void remove(BValue child)
  {
    Property p = removeSlot(child);
    if (child instanceof BComponent && ((BComponent) child).running) ((BComponent) child).walk(STOP);
    removed(p, child, null);
  }

  public void added(Property p, Context cx) { }

  public void removed(Property p, BValue oldValue, Context cx) { }

  public boolean isParentLegal(BComponent parent) { return true; }

  public BIcon getIcon() { return BIcon.std("object.png"); }

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  /** Runs the action's do method; an ASYNC action goes through post(). */
  public BValue invoke(Action action, BValue arg, Context cx)
  {
    if (action.isAsync())
    {
      post(action, arg, cx);
      return null;
    }
    return doInvoke(action, arg, cx);
  }

  /** Runs the action at once; a component with a worker hands it on instead. */
  public IFuture post(Action action, BValue arg, Context cx)
  {
    doInvoke(action, arg, cx);
    return null;
  }

  public BValue doInvoke(Action action, BValue arg, Context cx)
  {
    String name = action.getName();
    String methodName = "do" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    BValue param = action.getParameterDefault();
    try
    {
      Object result = param == null
          ? getClass().getMethod(methodName).invoke(this)
          : getClass().getMethod(methodName, param.getClass()).invoke(this, arg != null ? arg : param);
      return result instanceof BValue ? (BValue) result : null;
    }
    catch (InvocationTargetException e)
    {
      Throwable t = e.getCause();
      throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException("No " + methodName + " on " + getType(), e);
    }
  }

////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////

  public boolean isRunning() { return running; }

  public void started() throws Exception { }

  public void stopped() throws Exception { }

  public void stationStarted() throws Exception { }

  public void atSteadyState() throws Exception { }

  interface Callback { void call(BComponent c) throws Exception; }

  static final Callback START = c -> { c.running = true; c.started(); };
  static final Callback STOP = c -> { c.running = false; c.stopped(); };

  /** Calls back this component, then its child components, logging what a callback throws. */
  void walk(Callback callback)
  {
    try
    {
      callback.call(this);
    }
    catch (Exception e)
    {
      log.log(Level.WARNING, getSlotPath() + ": " + e, e);
    }
    for (BComponent child : getChildren(BComponent.class))
      child.walk(callback);
  }
}
