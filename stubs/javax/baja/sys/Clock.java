// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.sys;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Invokes actions on components when they are due, on one timer thread. */
public final class Clock
{
  private Clock() { }

  private static final Logger log = Logger.getLogger("sys.clock");

  private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "Clock");
    t.setDaemon(true);
    return t;
  });

  public static Ticket schedule(BComponent c, BAbsTime time, Action action, BValue arg)
  {
    return schedule(c, BRelTime.make(time.getMillis() - BAbsTime.now().getMillis()), action, arg);
  }

  public static Ticket schedule(BComponent c, BRelTime delay, Action action, BValue arg)
  {
    return new Ticket(timer.schedule(fire(c, action, arg), Math.max(0, delay.getMillis()), TimeUnit.MILLISECONDS));
  }

  public static Ticket schedulePeriodically(BComponent c, BRelTime period, Action action, BValue arg)
  {
    long ms = period.getMillis();
    return new Ticket(timer.scheduleAtFixedRate(fire(c, action, arg), ms, ms, TimeUnit.MILLISECONDS));
  }

  private static Runnable fire(BComponent c, Action action, BValue arg)
  {
    return () -> {
      try
      {
        c.invoke(action, arg, null);
      }
      catch (RuntimeException e)
      {
        log.log(Level.WARNING, c.getSlotPath() + " " + action + ": " + e, e);
      }
    };
  }

  public static final class Ticket
  {
    private final Future<?> future;

    private Ticket(Future<?> future) { this.future = future; }

    public void cancel() { future.cancel(false); }
  }
}
